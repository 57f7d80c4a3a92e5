/*
 * Backs a list of the user's shared sounds. Each row is built from one SoundItem and shows its
 * title, contributor, use and recommend counts, and a review-state label. The row's two buttons
 * share the ItemListener class, which tells them apart by view id. The listen button stops
 * playback through ShareActivity. The setting button opens a quick-action popup only when the
 * sound's file already exists under Constans.BASE_RECORD_PATH. The Context must be an Activity,
 * because the popup and the settings launch both cast it.
 */
package prisara.soundfun.openshare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import prisara.soundfun.Constans;
import prisara.soundfun.R;
import prisara.soundfun.sound.RingtoneOper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MyShareListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Handler mHandler;
	private MediaPlayer mMediaPlayer;
	/**
	 * Read directly by getCount, getItem and getView. RemoveAllItem swaps in a new empty list
	 * instead of clearing this one, so the list the caller passed in keeps its contents.
	 */
	public List<SoundItem> mSoundItems;

	/**
	 * Reads the stream line by line and joins the lines with no separator, so "a\nb" comes back as
	 * "ab". The reader uses the platform default charset. On an IOException it returns whatever
	 * was read before the failure, and the stream is closed in either case.
	 */
	public static String InputStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * The Handler and MediaPlayer are stored only so they can be handed to each ItemListener that
	 * getView creates.
	 */
	public MyShareListAdapter(Context context, List<SoundItem> soundItems,
	        Handler DownloadHandler, MediaPlayer mediaPlayer) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mSoundItems = soundItems;
		mHandler = DownloadHandler;
		mMediaPlayer = mediaPlayer;
	}

	public int getCount() {
		return mSoundItems.size();
	}

	public SoundItem getItem(int position) {
		return mSoundItems.get(position);
	}

	/**
	 * The id is just the position, so an item's id changes whenever the list is rebuilt or
	 * reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public void RemoveAllItem() {
		mSoundItems = new ArrayList<SoundItem>();
		notifyDataSetChanged();
	}

	/**
	 * Inflates a new row on every call and does not reuse convertView, so each row's listeners are
	 * freshly bound to the item currently at that position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.layout_mysharelist_item,
		        null);
		final TextView tv_titleTextView = (TextView) view
		        .findViewById(R.id.mysharefile_showname);
		Button btn_listen = (Button) view.findViewById(R.id.mysharefile_btnListen);
		Button btn_settingButton = (Button) view
		        .findViewById(R.id.mysharefile_btnSetting);
		// Each button gets its own ItemListener holding the same item and row view; onClick
		// branches on the clicked view's id.
		btn_listen.setOnClickListener(new ItemListener(mSoundItems.get(position),
		        view, mHandler, mMediaPlayer));
		btn_settingButton.setOnClickListener(new ItemListener(mSoundItems
		        .get(position), view, mHandler, mMediaPlayer));

		final TextView tv_state = (TextView) view.findViewById(R.id.mysharefile_state);
		// Only "checking", "fail" and "pass" set the label, and a failed item also gets its
		// failure reason appended. Any other state leaves the label at its layout default.
		if (mSoundItems.get(position).getSoundState().equals("checking"))
			tv_state.setText("排队审核中");
		else if (mSoundItems.get(position).getSoundState().equals("fail"))
			tv_state.setText("未通过：" + mSoundItems.get(position).getSoundFailReasonString());
		else if (mSoundItems.get(position).getSoundState().equals("pass"))
			tv_state.setText("通过审核");
		final TextView tv_contributor = (TextView) view
		        .findViewById(R.id.mysharefile_contributor);
		final TextView tv_uese = (TextView) view.findViewById(R.id.mysharefile_uses);
		final TextView tv_recommand = (TextView) view
		        .findViewById(R.id.mysharefile_recommand);
		// String.valueOf is needed because setText with a bare int would be read as a string
		// resource id.
		tv_uese.setText(String.valueOf(mSoundItems.get(position).getSounduses()));
		tv_recommand.setText(String.valueOf(mSoundItems.get(position)
		        .getSoundrecommand()));
		tv_contributor
		        .setText(mSoundItems.get(position).getSoundContributorString());
		tv_titleTextView.setText(mSoundItems.get(position).getSoundNameShowString());
		return view;
	}

	/**
	 * Captures the item and row at bind time, so a click acts on the item that was at that
	 * position when the row was built.
	 */
	class ItemListener implements android.view.View.OnClickListener {
		private SoundItem mSoundItem;
		private View mView;
		private Handler mDownLoadFileHandler;
		private MediaPlayer mMediaPlayer;

		ItemListener(SoundItem soundItem, View anchor, Handler mHandler,
		        MediaPlayer mediaPlayer) {
			mSoundItem = soundItem;
			mView = anchor;
			mDownLoadFileHandler = mHandler;
			mMediaPlayer = mediaPlayer;
		}

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.mysharefile_btnListen: {
					ShareActivity.StopMusic();
					// Playback is stopped through ShareActivity's static method rather than the
					// MediaPlayer held here.
					v.setVisibility(View.INVISIBLE);
					notifyDataSetChanged();
					break;
				}
				case R.id.mysharefile_btnSetting: {
					// checking if the download file already exists
					File mFile = new File(Constans.BASE_RECORD_PATH
					        + mSoundItem.getSoundNameStoreString());
					// Any non-empty file name is joined directly onto BASE_RECORD_PATH. If the
					// file is missing, a toast asks the user to listen first instead of opening
					// the popup.
					if (mFile.exists())
						initAndShowPopUpwindow(mContext, mView, mSoundItem);
					else
						Toast.makeText(mContext, "您还没试听文件哦，请试听再设置吧！",
						        Toast.LENGTH_SHORT).show();

					break;
				}
				default:
					break;
			}
		}

		/**
		 * Packs resource ids under keys 1 to 9 into a SparseIntArray and builds an initializer
		 * that adds four items. It then asks QuickActionWindow.getWindow for a window keyed by the
		 * sound number and shows it anchored on the row. The mContext parameter hides the adapter
		 * field of the same name.
		 */
		void initAndShowPopUpwindow(Context mContext, View anchor,
		        final SoundItem settingSoundItem) {
			SparseIntArray windowConfiguration = new SparseIntArray();
			windowConfiguration.put(1,
			        R.layout.quick_action_window);
			windowConfiguration.put(2,
			        R.drawable.quick_actions_background_above);
			windowConfiguration.put(3,
			        R.drawable.quick_actions_background_below);
			windowConfiguration.put(4,
			        R.layout.quick_action_item);
			windowConfiguration.put(5,
			        R.style.Animation_QuickActionWindow);
			windowConfiguration.put(6,
			        R.anim.quick_action_item_appear);
			windowConfiguration.put(7,
			        R.id.quick_actions);
			windowConfiguration.put(8,
			        R.id.quick_action_icon);
			windowConfiguration.put(9,
			        R.id.quick_action_label);
			// Key 10 holds the plain number 20 rather than a resource id.
			windowConfiguration.put(10, 20);
			// creating a simple initializer that provides list of items for the
			// window to be shown
			QuickActionWindow.Initializer itemsInitializer = new QuickActionWindow.Initializer() {
				public void setItems(QuickActionWindow window) {
					window.addItem(new QuickActionWindow.Item(mContext, "设为铃声",
					        R.drawable.shareitem_option_ringtone,
					        new QuickActionWindow.Item.Callback() {
						        public void onClick(QuickActionWindow window,
						                QuickActionWindow.Item item, View anchor) {
							        RingtoneOper mRingtoneOper = new RingtoneOper(
							                mContext);
									// The second argument picks the sound kind, matched to each
									// item's label.
									mRingtoneOper.setVoice(Constans.BASE_RECORD_PATH
											+ settingSoundItem
													.getSoundNameStoreString(),
											RingtoneOper.RINGTONE, settingSoundItem
													.getSoundNameShowString());
									// Each setVoice call is followed by recording a "Setting" use
									// for this item through ShareListAdapter.StaticsNum.
									ShareListAdapter.StaticsNum(mContext,
									        settingSoundItem, "Setting");
						        }
					        }));
					window.addItem(new QuickActionWindow.Item(mContext, "设为闹铃",
					        R.drawable.shareitem_option_alarm,
					        new QuickActionWindow.Item.Callback() {
						        public void onClick(QuickActionWindow window,
						                QuickActionWindow.Item item, View anchor) {
							        RingtoneOper mRingtoneOper = new RingtoneOper(
							                mContext);
							        mRingtoneOper.setVoice(Constans.BASE_RECORD_PATH
							                + settingSoundItem
							                        .getSoundNameStoreString(), RingtoneOper.ALARM,settingSoundItem
							        		.getSoundNameShowString());
									ShareListAdapter.StaticsNum(mContext,
									        settingSoundItem, "Setting");
						        }
					        }));
					window.addItem(new QuickActionWindow.Item(mContext, "设为短信声音",
					        R.drawable.shareitem_option_notification,
					        new QuickActionWindow.Item.Callback() {
						        public void onClick(QuickActionWindow window,
						                QuickActionWindow.Item item, View anchor) {
							        RingtoneOper mRingtoneOper = new RingtoneOper(
							                mContext);
							        mRingtoneOper.setVoice(Constans.BASE_RECORD_PATH
							                + settingSoundItem
							                        .getSoundNameStoreString(), RingtoneOper.NOTIFICATION,settingSoundItem
							        		.getSoundNameShowString());
									ShareListAdapter.StaticsNum(mContext,
									        settingSoundItem, "Setting");
						        }
					        }));
					window.addItem(new QuickActionWindow.Item(mContext, "声音设置",
					        R.drawable.shareitem_option_setting,
					        new QuickActionWindow.Item.Callback() {
						        public void onClick(QuickActionWindow window,
						                QuickActionWindow.Item item, View anchor) {
							        try {
								        // Builds an explicit intent aimed at the SoundSettings
								        // activity in com.android.settings. Any exception, whether
								        // the activity cannot be found or the context is not an
								        // Activity, falls through to the toast.
								        Intent intent = new Intent("/");
								        ComponentName cm = new ComponentName("com.android.settings",
								                "com.android.settings.SoundSettings");
								        intent.setComponent(cm);
								        intent.setAction("android.intent.action.VIEW");
								        ((Activity) mContext)
								                .startActivityForResult(intent, 0);
							        } catch (Exception e) {
								        Toast.makeText(mContext, "无法找到声音设置窗口!",
								                Toast.LENGTH_SHORT).show();
							        }
						        }
					        }));
				}
			};
			// The cast here is not guarded by a try block, so a context that is not an Activity
			// throws a ClassCastException before the window can be shown.
			QuickActionWindow window = QuickActionWindow.getWindow(
			        (Activity) (mContext), windowConfiguration, itemsInitializer,
			        settingSoundItem.getSoundNum());
			window.show(anchor);
		}
	}

}
