/*
 * Builds an Android list adapter over a fixed catalogue of sound clips picked by a type code. The
 * constructor stores the type and calls initData, which fills resItems from one of three
 * hard-coded lists. getView turns each entry into a numbered row whose settings and stop buttons
 * each get a BtnListener bound to that row and item. The settings button opens a QuickActionWindow
 * with four items. Three copy the clip's raw resource to external storage and hand the copy to
 * RingtoneOper as ringtone, alarm or notification sound; the fourth opens the system sound
 * settings. The constructor's context must be an Activity, since the popup code casts it to one.
 */
package prisara.soundfun.sound;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import prisara.soundfun.R;
import prisara.soundfun.openshare.QuickActionWindow;

import java.util.ArrayList;
import java.util.List;

public class BaseSoundAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Cleared and refilled by the init methods. getCount, getItem and getView all index into it,
	 * so its order sets the row numbers shown to the user.
	 */
	public List<BaseSoundItem> resItems;
	private Context parentContext;
	/**
	 * Holds the popup built by the most recent settings click; each new click replaces it.
	 */
	private QuickActionWindow window;
	/**
	 * Chooses which catalogue initData loads. A value other than TYPE_ODD, TYPE_WEAPON or
	 * TYPE_ANIMAL loads nothing, so getCount returns 0.
	 */
	private int mType;
	
	public static final int TYPE_ODD = 1;//恶作剧
	public static final int TYPE_WEAPON = 2;//武器
	public static final int TYPE_ANIMAL = 3;//动物
	/**
	 * Evaluated once per adapter when the instance is created, as a "ringtones" directory under
	 * the external storage root. Every copied clip is written here under its Chinese name.
	 */
	private final String RINGTONEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ringtones";
	/**
	 * initData runs inside the constructor, so the list is already filled by the time the adapter
	 * is attached to a view.
	 */
	public BaseSoundAdapter(Context context,int type){
		layoutInflater = LayoutInflater.from(context);
		resItems = new ArrayList<BaseSoundAdapter.BaseSoundItem>();
		this.parentContext = context;	
		this.mType = type;
		this.initData();
		
	}
	/**
	 * Pairs a raw resource id with two display names. The Chinese name serves as the row label,
	 * the copied file's base name and the title passed to setVoice.
	 */
	class BaseSoundItem{
		private int SoundResId;
		private String SoundNameCH,SoundNameEN;
		/**
		 * @return the soundResId
		 */
		public int getSoundResId() {
			return SoundResId;
		}
		/**
		 * @param soundResId the soundResId to set
		 */
		public void setSoundResId(int soundResId) {
			SoundResId = soundResId;
		}
		/**
		 * @return the soundNameCH
		 */
		public String getSoundNameCH() {
			return SoundNameCH;
		}
		/**
		 * @param soundNameCH the soundNameCH to set
		 */
		public void setSoundNameCH(String soundNameCH) {
			SoundNameCH = soundNameCH;
		}
		/**
		 * @return the soundNameEN
		 */
		public String getSoundNameEN() {
			return SoundNameEN;
		}
		/**
		 * @param soundNameEN the soundNameEN to set
		 */
		public void setSoundNameEN(String soundNameEN) {
			SoundNameEN = soundNameEN;
		}
		/**
		 * The English name comes before the Chinese one in the argument order, as in (R.raw.a1,
		 * "bear", "大灰熊").
		 */
		public BaseSoundItem(int soundResId,String soundNameEN,String soundNameCH){
			SoundResId = soundResId;
			SoundNameCH = soundNameCH;
			SoundNameEN = soundNameEN;
		}
	}

	/**
	 * Dispatches on mType. TYPE_ANIMAL falls into default, which only breaks, so the animal list
	 * ends up loaded all the same.
	 */
	private void initData(){
		switch (mType) {
		case TYPE_ODD:
			initOdd();
			break;
		case TYPE_WEAPON:
			initWeap();
			break;
		case TYPE_ANIMAL:
			initAnimal();
		default:
			break;
		}
	}

	/**
	 * Clearing first means a repeated call rebuilds the list instead of appending a second copy.
	 * Rows follow insertion order, not resource numbering, so a55 is shown as row 1.
	 */
	private void initAnimal(){
		resItems.clear();
		resItems.add(new BaseSoundItem(R.raw.a55_senlinmoshou,"senlinmoshou","森林魔兽"));
		resItems.add(new BaseSoundItem(R.raw.a1,"bear","大灰熊"));
		resItems.add(new BaseSoundItem(R.raw.a2,"bee","蜜蜂群"));
		resItems.add(new BaseSoundItem(R.raw.a3,"bird1","森林鸟"));
		resItems.add(new BaseSoundItem(R.raw.a5,"cow2","大水牛"));
		resItems.add(new BaseSoundItem(R.raw.a6,"cow3","大牦牛"));
		resItems.add(new BaseSoundItem(R.raw.a7,"cat","雌猫"));
		resItems.add(new BaseSoundItem(R.raw.a8,"chicken","小鸡"));
		resItems.add(new BaseSoundItem(R.raw.a9,"monkey","小猴子"));
		resItems.add(new BaseSoundItem(R.raw.a10,"cow4","野牛"));
		resItems.add(new BaseSoundItem(R.raw.a11,"Cricket\u00a0","蟋蟀"));
		resItems.add(new BaseSoundItem(R.raw.a12,"crow","乌鸦"));
		resItems.add(new BaseSoundItem(R.raw.a13,"dinosaur","恐龙"));
		resItems.add(new BaseSoundItem(R.raw.a14,"dog","藏獒"));
		resItems.add(new BaseSoundItem(R.raw.a15,"donkey","驴"));
		resItems.add(new BaseSoundItem(R.raw.a16,"duck","鸭子"));
		resItems.add(new BaseSoundItem(R.raw.a17,"eagle","老鹰"));
		resItems.add(new BaseSoundItem(R.raw.a18,"elephant","大象"));
		resItems.add(new BaseSoundItem(R.raw.a19,"flamingo\u00a0","火烈鸟"));
		resItems.add(new BaseSoundItem(R.raw.a20,"frog","青蛙"));
		resItems.add(new BaseSoundItem(R.raw.a21,"sheep","绵羊"));
		resItems.add(new BaseSoundItem(R.raw.a22,"goose","鹅"));
		resItems.add(new BaseSoundItem(R.raw.a23,"hen","母鸡"));
		resItems.add(new BaseSoundItem(R.raw.a24,"cat","小猫咪"));
		resItems.add(new BaseSoundItem(R.raw.a25,"koala","考拉"));
		resItems.add(new BaseSoundItem(R.raw.a26,"line","狮子"));
		resItems.add(new BaseSoundItem(R.raw.a27,"monkey","猴子"));
		resItems.add(new BaseSoundItem(R.raw.a28,"mosquito","蚊子"));
		resItems.add(new BaseSoundItem(R.raw.a29,"mouse","老鼠"));
		resItems.add(new BaseSoundItem(R.raw.a30,"owl","猫头鹰"));
		resItems.add(new BaseSoundItem(R.raw.a31,"panda","熊猫"));
		resItems.add(new BaseSoundItem(R.raw.a32,"pig","家猪"));
		resItems.add(new BaseSoundItem(R.raw.a33,"dog","小狗"));
		resItems.add(new BaseSoundItem(R.raw.a35,"cock","公鸡"));
		resItems.add(new BaseSoundItem(R.raw.a36,"seagull","海鸥"));
		resItems.add(new BaseSoundItem(R.raw.a37,"sheep","山羊"));
		resItems.add(new BaseSoundItem(R.raw.a38,"snake","蛇"));
		resItems.add(new BaseSoundItem(R.raw.a39,"tiger","老虎"));
		resItems.add(new BaseSoundItem(R.raw.a41,"whale","鲸鱼"));
		resItems.add(new BaseSoundItem(R.raw.a42,"wolf","狼嚎"));
		resItems.add(new BaseSoundItem(R.raw.a43,"zebra","斑马"));
		resItems.add(new BaseSoundItem(R.raw.a44,"hippo","河马"));
		resItems.add(new BaseSoundItem(R.raw.a45,"camel","骆驼"));
		resItems.add(new BaseSoundItem(R.raw.a46,"dolphin","海豚"));
		resItems.add(new BaseSoundItem(R.raw.a47,"giraffe","长颈鹿"));
		resItems.add(new BaseSoundItem(R.raw.a48,"weasel","黄鼠狼"));
		resItems.add(new BaseSoundItem(R.raw.a49,"bird3","野鸟"));
		resItems.add(new BaseSoundItem(R.raw.a51,"fox","狐狸"));
		resItems.add(new BaseSoundItem(R.raw.a52,"gorilla\u00a0","大猩猩"));
		resItems.add(new BaseSoundItem(R.raw.a53,"horse","野马"));
		// This Chinese name matches the a35 entry. Both items therefore share the file 公鸡.mp3
		// under RINGTONEPATH, and the one copied first is kept.
		resItems.add(new BaseSoundItem(R.raw.a56_gongji,"gongji","公鸡"));
		resItems.add(new BaseSoundItem(R.raw.a57_langqun,"langqun","狼群"));
	}
	/**
	 * Same pattern as initAnimal: clear, then add in display order.
	 */
	private void initWeap(){
		resItems.clear();
		resItems.add(new BaseSoundItem(R.raw.wp_1s,"ak47","AK47"));
		resItems.add(new BaseSoundItem(R.raw.wp_3s,"sanmiqiang","散弹枪"));
		resItems.add(new BaseSoundItem(R.raw.wp_4s,"bokeqiang","驳壳枪"));
		resItems.add(new BaseSoundItem(R.raw.wp_13_lieqiang,"lieqiang","猎枪"));
		resItems.add(new BaseSoundItem(R.raw.wp_11_jiguanqiang,"jiguanqiang","机关枪"));
		resItems.add(new BaseSoundItem(R.raw.wp_7_awp,"awpjujibuqiang","AWP狙击步枪"));
		resItems.add(new BaseSoundItem(R.raw.wp_6_electricgun,"electricgun","电枪"));
		resItems.add(new BaseSoundItem(R.raw.wp_5_bomb,"bomb","炸弹"));
		resItems.add(new BaseSoundItem(R.raw.wp_9_bianzi,"bianzi","鞭子"));
		resItems.add(new BaseSoundItem(R.raw.wp_10_chuquan,"quantou","拳头"));
		resItems.add(new BaseSoundItem(R.raw.wp_12_jiebaleiguangquan,"jiebaleiguangquan","街霸雷光拳"));
		resItems.add(new BaseSoundItem(R.raw.wp_8_baojian,"baojian","宝剑"));
	}
	/**
	 * Same pattern as the other init methods. Some Chinese names here contain punctuation such as
	 * "!!!" or parentheses, and those characters go straight into the copied file name.
	 */
	private void initOdd(){
		resItems.clear();
		// The first two entries share the English name "frog". This does not clash, because file
		// names come from the Chinese names, which differ.
		resItems.add(new BaseSoundItem(R.raw.odd_1_duolaameng,"frog","哆啦A梦"));
		resItems.add(new BaseSoundItem(R.raw.odd_2_jiuming,"frog","救命啊"));
		resItems.add(new BaseSoundItem(R.raw.odd_3_kiss,"kiss","kiss!!!"));
		resItems.add(new BaseSoundItem(R.raw.odd_4_mogu,"mariodied","马里奥丢命"));
		resItems.add(new BaseSoundItem(R.raw.odd_16_chaojiamaliopaoguan,"maliochuangguan","马里奥闯关"));
		resItems.add(new BaseSoundItem(R.raw.odd_11_glassbreaking,"glassbreaking","打破小玻璃"));
		resItems.add(new BaseSoundItem(R.raw.odd_5_glass,"glass","打破大玻璃"));
		resItems.add(new BaseSoundItem(R.raw.odd_7_police,"police","警车鸣笛"));
		resItems.add(new BaseSoundItem(R.raw.odd_8_roundone,"roundone","街霸开始声"));
		resItems.add(new BaseSoundItem(R.raw.odd_9_dogsong,"dogsong","狗歌"));
		resItems.add(new BaseSoundItem(R.raw.odd_10_eee,"eee","打嗝"));
		resItems.add(new BaseSoundItem(R.raw.odd_12_gas,"gas","放短屁"));
		resItems.add(new BaseSoundItem(R.raw.odd_14_fangpi,"fangpi","放长屁"));
		resItems.add(new BaseSoundItem(R.raw.odd_13_babylaugh,"babylaugh","小孩大笑"));
		resItems.add(new BaseSoundItem(R.raw.odd_6_laugh,"laugh","大笑(卡通)"));
		resItems.add(new BaseSoundItem(R.raw.odd_15_xiaoshengnv,"xiaoshengnv","笑声(女)"));
		resItems.add(new BaseSoundItem(R.raw.odd_17_xiaoshengnan,"xiaoshengnan","笑声(男)"));
		resItems.add(new BaseSoundItem(R.raw.odd_18_zhouxingchidaxiao,"zhouxingchidaxiao","笑声(周星驰)"));
	}
	@Override
	public int getCount() {
		// Drives how many rows the list requests from getView, so an empty resItems shows an empty
		// list.
		return resItems.size();
	}

	@Override
	public BaseSoundItem getItem(int position) {
		return resItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change if resItems is reordered or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call, with no parent given, so the row is returned
		// unattached.
		View view = layoutInflater.inflate(R.layout.layout_soundlist_item, null);
		Button mSettingButton = (Button)view.findViewById(R.id.soundlistitem_btnSetting);
		// The row view is captured as the popup's anchor. Clicking the settings button therefore
		// anchors the window to the whole row, not to the button.
		mSettingButton.setOnClickListener(new BtnListener(view, resItems.get(position)));
		
		TextView mShownameTextView = (TextView)view.findViewById(R.id.soundlistitem_showname);
		// Label is the 1-based position plus the Chinese name; position 0 in the animal list gives
		// "1、森林魔兽".
		mShownameTextView.setText(String.valueOf(position+1)+"、"+resItems.get(position).getSoundNameCH());
		
		
		Button mStopButton = (Button)view.findViewById(R.id.soundlistitem_btnStop);
		// This listener is a separate BtnListener bound to the same item. onClick tells the two
		// buttons apart only by the clicked view's id.
		mStopButton.setOnClickListener(new BtnListener(view, resItems.get(position)));
		return view;
	}

	/**
	 * Ties a row view and its sound item to the two row buttons, and builds the share popup on
	 * demand.
	 */
	class BtnListener implements View.OnClickListener {
		private BaseSoundItem mBaseSoundItem;
		private View mView;
		public BtnListener(View anchor,BaseSoundItem preBaseSoundItem) {
			mBaseSoundItem = preBaseSoundItem;
			mView = anchor;
		}
		@Override
		public void onClick(View v) {
			// Ids other than the stop and settings buttons fall through to default and do nothing.
			switch (v.getId()) {
			case R.id.soundlistitem_btnStop:	
				// Stops playback through a static call, then hides the clicked stop button and
				// asks the list to refresh its rows.
				SoundActivity.StopMusic();
				v.setVisibility(View.INVISIBLE);
				notifyDataSetChanged();
				break;
			case R.id.soundlistitem_btnSetting:
				  initAndShowPopUpwindow(parentContext,mView,mBaseSoundItem);
				break;

			default:
				break;
			}
		}
		/**
		 * Rebuilds the window configuration and item set on every call, then shows the result
		 * anchored to mView.
		 */
		void initAndShowPopUpwindow(Context mContext,View anchor,final BaseSoundItem settingSoundItem) {
			// keys 1..10 select the window's layout, backgrounds, animations, view ids and padding
			SparseIntArray windowConfiguration = new SparseIntArray();
			windowConfiguration.put(1, R.layout.quick_action_window);
			windowConfiguration.put(2, R.drawable.quick_actions_background_above);
			windowConfiguration.put(3, R.drawable.quick_actions_background_below);
			windowConfiguration.put(4, R.layout.quick_action_item);
			windowConfiguration.put(5, R.style.Animation_QuickActionWindow);
			windowConfiguration.put(6, R.anim.quick_action_item_appear);
			windowConfiguration.put(7, R.id.quick_actions);
			windowConfiguration.put(8, R.id.quick_action_icon);
			windowConfiguration.put(9, R.id.quick_action_label);
			// Unlike keys 1 to 9, which hold resource ids, key 10 holds the plain number 20.
			windowConfiguration.put(10, 20);

			//将item添加到window中
			QuickActionWindow.Initializer itemsInitializer = new QuickActionWindow.Initializer() {
				@Override
				public void setItems(QuickActionWindow window) {
					// Each set-as callback creates its own RingtoneOper, so no state carries over
					// between clicks.
					window.addItem(new QuickActionWindow.Item(parentContext,
							"设为铃声", R.drawable.shareitem_option_ringtone, new QuickActionWindow.Item.Callback() {
						public void onClick(QuickActionWindow window, QuickActionWindow.Item item, View anchor) {
							RingtoneOper ringtoneOper = new RingtoneOper(parentContext);
							String animalname = settingSoundItem.getSoundNameCH();
							int ResSound = settingSoundItem.getSoundResId();
							// Copies the raw resource to RINGTONEPATH/<Chinese name>.mp3 before
							// setVoice is handed that path. The three set-as items differ only in
							// the code passed to setVoice: RINGTONE here, ALARM for the alarm item
							// and NOTIFICATION for the message-sound item.
							ringtoneOper.copyRawSound(parentContext,
									RINGTONEPATH, animalname + ".mp3", ResSound);
							ringtoneOper.setVoice(RINGTONEPATH + "/"
									+ animalname + ".mp3",
									RingtoneOper.RINGTONE, animalname);
						}
					}));
					window.addItem(new QuickActionWindow.Item(parentContext, 
							"设为闹铃", R.drawable.shareitem_option_alarm, new QuickActionWindow.Item.Callback() {
						public void onClick(QuickActionWindow window, QuickActionWindow.Item item, View anchor) {
							RingtoneOper ringtoneOper = new RingtoneOper(parentContext);
							String animalname = settingSoundItem.getSoundNameCH();
							int ResSound = settingSoundItem.getSoundResId();
							ringtoneOper.copyRawSound(parentContext,
									RINGTONEPATH, animalname + ".mp3", ResSound);
							ringtoneOper.setVoice(RINGTONEPATH + "/"
									+ animalname + ".mp3",
									RingtoneOper.ALARM, animalname);
						}
					}));
					window.addItem(new QuickActionWindow.Item(parentContext,
							"设为短信声音", R.drawable.shareitem_option_notification,
							new QuickActionWindow.Item.Callback() {
								public void onClick(QuickActionWindow window,
										QuickActionWindow.Item item, View anchor) {
									RingtoneOper ringtoneOper = new RingtoneOper(parentContext);
									String animalname = settingSoundItem.getSoundNameCH();
									int ResSound = settingSoundItem.getSoundResId();
									ringtoneOper.copyRawSound(
											parentContext, RINGTONEPATH, animalname + ".mp3",
											ResSound);
									ringtoneOper.setVoice(RINGTONEPATH + "/"
											+ animalname + ".mp3",
											RingtoneOper.NOTIFICATION,
											animalname);
								}
							}));
					window.addItem(new QuickActionWindow.Item(parentContext,
							"声音设置", R.drawable.shareitem_option_setting,
							new QuickActionWindow.Item.Callback() {
								public void onClick(QuickActionWindow window,
										QuickActionWindow.Item item, View anchor) {
									try {
										// The "/" action is replaced by setAction before launch.
										// The explicit component targets the system Settings app's
										// SoundSettings screen.
										Intent intent = new Intent("/");
										ComponentName cm = new ComponentName(
												"com.android.settings",
												"com.android.settings.SoundSettings");
										intent.setComponent(cm);
										intent.setAction("android.intent.action.VIEW");
										((Activity) parentContext).startActivityForResult(
												intent, 0);
									} catch (Exception e) {
										// The toast is the only feedback on failure; the popup
										// itself is left unchanged.
										Toast.makeText(parentContext, "无法找到声音设置窗口!",Toast.LENGTH_SHORT).show();
									}

								}
							}));

				}
			};

			// This call sits outside any try, so a context that is not an Activity throws a
			// ClassCastException here, before the window exists. The item's resource id is passed
			// as the last argument.
			window = QuickActionWindow.getWindow((Activity) parentContext, windowConfiguration, itemsInitializer,
					settingSoundItem.getSoundResId());
			// Shown against the row view captured by the listener's constructor.
			window.show(mView);
		}
	}

}
