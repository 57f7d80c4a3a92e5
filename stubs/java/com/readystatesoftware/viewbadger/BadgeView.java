/*
 * Replacement for the android-viewbadger library's BadgeView (not served by a registry):
 * a TextView that shows its text as a small badge over the top right corner of a target view.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	private View mTarget;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setTextSize(10);
		setPadding(4, 0, 4, 0);
		setVisibility(View.GONE);
	}

	/** Wraps the target in a frame (in its place) and lays the badge over it. */
	public void show() {
		if (getParent() == null && mTarget != null) {
			ViewGroup parent = (ViewGroup) mTarget.getParent();
			FrameLayout frame = new FrameLayout(getContext());
			int index = parent.indexOfChild(mTarget);
			ViewGroup.LayoutParams params = mTarget.getLayoutParams();
			parent.removeView(mTarget);
			parent.addView(frame, index, params);
			frame.addView(mTarget, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		}
		setVisibility(View.VISIBLE);
	}
}
