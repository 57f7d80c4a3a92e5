/*
 * Lets the user pick or record an audio file of at most 2 MB, preview it, name it and upload it on
 * a background thread. A chosen or recorded file comes back through onActivityResult, which fills
 * in the path and show name and enables the submit panel. On submit the file's CRC is computed, a
 * one-minute upload interval is checked, and the CRC is checked against files already shared
 * before the upload thread starts. The worker reports to mHandler on the UI thread. On success
 * mHandler stores the upload time in the "SoundFun" preferences and the CRC in
 * "SoundFunShareList", the same stores that the interval and duplicate checks read.
 */
package prisara.soundfun.openshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

import prisara.soundfun.Constans;
import prisara.soundfun.R;
import prisara.soundfun.sound.SoundActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 类说明 上传文件及起相关的摄录功能
 */
public class ShareMyFileActivity extends Activity {

	private Button backButton;
	private Button submitButton;
	private Button choosefileButton;
	private Button recordsoundButton;
	private Button listenButton;
	private TextView filepathTextView;
	private TextView contributorTextView;
	private EditText shownameEditText;
	private Spinner mKindSpinner;

	/**
	 * Request codes that onActivityResult switches on to tell a recording result from a FileDialog
	 * result.
	 */
	public static final int REQUESTCODE_RECORD = 1;
	public static final int REQUESTCODE_CHOOSEFILE = 2;// 用于返回上个页面加以区分。

	private Handler mHandler;// 用于处理UI线程上传完后的界面改变。
	private static final int MSG_FINISHUPLOAD = 0;
	private static final int MSG_UPLOADWRONG = 1;
	private ProgressDialog mProgressDialog;// 上传中提示框
	private MediaPlayer mMediaPlayer;// 用于播放提前看看是录音或是文件

