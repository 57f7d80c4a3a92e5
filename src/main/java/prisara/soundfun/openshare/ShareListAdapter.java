/*
 * Backs a list of shared sounds: each row shows a sound's display name, contributor, use and
 * recommend counts, and a downloaded mark when its file exists under Constans.BASE_RECORD_PATH.
 * getView builds a fresh row per position and attaches an ItemListener to that row's listen,
 * setting and recommend buttons. The setting button opens a quick-action popup whose entries hand
 * the stored file to RingtoneOper and then call StaticsNum. The recommend button calls StaticsNum
 * directly. StaticsNum keeps per-sound flags in two SharedPreferences files so that this device
 * reports each sound at most once per kind, sending each report on a background thread.
 */
package prisara.soundfun.openshare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import prisara.soundfun.Constans;
import prisara.soundfun.R;
import prisara.soundfun.openshare.QuickActionWindow.Item;
import prisara.soundfun.sound.RingtoneOper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ShareListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	public List<SoundItem> mSoundItems; // 得到所有Info数据源
	/**
	 * Received as DownloadHandler; the adapter only passes it on to each ItemListener, which
	 * stores it.
	 */
	private Handler mHandler;
	/**
	 * Likewise only passed on to each ItemListener.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Holds the popup built by the latest initAndShowPopUpwindow call; each setting click replaces
	 * it.
	 */
	private QuickActionWindow window;

	/**
	 * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab".
	 * An IOException while reading is printed, and the text read up to that point is returned. The
	 * finally block closes the stream, and a failed close is only printed.
	 */
	public static String InputStreamToString(final InputStream is) {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		final StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public ShareListAdapter(Context context, List<SoundItem> soundItems,
			Handler DownloadHandler, MediaPlayer mediaPlayer) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		// The field holds the caller's list itself, so changes the caller makes to that list show
		// up after notifyDataSetChanged.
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
	 * The position doubles as the id, so an item's id changes whenever items before it are added
	 * or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps in a new empty list rather than clearing the caller's list, so the caller's list keeps
	 * its items and later changes to it no longer reach this adapter.
	 */
	public void RemoveAllItem() {
		mSoundItems = new ArrayList<SoundItem>();
		notifyDataSetChanged();
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so no state carries over from an
	 * earlier row; that is why the downloaded mark only ever needs setting, never clearing.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mLayoutInflater.inflate(R.layout.layout_sharelist_item,
				null);
		ImageView mDownLoadedImageView = (ImageView) view
				.findViewById(R.id.shareitem_downloadstate);
		// The path is the base record path plus the item's stored name. Whether that file exists
		// decides both the mark here and whether the setting button may open its popup.
		File mFile = new File(Constans.BASE_RECORD_PATH + mSoundItems.get(position)
				.getSoundNameStoreString());
		// 已下载的文件显示下载标记
		if (mFile.exists()) {
			mDownLoadedImageView
					.setBackgroundResource(R.drawable.file_downloaded);
		}
		TextView tv_titleTextView = (TextView) view
				.findViewById(R.id.shareitem_showname);
		Button btn_listen = (Button) view.findViewById(R.id.shareitem_btnListen);
		Button btn_settingButton = (Button) view
				.findViewById(R.id.shareitem_btnSetting);
		Button btn_recommand = (Button) view.findViewById(R.id.shareitem_btnRecommand);
		// Each button gets its own ItemListener for the same item and row view; onClick tells them
		// apart by the clicked view's id.
		btn_listen.setOnClickListener(new ItemListener(mSoundItems.get(position),
				view, mHandler, mMediaPlayer));
		btn_settingButton.setOnClickListener(new ItemListener(
				mSoundItems.get(position), view, mHandler, mMediaPlayer));
		btn_recommand.setOnClickListener(new ItemListener(mSoundItems.get(position),
				view, mHandler, mMediaPlayer));
		TextView tv_contributor = (TextView) view
				.findViewById(R.id.shareitem_contributor);
		TextView tv_uese = (TextView) view
				.findViewById(R.id.shareitem_uses);
		TextView tv_recommand = (TextView) view
				.findViewById(R.id.shareitem_recommand);
		tv_uese.setText(String.valueOf(mSoundItems.get(position)
				.getSounduses()));
		tv_recommand.setText(String.valueOf(mSoundItems.get(position)
				.getSoundrecommand()));
		tv_contributor.setText(mSoundItems.get(position)
				.getSoundContributorString());
		tv_titleTextView.setText(mSoundItems.get(position)
				.getSoundNameShowString());
		return view;
	}

	/**
	 * Reports one use of kind "Setting" or "Recommand" for a sound, keyed by its number. A true
	 * flag under that number in the matching preferences file means the use was already reported:
	 * a repeat recommend only shows a toast, and a repeat setting does nothing. Otherwise a thread
	 * sends a GET carrying the number and kind. The flag is stored only after an HTTP 200 reply,
	 * so after a failed request the sound can be counted again.
	 */
	public static void StaticsNum(final Context mContext,
			final SoundItem mSoundItem, final String operTypeString) {
		boolean existBoolean = false;
		if (operTypeString.equals("Setting")) {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences("SoundFunSetting", Context.MODE_PRIVATE);
			existBoolean = mSharedPreferences.getBoolean(
					String.valueOf(mSoundItem.getSoundNum()), false);
		} else if (operTypeString.equals("Recommand")) {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences("SoundFunRecommand", Context.MODE_PRIVATE);
			existBoolean = mSharedPreferences.getBoolean(
					String.valueOf(mSoundItem.getSoundNum()), false);
		}
		if (existBoolean) {
			if (operTypeString.equals("Recommand")) {
				Toast.makeText(mContext, "该文件已经推荐过了哦！", Toast.LENGTH_SHORT)
						.show();
			}
			return;
		} else {
			// The network call runs off the calling thread, which is the UI thread when reached
			// from the click handlers; the method returns before any reply arrives.
			new Thread(new Runnable() {
				public void run() {
					String url = "";
					if (operTypeString.equals("Setting")) {
						url = "http://share-server.example:8080/SoundFunWeb/servlet/RecommandItemServlet?"
								+ "ReCommandNum="
								+ String.valueOf(mSoundItem.getSoundNum())
								+ "&RecommandType=Setting";
					} else if (operTypeString.equals("Recommand")) {
						url = "http://share-server.example:8080/SoundFunWeb/servlet/RecommandItemServlet?"
								+ "ReCommandNum="
								+ String.valueOf(mSoundItem.getSoundNum())
								+ "&RecommandType=Recommand";
					}
					try {
						HttpGet httpRequest = new HttpGet(url);
						HttpClient httpclient = new DefaultHttpClient();
						HttpResponse httpResponse = httpclient
								.execute(httpRequest);
						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						if (HttpStatus.SC_OK == statusCode) {
							// The response body is read and then dropped; only the status code
							// decides whether the flag is stored.
							EntityUtils.toString(httpResponse.getEntity());
							if (operTypeString.equals("Setting")) {
								SharedPreferences mSharedPreferences = mContext
										.getSharedPreferences("SoundFunSetting",
												Context.MODE_PRIVATE);
								Editor mEditor = mSharedPreferences.edit();
								mEditor.putBoolean(
										String.valueOf(mSoundItem.getSoundNum()),
										true);
								// commit writes synchronously, which costs nothing visible here
								// because this runs on the background thread.
								mEditor.commit();
							} else if (operTypeString.equals("Recommand")) {
								SharedPreferences mSharedPreferences = mContext
										.getSharedPreferences(
												"SoundFunRecommand",
												Context.MODE_PRIVATE);
								Editor mEditor = mSharedPreferences.edit();
								mEditor.putBoolean(
										String.valueOf(mSoundItem.getSoundNum()),
										true);
								mEditor.commit();
							}
						}
						httpclient.getConnectionManager().shutdown();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// The toast appears as soon as the thread starts, before the server has replied.
			if (operTypeString.equals("Recommand")) {
				Toast.makeText(mContext, "好评+1", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Holds one row's item, the row view that anchors the popup, the handler and the player.
	 */
	class ItemListener implements OnClickListener {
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
			case R.id.shareitem_btnListen:
				// Listen stops playback through ShareActivity.StopMusic, hides the button and asks
				// the list to redraw.
				ShareActivity.StopMusic();
				v.setVisibility(View.INVISIBLE);
				ShareListAdapter.this.notifyDataSetChanged();
				break;
			case R.id.shareitem_btnSetting:
				// The popup entries pass this file's path to RingtoneOper, so without a local copy
				// only a toast is shown.
				File mFile = new File(Constans.BASE_RECORD_PATH
						+ mSoundItem.getSoundNameStoreString());
				if (mFile.exists()) {
					initAndShowPopUpwindow(mContext, mView,
							mSoundItem);
				} else {
					Toast.makeText(mContext, "您还没试听文件哦，请试听再设置吧！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.shareitem_btnRecommand:
				StaticsNum(mContext, mSoundItem, "Recommand");
			}
		}

		/**
		 * Builds the popup's resource map and four items, then shows the popup anchored at the row
		 * view. The mContext parameter shadows the adapter field; onClick passes that same field
		 * in. The context is cast to Activity here and in the settings entry, so the adapter must
		 * be created with an Activity.
		 */
		void initAndShowPopUpwindow(final Context mContext, View anchor,
				final SoundItem settingSoundItem) {
			// Pairs integer keys 1 to 10 with layout, drawable, style, animation and id resources
			// plus one plain number, and hands the map to QuickActionWindow.getWindow together
			// with the item initializer.
			SparseIntArray windowConfiguration = new SparseIntArray();
			windowConfiguration.put(1, R.layout.quick_action_window);
			windowConfiguration.put(2,
					R.drawable.quick_actions_background_above);
			windowConfiguration.put(3,
					R.drawable.quick_actions_background_below);
			windowConfiguration.put(4, R.layout.quick_action_item);
			windowConfiguration.put(5, R.style.Animation_QuickActionWindow);
			windowConfiguration.put(6, R.anim.quick_action_item_appear);
			windowConfiguration.put(7, R.id.quick_actions);
			windowConfiguration.put(8, R.id.quick_action_icon);
			windowConfiguration.put(9, R.id.quick_action_label);
			windowConfiguration.put(10, 20);

			QuickActionWindow.Initializer itemsInitializer = new QuickActionWindow.Initializer() {
				@Override
				public void setItems(QuickActionWindow window) {
					// This entry and the next two differ only in label, icon and the RINGTONE,
					// ALARM or NOTIFICATION type given to setVoice. Each then reports a Setting
					// use, and the shared flag lets only the first of the three be counted for a
					// sound.
					window.addItem(new QuickActionWindow.Item(mContext, "设为铃声",
							R.drawable.shareitem_option_ringtone,
							new QuickActionWindow.Item.Callback() {
								@Override
								public void onClick(QuickActionWindow window,
										Item item, View anchor) {
									RingtoneOper mRingtoneOper = new RingtoneOper(
											mContext);
									mRingtoneOper
											.setVoice(
													Constans.BASE_RECORD_PATH
															+ settingSoundItem
																	.getSoundNameStoreString(),
													RingtoneOper.RINGTONE,
													settingSoundItem
															.getSoundNameShowString());
									StaticsNum(mContext, settingSoundItem, "Setting");
								}
							}));
					window.addItem(new QuickActionWindow.Item(mContext, "设为闹铃",
							R.drawable.shareitem_option_alarm,
							new QuickActionWindow.Item.Callback() {
								@Override
								public void onClick(QuickActionWindow window,
										Item item, View anchor) {
									RingtoneOper mRingtoneOper = new RingtoneOper(
											mContext);
									mRingtoneOper.setVoice(Constans.BASE_RECORD_PATH
											+ settingSoundItem
													.getSoundNameStoreString(),
											RingtoneOper.ALARM,
											settingSoundItem
													.getSoundNameShowString());
									StaticsNum(mContext, settingSoundItem, "Setting");
								}
							}));
					window.addItem(new QuickActionWindow.Item(mContext,
							"设为短信声音",
							R.drawable.shareitem_option_notification,
							new QuickActionWindow.Item.Callback() {
								@Override
								public void onClick(QuickActionWindow window,
										Item item, View anchor) {
									RingtoneOper mRingtoneOper = new RingtoneOper(
											mContext);
									mRingtoneOper
											.setVoice(
													Constans.BASE_RECORD_PATH
															+ settingSoundItem
																	.getSoundNameStoreString(),
													RingtoneOper.NOTIFICATION,
													settingSoundItem
															.getSoundNameShowString());
									StaticsNum(mContext, settingSoundItem, "Setting");
								}
							}));
					window.addItem(new QuickActionWindow.Item(mContext, "声音设置",
							R.drawable.shareitem_option_setting,
							new QuickActionWindow.Item.Callback() {
								@Override
								public void onClick(QuickActionWindow window,
										Item item, View anchor) {
									// Opens the system sound settings screen by explicit
									// component. Any exception, such as when no activity matches
									// on the device, is caught and shown as a toast.
									try {
										Intent intent = new Intent("/");
										ComponentName cm = new ComponentName(
												"com.android.settings",
												"com.android.settings.SoundSettings");
										intent.setComponent(cm);
										intent.setAction("android.intent.action.VIEW");
										((Activity) mContext)
												.startActivityForResult(
														intent, 0);
									} catch (Exception e) {
										Toast.makeText(mContext, "无法找到声音设置窗口!",
												Toast.LENGTH_SHORT).show();
									}
								}
							}));
				}
			};

			// The sound number is passed to getWindow as well. The returned window is stored in
			// the adapter field and then shown at the row stored in this listener.
			window = QuickActionWindow.getWindow((Activity) mContext,
					windowConfiguration, itemsInitializer,
					mSoundItem.getSoundNum());
			window.show(mView);
		}
	}
}
