/*
 * Stand-in for Umeng's feedback service (an outside service that can't be had here).
 * It only records the call the app makes.
 */
package com.umeng.fb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UMFeedbackService {
	public static final List<String> calls = new ArrayList<String>();

	public static void openUmengFeedbackSDK(Context context) {
		calls.add("openUmengFeedbackSDK");
	}
}
