/*
 * Host's part (Robolectric stands in for the Android device): an empty shadow so that the real
 * TabHost.TabSpec code runs.
 */
package stubs.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
