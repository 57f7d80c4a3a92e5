/*
 * Stores the base context and a Handler in static fields when the application starts; both
 * showToast variants post their toast through that handler, so any thread may call them.
 */
package prisara.soundfun;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class BaseApp extends Application {
	private static Handler handler;
	public static Context context;
	@Override
	public void onCreate() {
		super.onCreate();
		context = getBaseContext(); 
		// Created in onCreate on the main thread, so posted toasts run there; showToast needs
		// onCreate to have run first.
		handler = new Handler();
	}

	public static void showToast(final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
