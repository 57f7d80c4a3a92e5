/*
 * Host's part (Robolectric stands in for the Android device): what the device and the world
 * around the app give it. The SoundFunWeb stand-in, the phone-state permission, MediaPlayer's
 * knowledge of the sounds, the MediaStore provider, an accelerometer and external storage at /mnt/sdcard.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import prisara.soundfun.MainActivity;
import stubs.server.SoundFunWeb;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.io.IOException;
import java.util.function.BooleanSupplier;

public class Host {

	public static void setUp(Application app) throws IOException {
		SoundFunWeb.start();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// a fresh external storage at the device's /mnt/sdcard
		Path sdcard = Paths.get("/mnt/sdcard");
		if (Files.isDirectory(sdcard, LinkOption.NOFOLLOW_LINKS)) {
			MainActivity.delete(sdcard.toFile());
		}
		Files.deleteIfExists(sdcard);
		Files.createSymbolicLink(sdcard, Files.createTempDirectory("sdcard"));
		ShadowEnvironment.setExternalStorageDirectory(sdcard);
	}

	/** Starts the app the way the launcher does. */
	public static MainActivity launch(Intent intent) {
		Intent launcher = new Intent(intent).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** Lets worker threads and the main looper run until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
