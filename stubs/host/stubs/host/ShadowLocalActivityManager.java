/*
 * Host's part (Robolectric stands in for the Android device): the real LocalActivityManager can't
 * start a child at SDK 35, so each tab's child screen is built once here with Robolectric.
 */
package stubs.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, Activity> mActivities = new HashMap<String, Activity>();
	private Activity mCurrent;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity activity = mActivities.get(id);
		if (activity == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
			mActivities.put(id, activity);
		}
		mCurrent = activity;
		return activity.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return mCurrent;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return mActivities.get(id);
	}
}
