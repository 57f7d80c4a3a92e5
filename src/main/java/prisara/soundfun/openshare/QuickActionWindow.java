/*
 * Shows a popup of icon-and-label items next to an anchor view, with every layout, view id,
 * background and animation taken from a SparseIntArray of resource ids. getWindow inflates the
 * window, lets the Initializer add rows through addItem, and returns it; show then places it over
 * or under the anchor. Each row runs its item's callback with the window, the item and the anchor
 * from the last show, then dismisses the popup.
 */
package prisara.soundfun.openshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 快捷操作弹出窗口：在锚点视图上方（空间不足时下方）显示图标加文字的选项
 */
public class QuickActionWindow extends PopupWindow {

	public interface Initializer {
		void setItems(QuickActionWindow window);
	}

	public static class Item {
		public interface Callback {
			void onClick(QuickActionWindow window, Item item, View anchor);
		}

		private String mLabel;
		private int mIcon;
		private Callback mCallback;

		public Item(Context context, String label, int icon, Callback callback) {
			mLabel = label;
			mIcon = icon;
			mCallback = callback;
		}
	}

	private Activity mActivity;
	private SparseIntArray mConfig;
	private View mContentView;
	private ViewGroup mItemsView;
	private View mAnchor;

	/**
	 * config keys: 1 window layout, 2/3 backgrounds above/below the anchor, 4 item layout, 5
	 * window animation style, 6 item animation, 7 items container id, 8 icon id, 9 label id, 10
	 * padding
	 */
	public static QuickActionWindow getWindow(Activity activity, SparseIntArray config,
			Initializer initializer, int id) {
		QuickActionWindow window = new QuickActionWindow(activity, config);
		initializer.setItems(window);
		return window;
	}

	private QuickActionWindow(Activity activity, SparseIntArray config) {
		super(activity);
		mActivity = activity;
		mConfig = config;
		mContentView = LayoutInflater.from(activity).inflate(config.get(1), null);
		mItemsView = (ViewGroup) mContentView.findViewById(config.get(7));
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, here transparent, is what lets the popup close on outside touches
		// and the back key.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(config.get(5));
	}

	public void addItem(final Item item) {
		// Inflating with the container as parent but not attached gives the row the container's
		// layout params; addView attaches it below.
		View itemView = LayoutInflater.from(mActivity).inflate(mConfig.get(4), mItemsView, false);
		((ImageView) itemView.findViewById(mConfig.get(8))).setImageResource(item.mIcon);
		((TextView) itemView.findViewById(mConfig.get(9))).setText(item.mLabel);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.mCallback.onClick(QuickActionWindow.this, item, mAnchor);
				dismiss();
			}
		});
		mItemsView.addView(itemView);
	}

	public void show(View anchor) {
		mAnchor = anchor;
		int padding = mConfig.get(10);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Measuring without constraints yields the popup's full height before it is shown, which
		// decides whether it fits above.
		mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = mContentView.getMeasuredHeight();
		// 上方空间足够时显示在上方
		boolean above = location[1] - height >= 0;
		mContentView.setBackgroundResource(mConfig.get(above ? 2 : 3));
		// Example: anchor top at y=500 and popup 300 tall: 500-300=200 is not negative, so it
		// shows at y=200 with background key 2; with the anchor at y=100 it goes below, at 100
		// plus the anchor's height, with key 3.
		int y = above ? location[1] - height : location[1] + anchor.getHeight();
		showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + padding, y);
		// Every row replays the item animation on each show.
		for (int i = 0; i < mItemsView.getChildCount(); i++) {
			mItemsView.getChildAt(i).startAnimation(
					AnimationUtils.loadAnimation(mActivity, mConfig.get(6)));
		}
	}
}
