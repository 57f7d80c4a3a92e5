/*
 * Exercises the sound lists and their fun modes: SoundActivity as MainActivity opens it for a
 * jumptype extra, playback through the static SoundActivity.mediaPlayer, and the row settings
 * popup that makes a sound the ringtone, alarm or notification through RingtoneOper. It also
 * covers ShakeActivity and ShakeDetector fed with built accelerometer events, and
 * WeaponFunActivity's magazine and weapon switching. Host.setUp runs before each test; ringtone
 * checks read the rows in MediaStoreProvider.rows, where the asserts expect ids to follow insert
 * order from 1. Private players are read by reflection and judged by their shadow state.
 */
package prisara.soundfun.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prisara.soundfun.MainActivity;
import prisara.soundfun.R;
import stubs.host.Host;
import stubs.host.MediaStoreProvider;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SoundActivityTest {
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		Host.setUp(mApp);
	}

	/** The kind's screen as MainActivity's tab opens it. */
	private static SoundActivity open(String jumptype) {
		// MainActivity chooses the tab from the jumptype extra, and the activity the tab shows is
		// the kind's list.
		MainActivity main = Host.launch(new Intent().putExtra("jumptype", jumptype));
		return (SoundActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The row is built from the adapter and that same view is clicked, so the stop button the
	 * click reveals can be checked on the returned view.
	 */
	private static View row(SoundActivity screen, int position) {
		ListView list = screen.findViewById(R.id.lv_itm);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static boolean playing(MediaPlayer player) {
		// Only STARTED counts: a null, paused, stopped or released player is not playing.
		return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	public static void clickPopupItem(String label) {
		// Takes the application's most recent popup, which must be showing, and clicks the first
		// quick action whose label matches; no match fails with the label.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = popup.getContentView().findViewById(R.id.quick_actions);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			if (((TextView) item.findViewById(R.id.quick_action_label)).getText().toString().equals(label)) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	@Test
	public void eachKindListsItsNumberedSounds() {
		// Each entry is jumptype, expected row count and first row's label; the label is the
		// position counted from 1, a separator and the sound's name, and an empty jumptype gives
		// the list of 18.
		String[][] kinds = { { "", "18", "1、哆啦A梦" }, { "weapon", "12", "1、AK47" }, { "animal", "52", "1、森林魔兽" } };
		for (String[] kind : kinds) {
			ListView list = open(kind[0]).findViewById(R.id.lv_itm);
			assertEquals(Integer.parseInt(kind[1]), list.getAdapter().getCount());
			View first = list.getAdapter().getView(0, null, list);
			assertEquals(kind[2], ((TextView) first.findViewById(R.id.soundlistitem_showname)).getText().toString());
		}
	}

	@Test
	public void tapPlaysAndStopButtonOrTitleStops() {
		SoundActivity screen = open("animal");
		View row = row(screen, 1);
		assertTrue(playing(SoundActivity.mediaPlayer));
		// The stop button is shown on the row that plays.
		assertEquals(View.VISIBLE, row.findViewById(R.id.soundlistitem_btnStop).getVisibility());
		row.findViewById(R.id.soundlistitem_btnStop).performClick();
		Host.waitFor(() -> true);
		assertFalse(playing(SoundActivity.mediaPlayer));

		View second = row(screen, 2);
		assertTrue(playing(SoundActivity.mediaPlayer));
		// EMULATE makes calls that are invalid in the player's state act as on a device rather
		// than fail the test, which the later stop click on a stopped player needs.
		shadowOf(SoundActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Clicking the title also stops the sound.
		screen.findViewById(R.id.title_text).performClick();
		assertFalse(playing(SoundActivity.mediaPlayer));
		// the row's stop button, still shown, has nothing left to stop
		second.findViewById(R.id.soundlistitem_btnStop).performClick();
		Host.waitFor(() -> true);
	}

	@Test
	public void settingsPopupSetsRingtoneAlarmAndMessageSoundAndOpensSoundSettings() throws Exception {
		SoundActivity screen = open("animal");
		View row = row(screen, 0);
		row.findViewById(R.id.soundlistitem_btnSetting).performClick();
		clickPopupItem("设为铃声");
		// The sound is copied to a file named after it under /mnt/sdcard/ringtones, and the first
		// media-store row points at that path with IS_RINGTONE set.
		String path = "/mnt/sdcard/ringtones/森林魔兽.mp3";
		assertTrue(new File(path).length() > 0);
		assertEquals("设置铃声成功！", ShadowToast.getTextOfLatestToast());
		// Kept for its id: the alarm and message settings below must point at this same row.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_RINGTONE);
		assertEquals(path, MediaStoreProvider.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
		assertTrue(MediaStoreProvider.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));

		row.findViewById(R.id.soundlistitem_btnSetting).performClick();
		clickPopupItem("设为闹铃");
		assertEquals("设置闹铃成功！", ShadowToast.getTextOfLatestToast());
		// the second setting finds the row by its path and updates it
		assertEquals(ContentUris.parseId(ringtone), ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_ALARM)));

		row.findViewById(R.id.soundlistitem_btnSetting).performClick();
		clickPopupItem("设为短信声音");
		assertEquals("设置短信通知声成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(ContentUris.parseId(ringtone), ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_NOTIFICATION)));
		// Three settings of one sound leave a single row.
		assertEquals(1, MediaStoreProvider.rows.size());

		row.findViewById(R.id.soundlistitem_btnSetting).performClick();
		clickPopupItem("声音设置");
		Intent settings = shadowOf(screen).getNextStartedActivity();
		// The last item opens the system sound settings screen, named by class.
		assertEquals("com.android.settings.SoundSettings", settings.getComponent().getClassName());
	}

	@Test
	public void ringtoneOperInsertsANewPathAndUpdatesAKnownOne() {
		RingtoneOper oper = new RingtoneOper(mApp);
		// A new path inserts a row flagged as notification, with the title given.
		oper.setVoice("/mnt/sdcard/ringtones/a.mp3", RingtoneOper.NOTIFICATION, "a");
		assertEquals(1, MediaStoreProvider.rows.size());
		ContentValues row = MediaStoreProvider.rows.get(0);
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		assertEquals("a", row.getAsString(MediaStore.MediaColumns.TITLE));
		Uri inserted = RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_NOTIFICATION);

		// The same path again adds no row; the row gains IS_RINGTONE, loses IS_NOTIFICATION, and
		// the ringtone default takes the id the first call inserted.
		oper.setVoice("/mnt/sdcard/ringtones/a.mp3", RingtoneOper.RINGTONE, "a");
		assertEquals(1, MediaStoreProvider.rows.size());
		// row is the ContentValues taken before this call, so the assert expects the provider to
		// change the stored row in place.
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		assertEquals(ContentUris.parseId(inserted), ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_RINGTONE)));

		// A second path inserts a second row, id 2, set as the alarm default.
		oper.setVoice("/mnt/sdcard/ringtones/b.mp3", RingtoneOper.ALARM, "b");
		assertEquals(2, MediaStoreProvider.rows.size());
		assertEquals(2, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_ALARM)));

		// ALL makes a third path, id 3, the default for all three types.
		oper.setVoice("/mnt/sdcard/ringtones/c.mp3", RingtoneOper.ALL, "c");
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM }) {
			assertEquals(3, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(mApp, type)));
		}
	}

	@Test
	public void shakeModePlaysARandomSoundOfTheKindOnEachShake() {
		SoundActivity screen = open("");
		// In this list the fun-mode button starts ShakeActivity.
		screen.findViewById(R.id.title_btn_funmode).performClick();
		Intent shake = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShakeActivity.class.getName(), shake.getComponent().getClassName());
		ShakeActivity shakeScreen = Robolectric.buildActivity(ShakeActivity.class, shake).setup().get();
		SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Timestamps are in nanoseconds: the two readings are 100 ms apart, the first at rest with
		// gravity on z, the second moved 15 on x and 5 on y, which must count as a shake and start
		// a random sound.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(1_000_000_000L).setValues(new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(1_100_000_000L).setValues(new float[] { 15, 5, 9.8f }).build());
		assertTrue(playing(ReflectionHelpers.getField(shakeScreen, "mediaPlayer")));
	}

	@Test
	public void shakeModeWithoutAccelerometerGivesAToast() {
		SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is removed before the screen opens, so fun mode can only give the
		// toast and start nothing.
		shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		SoundActivity screen = open("animal");
		screen.findViewById(R.id.title_btn_funmode).performClick();
		assertEquals("您的设备不支持摇摇乐模式！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void shakeDetectorCountsOnlyChangesFasterThanTheThreshold() {
		ShakeDetector detector = new ShakeDetector(mApp);
		// Set directly so the threshold is the known 1300 the readings are measured against.
		detector.shakeThreshold = 1300;
		int[] shakes = { 0 };
		ShakeDetector.OnShakeListener listener = () -> shakes[0]++;
		detector.registerOnShakeListener(listener);
		detector.start();
		SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
		// Timestamps (i + 1) * 100,000,000 ns put the four readings at 100, 200, 300 and 400 ms.
		float[][] readings = { { 0, 0, 9.8f }, { 1, 0, 9.8f }, { 14, 0, 9.8f }, { 14, 0, 9.8f } };
		for (int i = 0; i < readings.length; i++) {
			detector.onSensorChanged(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setTimestamp((i + 1) * 100_000_000L).setValues(readings[i]).build());
		}
		// 1 in 100 ms is 100, below 1300; 13 in 100 ms is 1300, not above it; a still one is none
		assertEquals(0, shakes[0]);
		// At 500 ms x drops from 14 to 0: 14 in 100 ms is 1400, above 1300, so exactly one shake.
		detector.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setTimestamp(500_000_000L).setValues(new float[] { 0, 0, 9.8f }).build());
		assertEquals(1, shakes[0]);
		// Unregistering the only listener also takes the detector off the sensor manager.
		detector.unregisterOnShakeListener(listener);
		assertFalse(shadowOf(sensors).hasListener(detector));
	}

	private static int bulletsShown(Activity weapon) {
		// The shown bitmap is made from another bitmap whose shadow records the drawable it was
		// decoded from, so this returns the magazine image's resource id.
		ImageView bullets = weapon.findViewById(R.id.wm_iv_bullet);
		return shadowOf(shadowOf(((BitmapDrawable) bullets.getDrawable()).getBitmap()).getCreatedFromBitmap())
				.getCreatedFromResId();
	}

	@Test
	public void weaponModeFiresRunsEmptyReloadsAndChangesWeapons() {
		SoundActivity screen = open("weapon");
		screen.findViewById(R.id.title_btn_funmode).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		WeaponFunActivity weapon = Robolectric.buildActivity(WeaponFunActivity.class, intent).setup().get();
		View gun = weapon.findViewById(R.id.wm_iv_weapon);
		assertEquals(R.drawable.ballesgun7, bulletsShown(weapon));
		// The magazine starts with seven; one tap fires, shows six and starts the shot's player.
		gun.performClick();
		assertEquals(R.drawable.ballesgun6, bulletsShown(weapon));
		MediaPlayer shot = ReflectionHelpers.getField(weapon, "mediaPlayer");
		assertTrue(playing(shot));
		gun.performClick();
		// The next shot releases the previous player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(shot).getState());
		// Five more taps make seven shots in all, emptying the seven-bullet magazine.
		for (int i = 0; i < 5; i++) {
			gun.performClick();
		}
		assertEquals(R.drawable.ballesvide, bulletsShown(weapon));
		assertEquals(View.GONE, weapon.findViewById(R.id.wm_tv_hints).getVisibility());
		// The reload hint appears only on a tap with no bullets left, and that tap plays through a
		// player of its own.
		gun.performClick();
		assertEquals(View.VISIBLE, weapon.findViewById(R.id.wm_tv_hints).getVisibility());
		MediaPlayer empty = ReflectionHelpers.getField(weapon, "mediaPlayer");
		// A long press reloads: the empty-tap player is released, the hint hides and the full
		// magazine shows again.
		gun.performLongClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(empty).getState());
		assertEquals(View.GONE, weapon.findViewById(R.id.wm_tv_hints).getVisibility());
		assertEquals(R.drawable.ballesgun7, bulletsShown(weapon));

		// The first weapon has none to its left; by the third tap to the right none are left on
		// that side either.
		weapon.findViewById(R.id.wm_iv_left).performClick();
		assertEquals("左边没有武器了哦！", ShadowToast.getTextOfLatestToast());
		weapon.findViewById(R.id.wm_iv_right).performClick();
		weapon.findViewById(R.id.wm_iv_right).performClick();
		weapon.findViewById(R.id.wm_iv_right).performClick();
		assertEquals("右边没有武器了哦！", ShadowToast.getTextOfLatestToast());
	}
}
