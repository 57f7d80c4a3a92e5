/*
 * Runs the main four-tab screen: one tab hosts ShareActivity and three host SoundActivity.
 * onCreate loads the animations, builds the intents, builds the tabs from those intents and binds
 * the bottom buttons, and only then applies any "jumptype" extra, since that step needs both the
 * tab host and the buttons. Clicks on the four channel views go through onClick, which restyles
 * the buttons, slides the old and new tab views and records mCurTabId. The static mTabHost and
 * mHandler let other classes switch tabs or hide and show the ad strip.
 */
package prisara.soundfun;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.adview.AdViewInterface;
import com.adview.AdViewLayout;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import prisara.soundfun.openshare.ShareActivity;
import prisara.soundfun.sound.SoundActivity;

import java.io.File;

public class MainActivity extends TabActivity implements OnClickListener, AdViewInterface {

	/**
	 * Static so setCurrentTabByTag works without an instance; null until setupIntent runs.
	 */
	public static TabHost mTabHost;
	public static final String TAB_TAG_ANIMAL = "animal";
	public static final String TAB_TAG_WEAPON = "weapon";
	public static final String TAB_TAG_ODD = "";
	public static final String TAB_TAG_OPENSHARE = "openshare";

	Intent mAnimalIntent;
	Intent mWeaponIntent;
	Intent mOddIntent;
	Intent mOpenShareIntent;

	ImageView mBut1;
	ImageView mBut2;
	ImageView mBut3;
	ImageView mBut4;

	TextView mCateText1;
	TextView mCateText2;
	TextView mCateText3;
	TextView mCateText4;

	public static RequestCache mRequestCache = new RequestCache();

	/**
	 * Starts at the openshare channel because the first tab added in setupIntent is shown by
	 * default; onClick and JumpCheck keep it matched to the visible tab.
	 */
	int mCurTabId = R.id.channel_openshare;

	static final int COLOR1 = Color.parseColor("#CCCCCC"); // 未选中的标签文字
	static final int COLOR2 = Color.parseColor("#FF8C00"); // 选中的标签文字

	/**
	 * 切换动画
	 */
	private Animation left_in;
	private Animation left_out;
	private Animation right_in;
	private Animation right_out;
	
