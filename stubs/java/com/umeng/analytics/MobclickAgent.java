/*
 * Stand-in for Umeng's analytics SDK (an outside service that can't be had here).
 * It only records the calls the app makes.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	public static final List<String> calls = new ArrayList<String>();

	public static void onError(Context context) {
		calls.add("onError");
	}

	public static void onResume(Context context) {
		calls.add("onResume");
	}

	public static void onPause(Context context) {
		calls.add("onPause");
	}
}
