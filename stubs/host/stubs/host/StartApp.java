/*
 * The start (README): launches SoundFun the way a user's launcher does, with Robolectric as the
 * Android host and the SoundFunWeb stand-in as its server, then prints the texts on screen and
 * writes a screenshot to target/soundfun-start.png.
 */
package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import prisara.soundfun.MainActivity;
import prisara.soundfun.openshare.ShareActivity;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.setUp(RuntimeEnvironment.getApplication());
		MainActivity main = Host.launch(new Intent());
		ShareActivity share = (ShareActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_OPENSHARE);
		// the hot list is loaded when its progress dialog closes
		Host.waitFor(() -> ShadowToast.getLatestToast() != null
				|| ((android.widget.ListView) share.findViewById(prisara.soundfun.R.id.lv_share)).getAdapter() != null);
		View decor = main.getWindow().getDecorView();
		System.out.println("SoundFun on screen:");
		print(decor);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/soundfun-start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/soundfun-start.png");
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