	 /**
	  * Static hook for other classes: message 0 hides the ad layout, 1 shows it, and any other
	  * value is ignored.
	  */
	 public static Handler mHandler;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabhost_main);

		prepareAnim();
		prepareIntent();
		// Needs the intents from prepareIntent, since each tab's content is its intent.
		setupIntent();
		prepareView();
		firstRunShortcut();

		SoundActivity.activityList.add(this);

		// Runs last because it uses mTabHost and the button and text views set up above.
		JumpCheck();
		
		
		//友盟统计，友盟更新。
        MobclickAgent.onError(this);
        // Automatic update checks run only on Wi-Fi; the manual check in the menu lifts this
        // limit.
        UmengUpdateAgent.setUpdateOnlyWifi(true);		
        UmengUpdateAgent.update(this);
        
		// The ad view is added only when the layout provides an adLayout container; this static
		// field is also what mHandler toggles.
		adlayout = (LinearLayout) findViewById(R.id.adLayout);
		if (adlayout != null ) {
			
			// 1、 创建layout参数对象
			LinearLayout.LayoutParams adViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 2、 创建广告视图
			AdViewLayout adViewLayout = new AdViewLayout(this,
					"");

			// 3、 设置监听接口
			adViewLayout.setAdViewInterface(this);

			// 4、 添加到LinearLayout中
			adlayout.addView(adViewLayout, adViewLayoutParams);

			// 5、 最后调用刷新广告接口
			adlayout.invalidate();
		}
        
    }

	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		 // Item ids 0 to 4 match the cases in onOptionsItemSelected: share, clear cache, feedback,
		 // update check and about.
		 menu.add(0,0,0,"");
		 menu.add(0,1,0,"");
		 menu.add(0,2,0,"给开发者意见");
		 menu.add(0,3,0,"");
		 menu.add(0,4,0,"");
		 return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 super.onOptionsItemSelected(item);
		 switch(item.getItemId()) 
		 {
		 case 0:
		     /* 分享功能 */
		     Intent intent=new Intent(Intent.ACTION_SEND);
		     intent.setType("text/plain");
		     intent.putExtra(Intent.EXTRA_SUBJECT, "有好东西与您分享哦！");
		     intent.putExtra(Intent.EXTRA_TEXT, "我在玩一个很好玩的手机声音软件，它叫声音逗乐秀，赶紧百度搜索声音逗乐秀，一起玩吧！");   
		    
		     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(Intent.createChooser(intent, ""));
			 break;
		 
		 
		 case 1:
			 /* 清除缓存 */
			 File deleteFile=new File(Constans.BASE_RECORD_PATH);
			 // Removes the whole record folder, not just its contents, with no confirmation.
			 delete(deleteFile);
			
			 break;
			 
		 case 2:
			 /* 给应用意见 */
			UMFeedbackService.openUmengFeedbackSDK(this);
			 break;
			 
		 case 3:
			 /* 检查应用更新 */
			 UmengUpdateAgent.setUpdateOnlyWifi(false);
			 // Allows this check over any network, not only Wi-Fi.
			 UmengUpdateAgent.update(this);
			 Toast.makeText(this, "更新检测已经发出，若有更新会通知您进行更新！", Toast.LENGTH_SHORT).show();
			 break;
			 
		 case 4:
			 /* 关于 */
			 AboutDialog mAboutDialog=new AboutDialog(MainActivity.this);
			 mAboutDialog.show();
			 break;
		 }
		
		 return true;
	 }
	 
	 

	/**
	 * Deletes depth-first: a file directly, a directory only after all its children. A path that
	 * does not exist is neither, so nothing happens; the results of delete are ignored, so
	 * failures are silent.
	 */
	public static void delete(File file) {  
	       if (file.isFile()) {  
	           file.delete();  
	           return;
	       }  

	       if(file.isDirectory()){  
	           File[] childFiles = file.listFiles();  
	           if (childFiles == null || childFiles.length == 0) {  
	               file.delete();  
	               return;  
	           }  
	          
	           for (int i = 0; i < childFiles.length; i++) {  
	               delete(childFiles[i]);  
	           }  
	           file.delete();  
	       }  
	}  
	 
	 
	/**
	 * Reads the "jumptype" extra from the launching intent; on a known value it selects that tab,
	 * highlights its icon and label, and updates mCurTabId so the next onClick compares against
	 * the right tab.
	 */
	private void JumpCheck() {
		Intent jumpBackClickIntent = getIntent();
		if (jumpBackClickIntent != null) {
			Bundle mBundle = jumpBackClickIntent.getExtras();
			if (mBundle != null) {
				String jumptypeString = mBundle.getString("jumptype");
				if (jumptypeString.equals(TAB_TAG_ODD)) {
					mTabHost.setCurrentTabByTag(TAB_TAG_ODD);
					mBut4.setImageResource(R.drawable.icon_odd_c);
					mCateText4.setTextColor(COLOR2);
					mCurTabId = R.id.channel_odd;
				} else if (jumptypeString.equals(TAB_TAG_WEAPON)) {
					mTabHost.setCurrentTabByTag(TAB_TAG_WEAPON);
					mBut2.setImageResource(R.drawable.icon_weapon_c);
					mCateText2.setTextColor(COLOR2);
					mCurTabId = R.id.channel_weapon;
				} else if (jumptypeString.equals(TAB_TAG_ANIMAL)) {
					mTabHost.setCurrentTabByTag(TAB_TAG_ANIMAL);
					mBut3.setImageResource(R.drawable.icon_animal_c);
					mCateText3.setTextColor(COLOR2);
					mCurTabId = R.id.channel_animal;
				} else if (jumptypeString.equals("share")) {
					mTabHost.setCurrentTabByTag(TAB_TAG_OPENSHARE);
					mBut1.setImageResource(R.drawable.icon_openshare_c);
					mCateText1.setTextColor(COLOR2);
				}
			}
		}

	}

	private void prepareAnim() {

		/* TabHost 页面切换效果 */
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}

	private void prepareView() {

		/* Tab切换按钮事件功能 */
		mBut1 = (ImageView) findViewById(R.id.tabhost_iv_openshare);
		mBut2 = (ImageView) findViewById(R.id.tabhost_iv_weapon);
		mBut3 = (ImageView) findViewById(R.id.tabhost_iv_animal);
		mBut4 = (ImageView) findViewById(R.id.tabhost_iv_odd);
		findViewById(R.id.channel_odd).setOnClickListener(this);
		findViewById(R.id.channel_weapon).setOnClickListener(this);
		findViewById(R.id.channel_animal).setOnClickListener(this);
		findViewById(R.id.channel_openshare).setOnClickListener(this);

		BadgeView mBadgeView = new BadgeView(this,
				findViewById(R.id.channel_openshare));
		mBadgeView.setText("Hot!");
		mBadgeView.show();

		mCateText1 = (TextView) findViewById(R.id.tabhost_tv_openshare);
		mCateText2 = (TextView) findViewById(R.id.tabhost_tv_weapon);
		mCateText3 = (TextView) findViewById(R.id.tabhost_tv_animal);
		mCateText4 = (TextView) findViewById(R.id.tabhost_tv_odd);

		mCateText1.setTextColor(COLOR1);
		mCateText2.setTextColor(COLOR1);
		mCateText3.setTextColor(COLOR1);
		mCateText4.setTextColor(COLOR1);

		// Created on the UI thread during onCreate, so its messages run there and may change
		// adlayout's visibility.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if(adlayout!=null)
						adlayout.setVisibility(View.GONE);
					break;
				case 1:
					if(adlayout!=null)
						adlayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};
		
		
	}
	
	/**
	 * The three sound tabs share SoundActivity and differ only in the SoundType extra; the share
	 * tab needs no extra.
	 */
	private void prepareIntent() {

		mOddIntent = new Intent(this, SoundActivity.class);
		mOddIntent.putExtra("SoundType", "OddSound");

		mWeaponIntent = new Intent(this, SoundActivity.class);
		mWeaponIntent.putExtra("SoundType", "WeaponSound");

		mAnimalIntent = new Intent(this, SoundActivity.class);
		mAnimalIntent.putExtra("SoundType", "AnimalSound");

		mOpenShareIntent = new Intent(this, ShareActivity.class);
		
	}

	
	/**
	 * 重写系统公开分享页面实现按“返回键”返回到外部分享页面
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press is consumed and turned into a click on the openshare channel; when
		// that tab is already current, onClick does nothing, so Back does not leave the screen
		// here. Key repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			findViewById(R.id.channel_openshare).performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	/**
	 * The order here fixes the tab indices: openshare 0, weapon 1, animal 2, odd 3; the first tab
	 * added becomes current.
	 */
	private void setupIntent() {
		mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec(TAB_TAG_OPENSHARE,
				R.string.category_openshare, R.drawable.icon_openshare_n,
				mOpenShareIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_WEAPON,
				R.string.category_weapon, R.drawable.icon_weapon_n,
				mWeaponIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_ANIMAL,
				R.string.category_animal, R.drawable.icon_animal_n,
				mAnimalIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_ODD,
				R.string.category_odd, R.drawable.icon_odd_n,
				mOddIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, final Intent content) {
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources()
						.getDrawable(resIcon)).setContent(content);
	}

	/**
	 * Switches only the tab: the button highlights and mCurTabId stay as they were, and onClick
	 * keeps comparing against the old mCurTabId.
	 */
	public static void setCurrentTabByTag(String tag) {
		mTabHost.setCurrentTabByTag(tag);
	}

	@Override
	public void onClick(final View v) {
		// A click on the current channel is ignored, so nothing is reset or animated again.
		if (mCurTabId != v.getId()) {
			mBut1.setImageResource(R.drawable.icon_openshare_n);
			mBut2.setImageResource(R.drawable.icon_weapon_n);
			mBut3.setImageResource(R.drawable.icon_animal_n);
			mBut4.setImageResource(R.drawable.icon_odd_n);

			mCateText1.setTextColor(COLOR1);
			mCateText2.setTextColor(COLOR1);
			mCateText3.setTextColor(COLOR1);
			mCateText4.setTextColor(COLOR1);

			boolean toLeft;
			final int checkedId = v.getId();

			// Direction comes from comparing generated resource id values, not screen positions;
			// e.g. with mCurTabId 0x7f050001 and a clicked id of 0x7f050003, toLeft is true, so
			// left_out plays and then left_in.
			if (mCurTabId < checkedId)
				toLeft = true;
			else
				toLeft = false;

			// The outgoing view is animated before the switch, because after it getCurrentView
			// returns the new tab's view.
			if (toLeft)
				mTabHost.getCurrentView().startAnimation(left_out);
			else
				mTabHost.getCurrentView().startAnimation(right_out);

			switch (checkedId) {
			case R.id.channel_openshare:
				mTabHost.setCurrentTabByTag(TAB_TAG_OPENSHARE);
				mBut1.setImageResource(R.drawable.icon_openshare_c);
				mCateText1.setTextColor(COLOR2);
				break;
			case R.id.channel_weapon:
				mTabHost.setCurrentTabByTag(TAB_TAG_WEAPON);
				mBut2.setImageResource(R.drawable.icon_weapon_c);
				mCateText2.setTextColor(COLOR2);
				break;
			case R.id.channel_animal:
				mTabHost.setCurrentTabByTag(TAB_TAG_ANIMAL);
				mBut3.setImageResource(R.drawable.icon_animal_c);
				mCateText3.setTextColor(COLOR2);
				break;
			case R.id.channel_odd:
				mTabHost.setCurrentTabByTag(TAB_TAG_ODD);
				mBut4.setImageResource(R.drawable.icon_odd_c);
				mCateText4.setTextColor(COLOR2);
				break;
			}

			if (toLeft)
				mTabHost.getCurrentView().startAnimation(left_in);
			else
				mTabHost.getCurrentView().startAnimation(right_in);

			mCurTabId = checkedId;
		}
	}

	/**
	 * The flag is written as false before the broadcast, so the shortcut request goes out only on
	 * the first run until app data is cleared; "duplicate" false asks the launcher not to add a
	 * second copy.
	 */
	public void firstRunShortcut() {
		SharedPreferences Sp = getSharedPreferences(
				"soundfunprefs", Context.MODE_PRIVATE);
		// A missing key reads as true, which marks the first run.
		Boolean firstrun = Sp.getBoolean("funsoundfirstrun", true);
		if (firstrun) {
			SharedPreferences.Editor edit = Sp.edit();
			edit.putBoolean("funsoundfirstrun", false);
			edit.commit();
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent
					.putExtra(
							Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource.fromContext(this,
									R.drawable.ic_launcher));
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
					getApplicationContext(), MainActivity.class));
			sendBroadcast(shortcutIntent);
		}
	}

	/**
	 * 当获取到广告信息但开始播放时触发 
	 */
	
	private static LinearLayout adlayout=null; 
	@Override
	public void onDisplayAd() {
		
	}

	/**
	 * 当用户点击广告时触发 
	 */
	@Override
	public void onClickAd() {
		
	}

}
