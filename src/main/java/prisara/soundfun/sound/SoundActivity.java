/*
 * Shows the sound list for one category (odd, weapon or animal, from the SoundType extra), plays
 * the tapped item and opens that category's fun mode screen. One static MediaPlayer is shared: an
 * item tap replaces it, a title tap or a MSG_STOP_MUSIC message stops it, and onPause releases it.
 * At creation it colours the notification icon from a saved read flag. It then fetches a
 * notification time on a background thread, caches it in MainActivity's request cache, and clears
 * the read flag when the time changes. Back asks for confirmation and then finishes every activity
 * in activityList.
 */
package prisara.soundfun.sound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import prisara.soundfun.MainActivity;
import prisara.soundfun.NotificationDialog;
import prisara.soundfun.R;
import prisara.soundfun.RequestCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 功能描述：声音列表界面
 */
public class SoundActivity extends Activity {
	/**
	 * 音乐对象
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * SoundActivity and ShakeActivity add themselves here in onCreate, and killall finishes every
	 * entry.
	 */
	public static List activityList = new ArrayList();
	private String currentTypeString;
	private ListView soundListView;
	private ImageButton funmodeButton; 
	private BaseSoundAdapter myListViewAdapter;
	private ImageView mNotificationImageView;
	private TextView titleTextView;
	private final String RINGTONEPATH = "/mnt/sdcard/ringtones";
	private static final int MSG_STOP_MUSIC = 0;
	/**
	 * Static, and created in initwidget. StopMusic posts to it, so at least one SoundActivity must
	 * have been created before StopMusic is called.
	 */
	private static Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		
		setContentView(R.layout.layout_sound_activity);
		// initData must run first, because initwidget reads currentTypeString.
		initData();
		initwidget();
		activityList.add(this);
	}
	/**
	 * Lets other classes stop playback without an instance. The stop runs later on the thread that
	 * created the handler.
	 */
	public static void StopMusic(){
		mHandler.sendEmptyMessage(MSG_STOP_MUSIC);
	}
	
	
	private void initwidget(){
		mNotificationImageView = (ImageView) findViewById(R.id.title_iv_notification);
		mNotificationImageView.setOnClickListener(new BtnClickListener());
		soundListView = (ListView) findViewById(R.id.lv_itm);
		funmodeButton = (ImageButton) this.findViewById(R.id.title_btn_funmode);
		titleTextView = (TextView) this.findViewById(R.id.title_text);
		funmodeButton.setOnClickListener(new BtnClickListener());
		titleTextView.setOnClickListener(new BtnClickListener());
		if(currentTypeString.equals("OddSound")){
			myListViewAdapter = new BaseSoundAdapter(SoundActivity.this, BaseSoundAdapter.TYPE_ODD);
			titleTextView.setText("逗乐");
			funmodeButton.setBackgroundResource(R.drawable.shake_ico);
		}else if(currentTypeString.equals("WeaponSound")){
			myListViewAdapter = new BaseSoundAdapter(this, BaseSoundAdapter.TYPE_WEAPON);
			titleTextView.setText("武器");
			funmodeButton.setBackgroundResource(R.drawable.weapon_funmode_img);
		}else if(currentTypeString.equals("AnimalSound")){
			myListViewAdapter = new BaseSoundAdapter(this, BaseSoundAdapter.TYPE_ANIMAL);
			funmodeButton.setBackgroundResource(R.drawable.shake_ico);
			titleTextView.setText("动物");
		}else{
			myListViewAdapter = new BaseSoundAdapter(this, BaseSoundAdapter.TYPE_ODD);
		}
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_STOP_MUSIC:
					// Stops, releases and clears the player, so later null checks see that nothing
					// is playing.
					if(mediaPlayer != null){
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					break;

				default:
					break;
				}
			};
		};
		soundListView.setAdapter(myListViewAdapter);
		soundListView.setOnItemClickListener(new MyLvItemListener());
		registerForContextMenu(soundListView);
		initNotification(this);
	}
	private void initNotification(Context mContext) {
		// The icon shows the read state already saved. The thread below only updates preferences,
		// so a new notification appears on the next creation of this screen.
		boolean bNotificationRead = mContext.getSharedPreferences("SoundFun", MODE_PRIVATE)
		.getBoolean("NotificationReaded", false);
		if(bNotificationRead){
			mNotificationImageView.setBackgroundResource(R.drawable.notification_g);
		}else{
			mNotificationImageView.setBackgroundResource(R.drawable.notification);
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String mLastNotificationtime = "";
				
				try {
					// A cached response for the time URL skips the network. A non-200 reply leaves
					// the time empty and is not cached.
					String mCache = MainActivity.mRequestCache.get(getNotificationLastTimeUrl(SoundActivity.this));
					if (mCache == null) {
						HttpGet mHttpGet = new HttpGet(
								getNotificationLastTimeUrl(SoundActivity.this));
						
						
						DefaultHttpClient mHttpClient = new DefaultHttpClient();
						HttpResponse mHttpResponse = mHttpClient
								.execute(mHttpGet);
						if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
							mLastNotificationtime = EntityUtils
									.toString(mHttpResponse.getEntity());
							MainActivity.mRequestCache.put(getNotificationLastTimeUrl(SoundActivity.this), mLastNotificationtime);
						}
						mHttpClient.getConnectionManager().shutdown();
					}else {
						mLastNotificationtime = mCache;
					}
					// An empty or missing time leaves preferences alone. A time that differs from
					// the stored one marks the notification unread and stores the new time; for
					// example, the stored value is empty on first run, so any time counts as new.
					if(mLastNotificationtime != null&&!mLastNotificationtime.equals("")){
						SharedPreferences mSharedPreferences = SoundActivity.this
						.getSharedPreferences("SoundFun", MODE_PRIVATE);
						String mLocalNotificationTime = mSharedPreferences.getString("NotificationTime", "");
						if(!mLocalNotificationTime.equals(mLastNotificationtime)){
							SharedPreferences.Editor mEditor = mSharedPreferences.edit();
							mEditor.putBoolean("NotificationReaded", false);
							mEditor.putString("NotificationTime", mLastNotificationtime);
							mEditor.commit();
						}
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * The URL includes the appversion string, so each app version reads its own notification page;
	 * getNotificationLastTimeUrl uses the same pattern for the time page.
	 */
	public static String getNotificationUrl(Context mContext){
		return "http://www.notice.example:8080/SoundFunWeb/publicnotification/"+mContext.getResources().getString(R.string.appversion)+"-notification.html";
	}
	public static String getNotificationLastTimeUrl(Context mContext){
		return "http://www.notice.example:8080/SoundFunWeb/publicnotification/"+mContext.getResources().getString(R.string.appversion)+"-notificationTime.html";
	}
	/**
	 * Blocking variant that decodes the body as UTF-8 and returns null on a non-200 reply. It does
	 * network I/O, so it cannot run on the main thread.
	 */
	private String getNotificationTime() throws ClientProtocolException,
			IOException {
		String mResult = null;
		HttpGet mHttpGet = new HttpGet(getNotificationLastTimeUrl(SoundActivity.this));
		HttpResponse mHttpResponse = new DefaultHttpClient()
				.execute(mHttpGet);
		if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
			mResult = EntityUtils
					.toString(mHttpResponse.getEntity(), "utf-8");
		}
		return mResult;
	}
	private void initData(){
		currentTypeString = getIntent().getStringExtra("SoundType");
	}
	@Override
	protected void onPause() {
		// Releases the player and clears the static reference before leaving, so no other screen
		// sees a released player.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		MobclickAgent.onPause(this);
		if(myListViewAdapter != null){
			myListViewAdapter.notifyDataSetChanged();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		myListViewAdapter.notifyDataSetChanged();
		MobclickAgent.onResume(this);
		if(MainActivity.mHandler != null){
			MainActivity.mHandler.sendEmptyMessage(1);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}
	public void QuitApp(){
		new AlertDialog.Builder(this).setTitle("提示")
	    .setMessage("确定退出？")
	    .setIcon(R.drawable.ic_launcher)
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	try {
	        		// Finishes all registered activities, then replaces the request cache so that
	        		// the next launch fetches the notification time again. Exceptions are ignored.
	        		killall();
	        		MainActivity.mRequestCache = new RequestCache();
				} catch (Exception e) {
				}
	        }
	    })
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })
	    .show();
	}
	/**
	 * Uses the size read before the loop and skips null entries. Each finish is only a request;
	 * the activities close later.
	 */
	public static void killall(){
		int siz = activityList.size();
	    for (int i=0;i<siz;i++)
	    { 
	    	if((activityList.get(i))!=null){
	    		((Activity)activityList.get(i)).finish();
	    	}
	    }  
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so leaving this screen goes through the confirmation dialog
		// instead of the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			QuitApp();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_iv_notification:
				// Opening the notification saves it as read and greys the icon before the dialog
				// loads the notification page.
				SharedPreferences mSharedPreferences = getSharedPreferences("SoundFun", MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("NotificationReaded", true);
				editor.commit();
				mNotificationImageView.setBackgroundResource(R.drawable.notification_g);
				NotificationDialog mNotificationDialog = new NotificationDialog(SoundActivity.this, getNotificationUrl(SoundActivity.this));
				mNotificationDialog.show();
				break;
			case R.id.title_text:
				// A title tap stops playback only while a sound is actually playing.
				if(mediaPlayer != null&&mediaPlayer.isPlaying()){
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				break;
			case R.id.title_btn_funmode:
				if(currentTypeString.equals("OddSound")){
					// Shake mode opens only when the device reports an accelerometer; the weapon
					// mode below needs no sensor check.
					SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
					Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					if(mSensor != null&&mSensorManager != null){
						Intent funmodeIntent = new Intent();
						funmodeIntent.putExtra("SoundType", "OddSound");
						funmodeIntent.setClass(SoundActivity.this, ShakeActivity.class);
						startActivity(funmodeIntent);
					}else{
						Toast.makeText(SoundActivity.this, "您的设备不支持摇摇乐", Toast.LENGTH_SHORT).show();
					}
				}else if(currentTypeString.equals("AnimalSound")){
					SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
					Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					if(mSensor != null&&mSensorManager != null){
						Intent funmodeIntent = new Intent();
						funmodeIntent.setClass(SoundActivity.this, ShakeActivity.class);
						funmodeIntent.putExtra("SoundType", "AnimalSound");
						startActivity(funmodeIntent);
					}else{
						Toast.makeText(SoundActivity.this, "您的设备不支持摇摇乐模式！", Toast.LENGTH_SHORT).show();
					}
				}else if(currentTypeString.equals("WeaponSound")){
					Intent funmodeIntent = new Intent();
					funmodeIntent.setClass(SoundActivity.this, WeaponFunActivity.class);
					startActivity(funmodeIntent);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 声音列表项点击监听器
	 */

	class MyLvItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			((Button) v.findViewById(R.id.soundlistitem_btnStop)).setVisibility(View.VISIBLE);
			// Releases the previous player before replacing it, so taps on other rows never
			// overlap sounds.
			if(mediaPlayer != null){
				mediaPlayer.release();
			}
			// The player plays the resource of the adapter item at the tapped position. On
			// completion the list is refreshed, which redraws its rows.
			mediaPlayer = MediaPlayer.create(SoundActivity.this,
					myListViewAdapter.resItems.get(position).getSoundResId());
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							myListViewAdapter.notifyDataSetChanged();
						}
					});
			mediaPlayer.start();
		}
	}

}
