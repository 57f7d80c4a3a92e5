/*
 * Shows a list of shared sound items fetched from a web service in one of three modes (hot,
 * newest, or the logged-in user's own), loads further pages as the user nears the end, and
 * downloads and plays an item when it is tapped. Each Flash* method resets the page counter and
 * the list, then a worker thread fetches page 1 and posts a message to mHandler, whose main-thread
 * code binds a fresh adapter. Paging, list results and UI hints travel through mHandler, while
 * downloads report progress and playback requests through mDownLoadFileHandler. CheckLoginState
 * reads the saved login from preferences and fills userString for the "my" list. initData and
 * initWidget must run before any Flash* call, because the list, handlers and dialog are created
 * there.
 */
package prisara.soundfun.openshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import prisara.soundfun.Constans;
import prisara.soundfun.MainActivity;
import prisara.soundfun.NotificationDialog;
import prisara.soundfun.R;
import prisara.soundfun.RequestCache;
import prisara.soundfun.sound.SoundActivity;
import prisara.soundfun.user.ChangePasswordActivity;
import prisara.soundfun.user.LoginActivity;
import prisara.soundfun.user.SoundFunUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/*
 * 
 * 声音广场Activity类
 * 
 * */

public class ShareActivity extends Activity implements DownloadFileTool.DownloadProgressListener  {

	/**
	 * Request code used when starting LoginActivity; onActivityResult ignores it and switches on
	 * the two result codes that follow.
	 */
	public static final int REQUEST_GET_LOGINSTATE = 0 ; // 请求反馈常数
	public static final int RESULT_CODE_MYLIST = 1;
	public static final int RESULT_CODE_SHAREFILE = 2;
	/**
	 * The MSG_* values are Message.what codes; values 0 to 3 and 12 to 18 go to mHandler, so they
	 * only need to be distinct within that handler's switch.
	 */
	public final static int MSG_SHOWDIALOG = 2;
	public final static int MSG_FINISH = 0;
	public final static int MSG_WRONG = 1;
	public final static int MSG_CANTFINDRECORD = 3;
	
	/**
	 * Values 4 to 11 are handled by mDownLoadFileHandler's separate switch, so they may overlap
	 * the codes used by the other handler.
	 */
	public final static int MSG_DOWNLOADFILE_BEGIN = 4;
	public final static int MSG_DOWNLOADFILE_SUCCESS = 5;
	public final static int MSG_DOWNLOADFILE_FAIL = 6;
	
	public final static int MSG_SHOWPROGRESSDIALOG = 7;
	public final static int MSG_DIMISSPROGRESSDIALOG = 8;
	public final static int MSG_DOWNLOADFILEEXIST = 9; // 本地已存在该文件
	
	public final static int MSG_UPDATEPROGRESSDIALOG = 10; // 更新下载进度
	public final static int MSG_DOWNLOADSTATE = 11; // 下载状态
	public final static int MSG_NEEDADDITEM = 12; // 需要加载更多项目
	public final static int MSG_FINISHUPDATELISTITEM = 13; // 完成获取更多列表请求
	public final static int MSG_FAILUPDATELISTITEM = 14; // 获取更多列表请求失败
	public final static int MSG_HINTSUPDATELISTITEM = 15; // 提示正在获取更多项目
	public final static int MSG_DISSMISSUPDATELISTITEM = 16; // 关闭提示正在获取更多项目
	public final static int MSG_ENDALLLISTITEM = 17; // 没有更多项目
	
	public final static int MSG_STOP_MUSIC = 18; // 停止播放
	
	/**
	 * Static so that the static StopMusic can reach it; each initWidget call replaces it with the
	 * handler of the newest instance.
	 */
	private static Handler mHandler; // handler消息常量
	private Handler mDownLoadFileHandler; // 下载文件handler消息常量
	/**
	 * Holds the first page fetched by a worker thread; MSG_FINISH hands this reference to a new
	 * adapter.
	 */
	private List<SoundItem> ListItems; // 声音列表项目链表
	/**
	 * Carries one extra page from the paging thread to the MSG_FINISHUPDATELISTITEM case, which
	 * appends it and clears it.
	 */
	private List<SoundItem> addTmpListItems; // 声音列表临时项目链表
	
	private Button myshareButton; // 我的录音
	private Button hotlistButton; // 热门声音
	private Button newestButton; // 最新声音
	private Button sharemysoundButton; // 分享录音
	private Button changepasswordButton; // 修改密码
	private Button disloginButton; // 注销登录
	
	private ImageView mNotification; // 消息栏提醒
	
	private ListView shareListView; // 列表
	private ProgressDialog mProgressDialog; // 进度框
	private ShareListAdapter mShareListAdapter; // 列表绑定适配器
	private MyShareListAdapter mMyShareListAdapter;
	
	private LinearLayout mUserStateLinearLayout; // 用户信息
	private LinearLayout mhintsLinearLayout; // 提醒更新信息
	private ProgressBar mhintsProgressBar; // 提示进度条
	private TextView mhintsTextView; // 提示信息
	
	private MediaPlayer mMediaPlayer; // 播放器
	private TextView mTitleView; // 标题
	
	/**
	 * Selects which servlet the paging thread calls and which adapter receives items; set by
	 * FlashHotList during onCreate before any scrolling can happen.
	 */
	private String currentListTypeString = "";
	private final String CURRENT_TYPE_HOT = "hot";
	private final String CURRENT_TYPE_NEW = "new";
	private final String CURRENT_TYPE_MY = "my";
	
	/**
	 * Page number sent as "num". Each Flash* method resets it to 1, and the paging thread
	 * increments it before every request, so after two extra pages it is 3.
	 */
	private int listBlock = 1; // 列表请求页码
	/**
	 * Set only by a successful CheckLoginState, to the decoded user name; sent as the "user"
	 * parameter for the "my" list.
	 */
	private String userString = "";
	