	/**
	 * Starts empty in initWidget and is replaced by the "SelfCrcStrings" extra in initData when
	 * that extra is present; IsFileShared scans it.
	 */
	private ArrayList<String> shareCrcStrings;// 记录自己已经共享的文件的CRC码
	private LinearLayout submitinfLayout;// 若无音文件可选则上传面板隐藏
	private TextView messageTextView;
	private Boolean changeNameModeBoolean = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sharemyfile_acitvity);
		initWidget();
		// Runs after initWidget, so this name overwrites the "SoundContributor" value or
		// "NoneNamedGuest" that initWidget put in the same view.
		initContributorName();
		// Must follow initWidget: without the extra, shareCrcStrings stays the empty list
		// allocated there, so IsFileShared never loops over null.
		initData();
		SoundActivity.activityList.add(this);// 添加入队列
	}

	/**
	 * 
	 * <p>
	 * Description: 读取已共享文件的CRC列表 <br>
	 * </p>
	 * 
	 */
	private void initData() {
		Intent mIntent = this.getIntent();
		if (mIntent != null && mIntent.getExtras() != null) {
			Bundle mBundle = mIntent.getExtras();
			if (mBundle.getStringArrayList("SelfCrcStrings") != null) {
				shareCrcStrings = mBundle
						.getStringArrayList("SelfCrcStrings");
			}
		}

	}

	/**
	 * 
	 * <p>
	 * Description: 获取默认的上传者姓名 <br>
	 * </p>
	 * 
	 */
	private void initContributorName() {
		contributorTextView.setText(Constans
				.getLocalUserShowName(ShareMyFileActivity.this));

	}

	/**
	 * Set on submit before the checks, written to "SoundFunShareList" by the success branch of
	 * mHandler, then reset to empty.
	 */
	private String sharefileCrcString = "";// 待共享文件的CRC码

	/**
	 * 
	 * <p>
	 * Description: 判断文件是否之前已经被该用户共享过 <br>
	 * </p>
	 * 
	 * @param filepathString
	 *            文件本地地址
	 * 
	 */
	private Boolean IsFileShared(String filepathString) {
		// The CRC is taken from the path shown in filepathTextView, which is the file last
		// accepted by onActivityResult.
		String CRCString = AudioService.GetCRCString(filepathTextView.getText()
				.toString());
		for (int i = 0; i < shareCrcStrings.size(); i++) {
			if (shareCrcStrings.get(i).equals(CRCString)) {
				Toast.makeText(ShareMyFileActivity.this, "该文件您已经共享过了哦！", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
		}
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"SoundFunShareList", MODE_PRIVATE);
		// A missing key gives 0, meaning not shared; mHandler writes 1 after a successful upload.
		int mSharedInt = mSharedPreferences.getInt(CRCString, 0);
		if (mSharedInt != 0) {// 在共享库中寻找过文件CRC了。
			Toast.makeText(ShareMyFileActivity.this, "该文件您已经共享过了哦！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * 
	 * <p>
	 * Description: Widget初始化 <br>
	 * </p>
	 * 
	 */
	private void initWidget() {
		shareCrcStrings = new ArrayList<String>();
		BadgeView mBadgeView = new BadgeView(ShareMyFileActivity.this,
				findViewById(R.id.sharemyfile_et_showname));// 添加背板提示
		mBadgeView.setText("可修改");
		mBadgeView.show();

		mKindSpinner = (Spinner) findViewById(R.id.sharemyfile_kind_spinner);
		backButton = (Button) findViewById(R.id.sharemyfile_btn_back);
		mProgressDialog = new ProgressDialog(ShareMyFileActivity.this);
		mProgressDialog.setMessage("正在共享文件，请稍后哦!");
		mProgressDialog.setCancelable(false);

		messageTextView = (TextView) findViewById(R.id.sharemyfile_tv_message);
		submitinfLayout = (LinearLayout) findViewById(R.id.sharemyfile_layout_otherInfo);
		listenButton = (Button) findViewById(R.id.sharemyfile_btn_listen);
		choosefileButton = (Button) findViewById(R.id.btn_share_choosefile);
		recordsoundButton = (Button) findViewById(R.id.btn_share_recordsound);
		filepathTextView = (TextView) findViewById(R.id.sharemyfile_tv_path);
		contributorTextView = (TextView) findViewById(R.id.sharemyfile_tv_contributor);
		shownameEditText = (EditText) findViewById(R.id.sharemyfile_et_showname);
		submitButton = (Button) findViewById(R.id.sharemyfile_btn_submit);

		backButton.setOnClickListener(new btnListener());
		submitButton.setOnClickListener(new btnListener());
		choosefileButton.setOnClickListener(new btnListener());
		recordsoundButton.setOnClickListener(new btnListener());
		listenButton.setOnClickListener(new btnListener());
		// Submit, listen and name editing stay disabled, and the panel stays hidden, until
		// onActivityResult accepts a file.
		submitButton.setEnabled(false);
		shownameEditText.setEnabled(false);
		listenButton.setEnabled(false);

		SharedPreferences settings = getSharedPreferences("SoundFun",
				MODE_PRIVATE);
		String contributorString = settings.getString(
				"SoundContributor", "");
		if (!contributorString.equals("")) {
			contributorTextView.setText(contributorString);
		} else {
			contributorTextView.setText("NoneNamedGuest");
		}
		submitinfLayout.setVisibility(View.GONE);

		// Created on the UI thread, so messages sent by the upload thread are handled there and
		// can touch the dialog and views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_FINISHUPLOAD:
					mProgressDialog.dismiss();
					Toast.makeText(ShareMyFileActivity.this, "上传成功，请耐心等待管理员的审核哦！",
							Toast.LENGTH_SHORT).show();
					submitinfLayout.setVisibility(View.GONE);
					// 进行本地声音已共享记录
					SharedPreferences lasttimeSharedPreferences = getSharedPreferences(
							"SoundFun", Activity.MODE_PRIVATE);
					SharedPreferences.Editor mEditor = lasttimeSharedPreferences.edit();// 记录下上传时间和该声音CRC码。
					// This timestamp is what getUpLoadTimeRightPeriod and getRestUpLoadTime
					// measure the one-minute interval from.
					mEditor.putLong("LastUpLoadTime", System.currentTimeMillis());
					mEditor.commit();

				       SharedPreferences fileSharedPreferences = getSharedPreferences(
				               "SoundFunShareList", Activity.MODE_PRIVATE);
				       SharedPreferences.Editor fileEditor=fileSharedPreferences.edit();
				       fileEditor.putInt(sharefileCrcString, 1);
				       fileEditor.commit();
				       sharefileCrcString="";
					break;
				case MSG_UPLOADWRONG:
					try {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog.dismiss();
						Toast.makeText(ShareMyFileActivity.this, "上传过程中出错，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}

					break;
				}
			}
		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUESTCODE_RECORD:
			switch (resultCode) {
			case RESULT_OK:

				// The recorder returns a content Uri, which is turned into a file path through a
				// MediaStore query.
				String pathString = getPathFromUri(data.getData());
				File filetmp = new File(pathString);
				// The limit is 1024*1024*2 = 2,097,152 bytes, so a 2,097,153-byte file is
				// rejected. Accepted recordings get a fixed default show name.
				if (MediaFile.isAudioFileType(pathString)
						&& filetmp.length() <= 1024 * 1024 * 2) {
					submitinfLayout.setVisibility(View.VISIBLE);
					filepathTextView.setText(pathString);
					shownameEditText.setText("自创录音");
					submitButton.setEnabled(true);
					listenButton.setEnabled(true);
					shownameEditText.setEnabled(true);

				} else {
					Toast.makeText(ShareMyFileActivity.this, "音频超过2MB大小了哦！", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
			break;
		case REQUESTCODE_CHOOSEFILE:
			switch (resultCode) {
			case RESULT_OK:
				// FileDialog returns a plain path in the "RESULT_PATH" extra rather than a Uri.
				String fileString = data.getStringExtra("RESULT_PATH");
				File filetmp1 = new File(fileString);
				if (MediaFile.isAudioFileType(fileString)
						&& filetmp1.length() <= 1024 * 1024 * 2) {
					submitinfLayout.setVisibility(View.VISIBLE);
					filepathTextView.setText(fileString);
					// The default show name is the file name up to its last dot, so "rain.mp3"
					// gives "rain".
					shownameEditText.setText(filetmp1.getName().substring(0,
							filetmp1.getName().lastIndexOf(".")));
					submitButton.setEnabled(true);
					listenButton.setEnabled(true);
					shownameEditText.setEnabled(true);

				} else {
					Toast.makeText(ShareMyFileActivity.this,
							"所选文件不是音频文件或者超过2MB大小了哦！亲", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	// 根据Uri获取Path
	private String getPathFromUri(Uri uri) {
		// Reads the DATA column from the first row of the query on the given Uri.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	class btnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sharemyfile_btn_back:
				finish();
				break;
			case R.id.btn_share_choosefile:
				Intent chooseinIntent = new Intent();
				chooseinIntent
						.setClass(ShareMyFileActivity.this, FileDialog.class);
				startActivityForResult(chooseinIntent, REQUESTCODE_CHOOSEFILE);
				break;
			case R.id.btn_share_recordsound:
				Toast.makeText(ShareMyFileActivity.this, "确定录音后，按返回键即可！", Toast.LENGTH_SHORT)
						.show();
				Intent recordIntent = new Intent(
						MediaStore.Audio.Media.RECORD_SOUND_ACTION);
				startActivityForResult(recordIntent, REQUESTCODE_RECORD);
				break;
			case R.id.sharemyfile_btn_listen:
				// Any earlier player is stopped and released first, so only one preview plays at a
				// time.
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();
				} else {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = new MediaPlayer();
				}
				try {
					// The path is trimmed before use. Errors are only printed, and the user sees
					// no message.
					mMediaPlayer.setDataSource(filepathTextView.getText()
							.toString().trim());
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.sharemyfile_btn_submit:
				sharefileCrcString = AudioService.GetCRCString(filepathTextView.getText().toString());
				// The && short-circuits, so the duplicate check and its toast run only when the
				// interval check passed. At most one warning is shown.
				if (getUpLoadTimeRightPeriod()&&IsFileShared(filepathTextView.getText().toString())) {
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					submitinfLayout.setVisibility(View.GONE);
					// The upload runs off the UI thread. Both a false result and any exception end
					// in MSG_UPLOADWRONG.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String userString = Constans
									.getLocalUserName(ShareMyFileActivity.this);
							String contributorname = contributorTextView
									.getText().toString().trim();
							String crcString = AudioService
									.GetCRCString(filepathTextView.getText()
											.toString());
							try {
								File file = new File(filepathTextView.getText()
										.toString());
								String shownameString = shownameEditText
										.getText().toString();
								String[] kindarrayStrings =getResources().getStringArray(R.array.soundkind);//额外增添分类标注
								// The chosen kind is appended, so show name "rain" with kind "X"
								// is uploaded as "rain(X)".
								shownameString+="("+kindarrayStrings[mKindSpinner.getSelectedItemPosition()]+")";
								
								// A true result posts MSG_FINISHUPLOAD; false or any exception
								// posts MSG_UPLOADWRONG.
								if (AudioService.uploadSound(shownameString,
										file.getName(), userString,
										contributorname, crcString, file)) {
									Message upLoadSuccessMessage = new Message();
									upLoadSuccessMessage.what = MSG_FINISHUPLOAD;
									mHandler.sendMessage(upLoadSuccessMessage);
								} else {
									// 上传失败处理；
									Message upLoadFailMessage = new Message();
									upLoadFailMessage.what = MSG_UPLOADWRONG;
									mHandler.sendMessage(upLoadFailMessage);
								}
							} catch (Exception e) {
								// 上传失败处理；
								Message upLoadFailMessage = new Message();
								upLoadFailMessage.what = MSG_UPLOADWRONG;
								mHandler.sendMessage(upLoadFailMessage);
							}
						}
					}).start();
				} else {
					return;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(ShareMyFileActivity.this);
	}

	/**
	 * 
	 * <p>
	 * Description: 获得剩余时间 <br>
	 * </p>
	 * 
	 */
	private long getRestUpLoadTime() {
		SharedPreferences mSharedPreferences = getSharedPreferences("SoundFun", Activity.MODE_PRIVATE);
		long timePre = mSharedPreferences.getLong("LastUpLoadTime", 0);
		// Returns milliseconds left until one minute after the last upload. For an upload 20 s ago
		// this is -20,000 + 60,000 = 40,000, shown as 40 s; anything already past becomes 0.
		long timerest = timePre - System.currentTimeMillis() + 1 * 60 * 1000;// 一分钟间隔
		if (timerest <= 0)
			timerest = 0;
		return timerest;
	}

	@Override
	protected void onPause() {// 释放播放器
		super.onPause();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		MobclickAgent.onPause(ShareMyFileActivity.this);
	}

	/**
	 * 
	 * <p>
	 * Description:防灌水，防止上传间隔<=1分钟的 <br>
	 * </p>
	 * 
	 */
	private Boolean getUpLoadTimeRightPeriod() {
		SharedPreferences mSharedPreferences = getSharedPreferences("SoundFun", Activity.MODE_PRIVATE);
		long timePre = mSharedPreferences.getLong("LastUpLoadTime", 0);
		// With no stored time timePre is 0, so the period is huge and the upload is allowed. The
		// seconds use integer division, so 59,999 ms counts as 59 s and is refused.
		long timperiod = System.currentTimeMillis() - timePre;
		long timerest = timperiod / 1000;
		if (timerest >= 1 * 60) {
			return true;
		} else if (timperiod < 0) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putLong("LastUpLoadTime", 0L);// 解决手机时间倒回清空该值。
			editor.commit();
			return true;
		} else {
			Toast.makeText(ShareMyFileActivity.this, "上传太频繁咯，间隔要超过1分钟哦！还剩："+String.valueOf(getRestUpLoadTime()/1000)+"秒", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

}
