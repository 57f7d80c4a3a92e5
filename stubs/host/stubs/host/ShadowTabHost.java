/*
 * Host's part (Robolectric stands in for the Android device): an empty shadow so that the real
 * TabHost code runs instead of Robolectric's fake tab list.
 */
package stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
