/*
 * Stand-in for the AdView ad SDK's listener (an ad service is not rebuilt here).
 */
package com.adview;

public interface AdViewInterface {
	void onDisplayAd();

	void onClickAd();
}