	/**
	 * Prevents overlapping page requests: the paging thread sets it, and the finish, fail and
	 * end-of-list cases on the main thread clear it.
	 */
	private Boolean mUpdatingBoolean = false; // 更新标记
	/**
	 * Lets other classes stop playback by message, so the player is touched only on the main
	 * thread; mHandler is null until some instance has run initWidget.
	 */
	public static void StopMusic()
	{
		mHandler.sendEmptyMessage(MSG_STOP_MUSIC);
	}
	/*
	 * 本地检验登录状态
	 * */
	private Boolean CheckLoginState(final Context context)
	{
		// Result is true only when all four stored values are non-empty, each decoded value ends
		// in "sec", and the first 15 characters of the decoded state equal this device's id; on
		// success it also sets userString.
		Boolean mresultBoolean = false; // 返回结果
		// 获取偏好设置
		SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("SoundFunUser", Context.MODE_PRIVATE);
		String mUserStringSec = mSharedPreferences.getString("user", ""); // 加密的用户信息
		String mStateSec = mSharedPreferences.getString("state", ""); // 加密的状态信息
		String mShowNameStringSec = mSharedPreferences.getString("showname", ""); // 加密的显示用户名信息
		String mEmailSec = mSharedPreferences.getString("email", ""); // 加密的注册邮箱信息
		
		// 如果偏好文件中保存的值不为空，则进行安全解码
		if(!(mUserStringSec.equals("") || mStateSec.equals("") || mShowNameStringSec.equals("") || mEmailSec.equals("")))
		{
			// Each stored value is decoded by SoundFunUser.decode and turned into a String using
			// the platform default charset.
			String mUserStringSec1 = new String(SoundFunUser.decode(mUserStringSec)); // 加密的用户信息
			String mStateSec1 = new String(SoundFunUser.decode(mStateSec)); // 加密的状态信息
			String mShowNameStringSec1 = new String(SoundFunUser.decode(mShowNameStringSec)); // 加密的显示用户名信息
			String mEmailSec1 = new String(SoundFunUser.decode(mEmailSec)); // 加密的注册邮箱信息
			
			// Taking the substring from the last "sec" to the end yields exactly "sec" only when
			// the string ends with it; for "abcsec" this is "sec". When "sec" is absent,
			// lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
			String check1 = mUserStringSec1.substring(mUserStringSec1.lastIndexOf("sec"), mUserStringSec1.length());
			String check2 = mStateSec1.substring(mStateSec1.lastIndexOf("sec"), mStateSec1.length());
			String check3 = mShowNameStringSec1.substring(mShowNameStringSec1.lastIndexOf("sec"), mShowNameStringSec1.length());
			String check4 = mEmailSec1.substring(mEmailSec1.lastIndexOf("sec"), mEmailSec1.length());
			if(check1.equals("sec") && check2.equals("sec") && check3.equals("sec") && check4.equals("sec")) // 校验登录值是否有效
			{
  				// The device id ties the saved login to this handset: the state value must start
  				// with the same id.
  				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); // 获取IMEI码
                // 获取到的IMEI码
                String selfImeiString = telephonyManager.getDeviceId();
               // A null or empty id is replaced by a fixed fifteen-character value, so the
               // comparison below still runs against a string of the stored prefix's length.
               if(selfImeiString == null || selfImeiString.equals(""))
                {
               	selfImeiString = "000000000000000";
                }
                // The stored prefix is the first 15 characters of the decoded state; substring
                // throws if the decoded state is shorter than 15.
                String fileimeiString = mStateSec1.substring(0, 15);
                if(!selfImeiString.equals(fileimeiString))
                {
                	mresultBoolean = false; // 本地验证失败
                }
                else
                {
                	mresultBoolean = true; // 本地验证成功
                    // Strips the trailing "sec" marker, so "abcsec" becomes "abc".
                    userString = mUserStringSec1.substring(0, mUserStringSec1.lastIndexOf("sec")); // 解码出真实用户名
                }
			}
			else
			{
				mresultBoolean = false; // 本地验证失败
			}
		}
		else
		{
			mresultBoolean = false; // 本地验证失败
		}		
		return mresultBoolean;
	}
	/**
	 * Logs out by blanking the four saved values, which makes CheckLoginState fail on its
	 * empty-value check, then returns to MainActivity with jumptype "share" and finishes this
	 * activity.
	 */
	private void dislogin()
	{
		// 获取偏好设置
		SharedPreferences mStatePreferences = getApplicationContext().getSharedPreferences("SoundFunUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor mStatEditor = mStatePreferences.edit(); // 操作器
		mStatEditor.putString("user", ""); // 清空用户信息
		mStatEditor.putString("state", ""); // 清空状态信息
		mStatEditor.putString("showname", ""); // 清空显示用户名信息
		mStatEditor.putString("email", ""); // 清空注册邮箱信息
		// commit writes synchronously, so the cleared values are already stored before
		// MainActivity starts.
		mStatEditor.commit(); // 保存信息
		
		Intent jumpIntent = new Intent();
    	Bundle mBundle = new Bundle();
		mBundle.putString("jumptype", "share");
		jumpIntent.putExtras(mBundle);
		jumpIntent.setClass(this, MainActivity.class);
		startActivity(jumpIntent);
		// Dismisses only when the dialog is showing, so a pending list load does not leave it on
		// screen.
		if(mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		this.finish();
		Toast.makeText(this, "成功退出!", Toast.LENGTH_SHORT).show();	
	}
	/*
	 * 刷新热门声音列表
	 * */
	private void FlashHotList() 
	{
        // Highlights the hot button and hides both the user panel and the paging hint, which
        // belong to other states.
        hotlistButton.setBackgroundResource(R.drawable.share_press);
        newestButton.setBackgroundResource(R.drawable.share_normal);
        myshareButton.setBackgroundResource(R.drawable.share_normal);
        ListItems.clear();

        mUserStateLinearLayout.setVisibility(View.GONE);
        mhintsLinearLayout.setVisibility(View.GONE);
        
        // Paging starts over, so the first extra request will ask for page 2.
        listBlock = 1;
        currentListTypeString = CURRENT_TYPE_HOT;
        // An adapter exists only after some MSG_FINISH has built one, hence the null checks.
        if(shareListView != null && mShareListAdapter != null)
        {
        	mShareListAdapter.RemoveAllItem();
        }
		// The request runs off the main thread; every UI change goes back through mHandler
		// messages.
		Thread myThread = new Thread() {
			@Override
			public void run() {
				
			    // 定义消息
		        Message msgshowdialog = new Message();
		        msgshowdialog.what = MSG_SHOWDIALOG;
		        // MSG_SHOWDIALOG shows the progress dialog on the main thread; MSG_FINISH or
		        // MSG_WRONG dismisses it.
		        mHandler.sendMessage(msgshowdialog);		  
		        
		        // 构建信息
				String url = "http://www.soundshare.example:8080/SoundFunWeb/servlet/GetHotListServlet";
				List<SoundItem> tmpitems = new ArrayList<SoundItem>();
				try
				{
					NameValuePair[] feedPair = {
			                new BasicNameValuePair("num", String.valueOf(listBlock))
			        };
					// The anonymous TypeToken subclass captures the generic List<SoundItem> type,
					// which a plain class literal cannot express.
					Type typetemType = new TypeToken<List<SoundItem>>(){}.getType(); // 类型转化信息
					// Any exception from the request is swallowed, leaving tmpitems as the empty
					// list, so a failure ends in MSG_WRONG.
					tmpitems = (List<SoundItem>) NetUtil.NetObjectTransport(ShareActivity.this,url,feedPair,typetemType);
				}
				catch(Exception e)
				{				
					
				}				
				// A non-empty page replaces ListItems and MSG_FINISH binds it; an empty page or a
				// failure shows the network hint toast.
				if(tmpitems.size() > 0)
				{
					ListItems = tmpitems;
					// 构建并发送消息
					Message msg_finish = new Message();
					msg_finish.what = MSG_FINISH;
					mHandler.sendMessage(msg_finish);
				}
				else
				{	
					// 构建并发送消息
					Message msg_wrong = new Message();
					msg_wrong.what = MSG_WRONG;
					mHandler.sendMessage(msg_wrong);				
				}
			}
		};
		myThread.start(); // 启动线程
	}
	
	/*
	 * 刷新我的分享列表
	 * */
	private void FlashMyShareList() 
	{
		// Requires a saved login; without one, LoginActivity is opened, and onActivityResult calls
		// this method again when the result code is RESULT_CODE_MYLIST.
		Boolean mLoginBoolean = CheckLoginState(ShareActivity.this);
		
		if(mLoginBoolean) // 用户已经登录
		{
	        hotlistButton.setBackgroundResource(R.drawable.share_normal);
	        newestButton.setBackgroundResource(R.drawable.share_normal);
	        myshareButton.setBackgroundResource(R.drawable.share_press);
	        ListItems.clear();
	        
	        // The user panel (change password, logout) is visible only in "my" mode.
	        mUserStateLinearLayout.setVisibility(View.VISIBLE);
	        mhintsLinearLayout.setVisibility(View.GONE);
	        
	        listBlock = 1;
	        currentListTypeString = CURRENT_TYPE_MY;
	        if(shareListView != null && mMyShareListAdapter != null)
	        {
	        	mMyShareListAdapter.RemoveAllItem();
	        }
			Thread myThread = new Thread() {
				@Override
				public void run() {
				    // 定义消息
			        Message msgshowdialog = new Message();
			        msgshowdialog.what = MSG_SHOWDIALOG;
			        mHandler.sendMessage(msgshowdialog);		        
			        // An empty user name dismisses the dialog; execution still continues to the
			        // request below.
			        if(userString.equals(""))
			        {
			    		Message msg_wrong = new Message();
						msg_wrong.what = MSG_CANTFINDRECORD;
						mHandler.sendMessage(msg_wrong);
			        }
			 
			        // 构建信息
					String url = "http://www.soundshare.example:8080/SoundFunWeb/servlet/GetMyShareListServlet";
					List<SoundItem> tmpitems = new ArrayList<SoundItem>();
					try
					{
						NameValuePair[] feedPair = {
				                new BasicNameValuePair("num", String.valueOf(listBlock)),
				                new BasicNameValuePair("user", userString)
				        };
						Type typetemType = new TypeToken<List<SoundItem>>(){}.getType(); // 类型转化信息
						tmpitems = (List<SoundItem>) NetUtil.NetObjectTransport(ShareActivity.this,url,feedPair,typetemType);
					}
					catch(Exception e)
					{				
						
					}				
					// An empty result sends MSG_CANTFINDRECORD, which only dismisses the dialog
					// and shows no toast, unlike the hot and newest lists.
					if(tmpitems.size() > 0)
					{
						ListItems = tmpitems;
						// 构建并发送消息
						Message msg_FinishMessage = new Message();
						msg_FinishMessage.what = MSG_FINISH;
						mHandler.sendMessage(msg_FinishMessage);
					}
					else
					{	
						// 构建并发送消息
						Message msg_wrong = new Message();
						msg_wrong.what = MSG_CANTFINDRECORD;
						mHandler.sendMessage(msg_wrong);				
					}
				}
			};
			myThread.start(); // 启动线程			
		}
		else
		{
			// The "listRequest" extra tells LoginActivity which flow started it.
			Intent mLoginIntent = new Intent();
	    	mLoginIntent.setClass(ShareActivity.this, LoginActivity.class);
	    	Bundle mBundle = new Bundle();
	    	mBundle.putString("RequestType", "listRequest");
			mLoginIntent.putExtras(mBundle);
	        startActivityForResult(mLoginIntent, REQUEST_GET_LOGINSTATE);
		}
	}
	
	/*
	 * 刷新最新声音列表
	 * */
	private void FlashNewsList() 
	{
        // Same flow as FlashHotList, but against the newest-items servlet with an extra "hour"
        // parameter.
        hotlistButton.setBackgroundResource(R.drawable.share_normal);
        newestButton.setBackgroundResource(R.drawable.share_press);
        myshareButton.setBackgroundResource(R.drawable.share_normal);
        ListItems.clear();
        
        mUserStateLinearLayout.setVisibility(View.GONE);
        mhintsLinearLayout.setVisibility(View.GONE);
        
        listBlock = 1;
        currentListTypeString = CURRENT_TYPE_NEW;
        if(shareListView != null && mShareListAdapter != null)
        {
        	mShareListAdapter.RemoveAllItem();
        }
		Thread myThread = new Thread() {
			@Override
			public void run() {
				
			    // 定义消息
		        Message msgshowdialog = new Message();
		        msgshowdialog.what = MSG_SHOWDIALOG;
		        mHandler.sendMessage(msgshowdialog);		  
		        
		        // 构建信息
				String url = "http://www.soundshare.example:8080/SoundFunWeb/servlet/GetNewestListServlet";
				List<SoundItem> tmpitems = new ArrayList<SoundItem>();
				try
				{
					NameValuePair[] feedPair = {
			                new BasicNameValuePair("num", String.valueOf(listBlock)),
			                new BasicNameValuePair("hour", String.valueOf(8)) // 最近8小时上传的
			        };
					Type typetemType = new TypeToken<List<SoundItem>>(){}.getType(); // 类型转化信息
					tmpitems = (List<SoundItem>) NetUtil.NetObjectTransport(ShareActivity.this,url,feedPair,typetemType);
				}
				catch(Exception e)
				{				
					
				}				
				if(tmpitems.size() > 0)
				{
					ListItems = tmpitems;
					// 构建并发送消息
					Message msg_finish = new Message();
					msg_finish.what = MSG_FINISH;
					mHandler.sendMessage(msg_finish);
				}
				else
				{	
					// 构建并发送消息
					Message msg_wrong = new Message();
					msg_wrong.what = MSG_WRONG;
					mHandler.sendMessage(msg_wrong);				
				}
			}
		};
		myThread.start(); // 启动线程
	}

	/**
	 * Must run before initWidget and FlashHotList, which call ListItems.clear().
	 */
	private void initData() {
		ListItems = new ArrayList<SoundItem>();
		addTmpListItems = new ArrayList<SoundItem>();
	}

	/**
	 * Binds views and listeners and creates both handlers; it runs from onCreate on the main
	 * thread, so the no-argument Handler constructors attach to the main Looper.
	 */
	private void initWidget() {
		mNotification = (ImageView) findViewById(R.id.openshare_iv_notification); // 消息按钮
		mNotification.setOnClickListener(new BtnListener());
		
		mTitleView = (TextView) findViewById(R.id.openshare_text);
		
		changepasswordButton = (Button) findViewById(R.id.btn_share_changePassword); // 修改密码按钮
		// Each button gets its own BtnListener, which dispatches by view id.
		changepasswordButton.setOnClickListener(new BtnListener());
		
		mUserStateLinearLayout = (LinearLayout) findViewById(R.id.openshare_userstate); // 用户信息
		
		mhintsLinearLayout = (LinearLayout) findViewById(R.id.openshare_addupdate_layout); // 提醒更新信息
		mhintsProgressBar = (ProgressBar) findViewById(R.id.addupdate_pb); // 提示进度条
		mhintsTextView = (TextView) findViewById(R.id.addupdate_tv_message); // 提示信息
		
		disloginButton = (Button) findViewById(R.id.btn_share_dislogin); // 注销按钮
		disloginButton.setOnClickListener(new BtnListener());
		
		sharemysoundButton = (Button) findViewById(R.id.btn_share_myfile);
		sharemysoundButton.setOnClickListener(new BtnListener());
		
        hotlistButton = (Button)findViewById(R.id.btn_share_hotlist);
        hotlistButton.setOnClickListener(new BtnListener());
        
        newestButton = (Button)findViewById(R.id.btn_share_news);
        newestButton.setOnClickListener(new BtnListener());
        
        myshareButton = (Button)findViewById(R.id.btn_share_myshare);
        myshareButton.setOnClickListener(new BtnListener());
        
        
        shareListView = (ListView) findViewById(R.id.lv_share); // 列表绑定
        shareListView.setOnItemClickListener(new listviewItemlistener()); 
        
		// This single dialog serves the list loads, the download progress and dislogin.
		mProgressDialog = new ProgressDialog(this); // 初始化进度框
		mProgressDialog.setMessage("正在获取内容，请稍后！");
        // Messages sent from worker threads are handled here on the main thread, the only place
        // where views and adapters are changed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // A new adapter is built on every first-page load, wrapping ListItems together
                // with the download handler and the current player; the mode chooses which adapter
                // class is used.
                case MSG_FINISH:
                    mProgressDialog.dismiss();
                    // 绑定listview请求
                    if(currentListTypeString.equals(CURRENT_TYPE_MY))
                    {
                        mMyShareListAdapter = new MyShareListAdapter(ShareActivity.this, ListItems,mDownLoadFileHandler,mMediaPlayer);
                        shareListView.setAdapter(mMyShareListAdapter);
                    }
                    else
                    {
                        mShareListAdapter = new ShareListAdapter(ShareActivity.this, ListItems,mDownLoadFileHandler,mMediaPlayer);
                        shareListView.setAdapter(mShareListAdapter);
                    }
                    break;
                case MSG_WRONG:
                	mProgressDialog.dismiss();
            		Toast.makeText(ShareActivity.this, "声音列表为空，请注意联网状态哦！", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOWDIALOG:
            		mProgressDialog.setMessage("正在获取内容，请稍后！");
                    mProgressDialog.show();
                    break;
                case MSG_CANTFINDRECORD:
                	mProgressDialog.dismiss();
                    break;
                // Scroll events can post this many times, and each post starts a thread; only a
                // thread that finds mUpdatingBoolean false does any work.
                case MSG_NEEDADDITEM:
		        	// 启动线程
					Thread myThread = new Thread() {
						@Override
						public void run() {	
							
							if(!mUpdatingBoolean)
							{
								mUpdatingBoolean = true;
								// The old page list is emptied, then replaced with a new list.
								addTmpListItems.clear();
								addTmpListItems = new ArrayList<SoundItem>();
								
						        // 构建信息
								String url = "";
								List<SoundItem> tmpitems = new ArrayList<SoundItem>();
								try
								{
									// Incremented before the request, so the first extra fetch
									// after a Flash* call asks for page 2.
									listBlock++; // 页码自增
									NameValuePair[] feedPair = null; // 构建参数
									Type typetemType = new TypeToken<List<SoundItem>>(){}.getType(); // 类型转化信息
									// Each branch repeats the URL and parameters of the matching
									// Flash* method, but with the advanced page number.
									if(currentListTypeString.equals(CURRENT_TYPE_HOT)) // 更新热门声音列表
									{
										url = "http://www.soundshare.example:8080/SoundFunWeb/servlet/GetHotListServlet";
										feedPair = new NameValuePair[] {
									            new BasicNameValuePair("num", String.valueOf(listBlock))
									        };
										tmpitems = (List<SoundItem>) NetUtil.NetObjectTransport(ShareActivity.this,url,feedPair,typetemType);
									}
									else if(currentListTypeString.equals(CURRENT_TYPE_NEW)) // 更新最新声音列表
									{
										url = "http://www.soundshare.example:8080/SoundFunWeb/servlet/GetNewestListServlet";
										feedPair = new NameValuePair[] {
								                new BasicNameValuePair("num", String.valueOf(listBlock)),
								                new BasicNameValuePair("hour", String.valueOf(8)) // 最近8小时上传的
								        };
										tmpitems = (List<SoundItem>) NetUtil.NetObjectTransport(ShareActivity.this,url,feedPair,typetemType);
									}
									else if(currentListTypeString.equals(CURRENT_TYPE_MY)) // 更新我的列表
									{
										url = "http://www.soundshare.example:8080/SoundFunWeb/servlet/GetMyShareListServlet";
										feedPair = new NameValuePair[] {
								                new BasicNameValuePair("num", String.valueOf(listBlock)),
								                new BasicNameValuePair("user", userString)
								        };
										tmpitems = (List<SoundItem>) NetUtil.NetObjectTransport(ShareActivity.this,url,feedPair,typetemType);
									}
									else // 未知列表类型
									{
										url = "";
										listBlock++;
										feedPair = new NameValuePair[] {
								                new BasicNameValuePair("num", String.valueOf(listBlock)),
								                new BasicNameValuePair("user", userString)
								        };
										tmpitems = (List<SoundItem>) NetUtil.NetObjectTransport(ShareActivity.this,url,feedPair,typetemType);
									}
								}
								catch(Exception e)
								{
									// 构建并发送
									mHandler.sendEmptyMessage(MSG_FAILUPDATELISTITEM);
									return;
								}				
								// A non-empty page sends two messages that are handled in order:
								// the items are appended first, then the hint is hidden. An empty
								// page sends MSG_ENDALLLISTITEM.
								if(tmpitems.size() > 0)
								{
									// 构建并发送
									addTmpListItems = tmpitems;
									mHandler.sendEmptyMessage(MSG_FINISHUPDATELISTITEM);
									mHandler.sendEmptyMessage(MSG_DISSMISSUPDATELISTITEM);
								}
								else if(tmpitems.size() == 0)
								{	
									// 构建并发送
									mHandler.sendEmptyMessage(MSG_ENDALLLISTITEM);		
								}
							}
						}
					};
					myThread.start(); // 启动线程
                	break;
                // Appends straight into the adapter's mSoundItems and then calls
                // notifyDataSetChanged; the adapter for the current mode must already exist from
                // MSG_FINISH.
                case MSG_FINISHUPDATELISTITEM: // 完成获取列表项
                	mUpdatingBoolean = false;
                	if(currentListTypeString.equals(CURRENT_TYPE_MY))
                	{
                    	for (int i=0; i<addTmpListItems.size(); i++)
                    	{
                    		mMyShareListAdapter.mSoundItems.add(addTmpListItems.get(i));
                    	}
                        // 更新适配器
                    	mMyShareListAdapter.notifyDataSetChanged();
                	}
                	else
                	{
                    	for (int i=0; i<addTmpListItems.size(); i++)
                    	{
                    		mShareListAdapter.mSoundItems.add(addTmpListItems.get(i));
                    	}
                        // 更新适配器
                    	mShareListAdapter.notifyDataSetChanged();
                	}
                	// Emptied only after every element has been copied into the adapter.
                	addTmpListItems.clear();
                	break;
                case MSG_FAILUPDATELISTITEM: // 获取列表项失败
                	mUpdatingBoolean = false;
                	// Shows the bottom hint row if it is hidden and replaces its text; the spinner
                	// is hidden because nothing is loading.
                	if(mhintsLinearLayout.getVisibility() != View.VISIBLE)
                	{
                		mhintsLinearLayout.setVisibility(View.VISIBLE);
                	}
                	mhintsTextView.setText("获取内容失败，请保持网络畅通哦！");
                	mhintsProgressBar.setVisibility(View.GONE);
                	break;
                case MSG_HINTSUPDATELISTITEM: // 提示正在获取新列表项
                	if(mhintsLinearLayout.getVisibility() != View.VISIBLE)
                	{
                		mhintsLinearLayout.setVisibility(View.VISIBLE);
                	}
                	mhintsTextView.setText("正在获取更多内容，请稍等！");
                	mhintsProgressBar.setVisibility(View.VISIBLE);
                	break;
                case MSG_DISSMISSUPDATELISTITEM: // 关闭底部提示信息
            		mhintsLinearLayout.setVisibility(View.GONE);
                	break;
                case MSG_ENDALLLISTITEM: // 没有更多项目
                	mUpdatingBoolean = false;
                	if(mhintsLinearLayout.getVisibility() != View.VISIBLE)
                	{
                		mhintsLinearLayout.setVisibility(View.VISIBLE);
                	}
                	mhintsTextView.setText("木有更多的内容了！");
                	mhintsProgressBar.setVisibility(View.GONE);
                	break;
                // Stops and releases the player only while it is playing.
                case MSG_STOP_MUSIC: // 停止播放
        			if(mMediaPlayer != null && mMediaPlayer.isPlaying())
        			{
		                mMediaPlayer.stop();
		                mMediaPlayer.release();
        			}
                	break;
                default:
                    break;
                }
            }
        };
		// Handles download state and playback on the main thread; worker threads and
		// onReceivedProgressUpdate post to it.
		mDownLoadFileHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);			
				switch (msg.what) {
				// Any earlier player is released before a new one is created, so only one player
				// holds audio resources at a time.
				case MSG_DOWNLOADFILE_SUCCESS : // 下载成功
					if(mMediaPlayer != null)
					{
						mMediaPlayer.release(); // 释放上一个player
					}
					mMediaPlayer = new MediaPlayer();
					// When playback ends, the hot or newest list is redrawn; the try absorbs
					// errors such as a null mShareListAdapter when that list was never bound.
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							try
							{
		                		mShareListAdapter.notifyDataSetChanged();
							}
							catch(Exception e)
							{
								
							}
						
						}
						
					});
					String playPathString = "";
					// peekData returns null when no Bundle was attached, and the path then stays
					// empty.
					if(msg.peekData() != null)
					{
						playPathString = msg.peekData().getString("Path");
					}
					try {
						try {
							// The player reads from the file descriptor, which is already set as
							// its source when the stream is closed; prepare then runs
							// synchronously on the main thread.
							File file = new File(Constans.BASE_RECORD_PATH + playPathString);
							FileInputStream fis = new FileInputStream(file);
							mMediaPlayer.setDataSource(fis.getFD());
							fis.close();
							mMediaPlayer.prepare();
						} catch (IOException e) {
							e.printStackTrace();
						}  
						if(mMediaPlayer != null)
						{
			                mMediaPlayer.start();
						}
						
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}			
					break;
				// Also reached when a tapped item's name resolves outside the record directory.
				case MSG_DOWNLOADFILE_FAIL: // 下载失败
					mProgressDialog.dismiss();
					Toast.makeText(ShareActivity.this, "下载失败，请确保有SDCard以及正确的网络连接！", Toast.LENGTH_SHORT).show();
					break;
				case MSG_SHOWPROGRESSDIALOG: // 显示进度框
					if(!mProgressDialog.isShowing())
					{
						mProgressDialog.show();
					}
					break;
				case MSG_DIMISSPROGRESSDIALOG: // 关闭进度框
					if(mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
					break;
				case MSG_UPDATEPROGRESSDIALOG:
					if(mProgressDialog.isShowing())
					{
						Bundle mBundle = msg.getData();
						if(mBundle != null)
						{
							// Integer division by 1024 rounds down: 153600 of 512000 bytes shows
							// as "150KB//500KB".
							mProgressDialog.setMessage("正在下载：" + mBundle.getInt("totalDownloaded")/1024 + "KB//" + mBundle.getInt("fileSize")/1024 +"KB");
						}
					}
					break;
				default:
					break;
				}
				
			}
		};
        // Two triggers request another page, and both need at least 20 rows, so a first page
        // shorter than 20 never pages. With 20 rows, the onScroll trigger fires when row 15 is the
        // last one visible.
        shareListView.setOnScrollListener(new AbsListView.OnScrollListener() { // 设置新列表请求
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
						&& view.getLastVisiblePosition()==view.getCount()-1 && view.getCount() >= 20)
					mHandler.sendEmptyMessage(MSG_NEEDADDITEM);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// onScroll fires repeatedly while the position stays at count-5, so several
				// messages may be sent; mUpdatingBoolean limits the work to one fetch at a time.
				if(view.getLastVisiblePosition() == view.getCount()-5 && view.getCount() >= 20) // 设置列表显示5项剩余时加载
				{
					mHandler.sendEmptyMessage(MSG_NEEDADDITEM);
				}
			}
		});
        // Must follow the lookup of mNotification, whose icon it sets.
        initNotification(this);
	}
	
	/**
	 * The child activity's result code decides what happens, whatever request code was used:
	 * RESULT_CODE_MYLIST reloads the user's list, and RESULT_CODE_SHAREFILE opens
	 * ShareMyFileActivity without the "SelfCrcStrings" extra that the button path adds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on the result code, not the request code.
		switch (resultCode)
        {
		    case RESULT_CODE_MYLIST:
		    	FlashMyShareList();
		    	break;
		    case RESULT_CODE_SHAREFILE:
		    	Intent sharemyfileIntent = new Intent();
				sharemyfileIntent.setClass(ShareActivity.this, ShareMyFileActivity.class);
				startActivity(sharemyfileIntent);
		    	break;
        }
    }
	/**
	 * The order matters: initData creates the lists, initWidget creates the handlers and dialog,
	 * and only then can FlashHotList run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_openshare_acitvity);
		
		initData();

		initWidget();

		FlashHotList();
		
		// Registers this activity in SoundActivity.activityList, the list held by SoundActivity.
		SoundActivity.activityList.add(this);
	}

	/**
	 * Back is consumed by returning true and shows the quit dialog instead of closing the
	 * activity; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			QuitApp();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Stops and frees the player when the activity leaves the foreground and nulls it, so the next
	 * playback creates a new one; stop can throw IllegalStateException, which the catch absorbs.
	 */
	protected void onPause()
	{
		super.onPause();
        MobclickAgent.onPause(this);
		try
		{
			if(mMediaPlayer != null)
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}
		catch(Exception e)
		{
			System.out.println("Mediaplayer错误");
		}
	}
	
	/**
	 * Called by DownloadFileTool on the download thread; it forwards the byte counts as a message
	 * so the dialog is updated on the main thread.
	 */
	@Override
	public void onReceivedProgressUpdate(int totalDownloaded, int fileSize) {
        Message DownLoadMessage = new Message();
        DownLoadMessage.what = MSG_UPDATEPROGRESSDIALOG;
        Bundle downLoadBundle = new Bundle();
        downLoadBundle.putInt("totalDownloaded", totalDownloaded);
        downLoadBundle.putInt("fileSize", fileSize);
        DownLoadMessage.setData(downLoadBundle);
        mDownLoadFileHandler.sendMessage(DownLoadMessage);
	}
	
	protected void onResume()
	{
		super.onResume();
        MobclickAgent.onResume(this);
	}

	/**
	 * Asks for confirmation; on "确定" it calls SoundActivity.killall and replaces
	 * MainActivity.mRequestCache with a new RequestCache. The cancel button does nothing beyond
	 * closing the dialog.
	 */
	public void QuitApp() {
		// 退出前友情提示对话框
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("提示");
		ad.setMessage("确定退出？");
		// 设置图标
		ad.setIcon(R.drawable.ic_launcher);
		// 添加按钮
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					SoundActivity.killall();
		        	MainActivity.mRequestCache = new RequestCache();
				} catch (Exception e) {
				}
			}
		});
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ad.show(); // 显示对话框
	}
	/*
	 * 监听按钮
	 */
	class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on the id of the clicked view, so a single listener class serves every
			// button.
			switch (v.getId()) {
			case R.id.openshare_iv_notification:
				// Marks the notice as read before showing it, so the icon turns grey and stays
				// grey until initNotification finds a new notice time.
				SharedPreferences mSharedPreferences = getSharedPreferences("SoundFun", MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("NotificationReaded", true);
				editor.commit();
				mNotification.setBackgroundResource(R.drawable.notification_g);
				NotificationDialog mNotificationDialog = new NotificationDialog(ShareActivity.this,SoundActivity.getNotificationUrl(ShareActivity.this));
				mNotificationDialog.show();
				break; 
			case R.id.btn_share_hotlist: // 列表事件
				FlashHotList();
				break;	
			case R.id.btn_share_news: // 最新
				FlashNewsList();
				break;		
			case R.id.btn_share_myshare: // 我的
				FlashMyShareList();
				break;
			case R.id.btn_share_myfile: // 录音分享事件
		        Boolean mLoginBoolean = CheckLoginState(ShareActivity.this);		
				if(mLoginBoolean) // 用户已经登录
				{
					Intent sharemyfileIntent = new Intent();
					sharemyfileIntent.setClass(ShareActivity.this, ShareMyFileActivity.class);
					Bundle mCrcBundle = new Bundle();
					// Collects the CRC of each item in the user's list; the list stays empty if
					// that adapter was never built.
					ArrayList<String> mCrcStrings = new ArrayList<String>();
			        if(mMyShareListAdapter != null)
			        {
			        	for(int i=0;i<mMyShareListAdapter.getCount();i++)
			        	{
			        		mCrcStrings.add(mMyShareListAdapter.getItem(i).getSoundFileCRC());
			        	}
			        }
					mCrcBundle.putStringArrayList("SelfCrcStrings", mCrcStrings);
					sharemyfileIntent.putExtras(mCrcBundle);
					startActivity(sharemyfileIntent);
				}
				else
				{
					// Unlike FlashMyShareList, no "RequestType" extra is sent here.
					Intent mlogIntent = new Intent();
			    	mlogIntent.setClass(ShareActivity.this, LoginActivity.class);
			        startActivityForResult(mlogIntent, REQUEST_GET_LOGINSTATE);
				}
				break;
			case R.id.btn_share_changePassword: // 修改密码事件
				Intent changePasswordIntent = new Intent();
				changePasswordIntent.setClass(ShareActivity.this, ChangePasswordActivity.class);
				startActivity(changePasswordIntent);
				break;
			case R.id.btn_share_dislogin: // 注销登录事件
				dislogin();
				break;		
			default:
				break;
			}
		}		
	}

	/**
	 * Handles a tap on a list row by revealing the row's listen button and then fetching and
	 * playing that row's file.
	 */
	class listviewItemlistener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
		
			final SoundItem mSoundItem; // 选中的声音项
			
			// The mode chooses the adapter and the listen button's id, since the two row layouts
			// differ.
			if(currentListTypeString.equals(CURRENT_TYPE_HOT)||currentListTypeString.equals(CURRENT_TYPE_NEW))
			{
				Button mButton = (Button) view.findViewById(R.id.shareitem_btnListen); // 试听按钮
				mButton.setVisibility(Button.VISIBLE); // 可见
				mSoundItem = mShareListAdapter.getItem(position);
			}
			else if(currentListTypeString.equals(CURRENT_TYPE_MY))
			{
				Button mButton = (Button) view.findViewById(R.id.mysharefile_btnListen); // 试听按钮
				mButton.setVisibility(Button.VISIBLE); // 可见
				mSoundItem = mMyShareListAdapter.getItem(position);
			}
			else
			{
				mSoundItem = null;
			}
			// Rejects stored names whose canonical path falls outside the record directory, such
			// as "../a.amr", and reports them as a download failure.
			if(mSoundItem != null && !isInRecordPath(mSoundItem.getSoundNameStoreString()))
			{
				Message msg_wrong = new Message();
				msg_wrong.what = MSG_DOWNLOADFILE_FAIL;
				mDownLoadFileHandler.sendMessage(msg_wrong);
				return;
			}
			// Frees any current player before a new download begins.
			if(mMediaPlayer != null)
			{
				mMediaPlayer.release(); // 释放上一个player
				mMediaPlayer = null;
			}
			try 
			{
				// 将指定声音消息交互给下载任务
				File mFile = new File(Constans.BASE_RECORD_PATH + mSoundItem.getSoundNameStoreString());
				// The progress dialog is shown only when the file is not yet on disk.
				if(!mFile.exists())
				{
			        // 显示进度框
			        Message showproMessage = new Message();
			        showproMessage.what = MSG_SHOWPROGRESSDIALOG;
			        mDownLoadFileHandler.sendMessage(showproMessage);	
				}	
				// 开启下载线程
		        Thread mDownLoadFileThread = new Thread() {
		            @Override
		            public void run() {
		            	File mFile = new File(Constans.BASE_RECORD_PATH);
		                if (!mFile.exists()) 
		                	mFile.mkdirs();               	
		                DownloadFileTool mDownloadFileTool = new DownloadFileTool();
		        		URL mdownloadUrl = null;
		        		try {
	        				// The name is URL-encoded as UTF-8; URLEncoder turns spaces into "+".
	        				// If URL creation fails, mdownloadUrl stays null and is passed on.
	        				mdownloadUrl = new URL("http://www.soundshare.example:8080/SoundFunWeb/files/" + URLEncoder.encode(mSoundItem.getSoundNameStoreString(),"UTF-8"));
	        				System.out.println("http://www.soundshare.example:8080/SoundFunWeb/files/" + URLEncoder.encode(mSoundItem.getSoundNameStoreString(),"UTF-8"));
	        			} catch (MalformedURLException e1) {
	        				e1.printStackTrace();
	        			} catch (UnsupportedEncodingException e1) {
	        				e1.printStackTrace();
	        			}
		                mDownloadFileTool.downloadProgressListener = ShareActivity.this;
		                // By the case labels, 0 means downloaded, 1 already present and 2 failed.
		                // Case 1 sends no dismiss, because the dialog is shown only when the file
		                // was missing.
		                int returnCode = mDownloadFileTool.downloadFile(mdownloadUrl, Constans.BASE_RECORD_PATH, mSoundItem.getSoundNameStoreString(), ShareActivity.this);
		    			switch (returnCode)
		    			{
		    				case 0:
		    			        // 准备下载消息
		    			        Message msg_dissmissdialog = new Message();
		    			        msg_dissmissdialog.what = MSG_DIMISSPROGRESSDIALOG;
		    			        mDownLoadFileHandler.sendMessage(msg_dissmissdialog);
		    			        
		    					// 构建并发送消息
		    					Message msg_success = new Message();
		    					msg_success.what = MSG_DOWNLOADFILE_SUCCESS;
		    					Bundle mBundle = new Bundle();
		    					mBundle.putString("Path", mSoundItem.getSoundNameStoreString());
		    					msg_success.setData(mBundle);
		    					mDownLoadFileHandler.sendMessage(msg_success);
		    					
		    					Message msg_dowloadstate = new Message();
		    					msg_dowloadstate.what = MSG_DOWNLOADSTATE;
		    					mDownLoadFileHandler.sendMessage(msg_dowloadstate);
		    					break;
		    				case 1: // 文件已经存在
		    					Message msg_exist = new Message();
		    					msg_exist.what = MSG_DOWNLOADFILE_SUCCESS;
		    					Bundle existBundle = new Bundle();
		    					existBundle.putString("Path", mSoundItem.getSoundNameStoreString());
		    					msg_exist.setData(existBundle);
		    					mDownLoadFileHandler.sendMessage(msg_exist);
		    					break;
		    				case 2: // 下载失败
		    					Message msg_wrong = new Message();
		    					msg_wrong.what = MSG_DOWNLOADFILE_FAIL;
		    					mDownLoadFileHandler.sendMessage(msg_wrong);
		    					break;
		    			}
		            }
		        };
				mDownLoadFileThread.start();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Canonical paths resolve ".." and links, and the base gets a trailing separator so that a
	 * sibling directory does not pass as a prefix. With base /x/rec, "../a" becomes /x/a and
	 * fails, and /x/rec2/a also fails against "/x/rec/". An IOException counts as outside.
	 */
	private static boolean isInRecordPath(String name)
	{
		try
		{
			String base = new File(Constans.BASE_RECORD_PATH).getCanonicalPath();
			String target = new File(Constans.BASE_RECORD_PATH + name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	/**
	 * Sets the icon from the saved read flag, then a thread fetches the latest notice time; when
	 * it differs from the stored one, the thread marks the notice unread. The icon itself changes
	 * only on a later call.
	 */
	private void initNotification(Context mContext)
	{
		boolean bNotificationRead = mContext.getSharedPreferences("SoundFun",MODE_PRIVATE).getBoolean("NotificationReaded", false);
		if(bNotificationRead)
		{
			mNotification.setBackgroundResource(R.drawable.notification_g);
		}
		else
		{
			mNotification.setBackgroundResource(R.drawable.notification);
		}
		/*
		 * 利用线程从服务器获取最新通知时间，若与本地保存的时间不同，则标记有新消息
		 */
		 // 启动线程
		new Thread(new Runnable(){

			@Override
			public void run() {
				 String mLastNotificationtime = "";
		         try
		         {
		         	// The shared cache is keyed by URL, and a hit skips the network call.
		         	String mCache = MainActivity.mRequestCache.get(SoundActivity.getNotificationLastTimeUrl(ShareActivity.this));
		         	if (mCache == null)
		         	{
			         	HttpGet mHttpGet=new HttpGet(SoundActivity.getNotificationLastTimeUrl(ShareActivity.this));
			             HttpResponse mHttpResponse = new DefaultHttpClient().execute(mHttpGet);  
			             // Only a 200 response body is used and stored in the cache.
			             if(mHttpResponse.getStatusLine().getStatusCode() == 200)
			             {
			            	 // 获取响应内容   
						     mLastNotificationtime = EntityUtils.toString(mHttpResponse.getEntity());
						     //PutInCache
		                     MainActivity.mRequestCache.put(SoundActivity.getNotificationLastTimeUrl(ShareActivity.this), mLastNotificationtime);
						 }
		         	}
		         	else
		         	{
			    		mLastNotificationtime = mCache;
		         	}
			         // A null or empty time is ignored, so a failed fetch never resets the read
			         // flag.
			         if(mLastNotificationtime != null && !mLastNotificationtime.equals("")) // 确保获取的是有效值
			         {
			        	 SharedPreferences mSharedPreferences = getSharedPreferences("SoundFun", MODE_PRIVATE);
			        	 if(!mSharedPreferences.getString("NotificationTime", "").equals(mLastNotificationtime)) //通知时间已经更改
			        	 {
						     SharedPreferences.Editor mEditor = mSharedPreferences.edit();
						     mEditor.putBoolean("NotificationReaded", false);
						     mEditor.putString("NotificationTime", mLastNotificationtime);
						     mEditor.commit(); //添加到SharedPreferences中
			        	 }
			         }
		         }
		         catch (ClientProtocolException e)
		         {
		             e.printStackTrace();
		         }
		         catch (IOException e)
		         {
		             e.printStackTrace();
		         } 
			}
			}).start();
	}
}
