/*
 * Stand-in for the AdView ad SDK (an ad service is not rebuilt here): a plain view that
 * shows no ad and fetches nothing.
 */
package com.adview;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdViewLayout extends FrameLayout {
	private AdViewInterface mAdViewInterface;

	public AdViewLayout(Activity activity, String key) {
		super(activity);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		mAdViewInterface = adViewInterface;
	}
}
