/*
 * Host's part (Robolectric stands in for the Android device): an empty shadow so that the real
 * TabActivity code runs.
 */
package stubs.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivity {
}
