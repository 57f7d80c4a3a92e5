/*
 * Stand-in for Umeng's update service (an outside service that can't be had here).
 * It only records the calls the app makes; it never finds an update.
 */
package com.umeng.update;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UmengUpdateAgent {
	public static final List<String> calls = new ArrayList<String>();

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		calls.add("setUpdateOnlyWifi " + onlyWifi);
	}

	public static void update(Context context) {
		calls.add("update");
	}
}
