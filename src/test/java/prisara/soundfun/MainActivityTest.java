/*
 * Robolectric tests for the main tabbed screen: the first launch and its tabs, channel buttons and
 * their marks, the jumptype extra, the options menu, the notification bell against the time the
 * server reports, and the back-key exit question. Each test prepares the application with
 * Host.setUp, builds MainActivity with Host.launch, and reads state through the static tab host,
 * the local activity manager and Robolectric shadows. Background work is mostly awaited by polling
 * a condition with Host.waitFor.
 */
package prisara.soundfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adview.AdViewLayout;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prisara.soundfun.openshare.ShareActivity;
import prisara.soundfun.sound.SoundActivity;
import stubs.host.Host;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		Host.setUp(mApp);
	}

	/**
	 * Gives the drawable resource id behind a view: its background when background is true, else
	 * the image of an ImageView, so the cast fails for other views; the share tests reuse it for
	 * list rows.
	 */
	public static int resId(View view, boolean background) {
		return shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Depth-first search of the view tree; returns the first BadgeView found, or null.
	 */
	private static BadgeView findBadge(View view) {
		if (view instanceof BadgeView) {
			return (BadgeView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView badge = findBadge(((ViewGroup) view).getChildAt(i));
				if (badge != null) {
					return badge;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the whole body of the notification-time URL: the \A delimiter matches only at the
	 * input start, so next() returns everything.
	 */
	private static String serverNoticeTime(Context context) throws Exception {
		Scanner scanner = new Scanner(new URL(SoundActivity.getNotificationLastTimeUrl(context)).openStream(), "UTF-8");
		return scanner.useDelimiter("\\A").next();
	}

	@Test
	public void startShowsFourTabsShareSquareFirstWithBadgeAdAndOneShortcut() {
		MainActivity main = Host.launch(new Intent());
		assertEquals(4, MainActivity.mTabHost.getTabWidget().getTabCount());
		assertEquals(MainActivity.TAB_TAG_OPENSHARE, MainActivity.mTabHost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof ShareActivity);
		// the hot list is asked of the stand-in, which holds no sound yet or gives a list
		Host.waitFor(() -> ShadowToast.getLatestToast() != null
				|| ((android.widget.ListView) main.getLocalActivityManager().getCurrentActivity()
						.findViewById(R.id.lv_share)).getAdapter() != null);
		BadgeView badge = findBadge(main.getWindow().getDecorView());
		assertEquals("Hot!", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertTrue(((LinearLayout) main.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdViewLayout);

		// A second launch must not broadcast another install-shortcut intent; across both launches
		// the count stays 1.
		Host.launch(new Intent());
		long shortcuts = shadowOf(mApp).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, shortcuts);
	}

	@Test
	public void channelsSwitchTabsAndMarkTheChosenOne() {
		MainActivity main = Host.launch(new Intent());
		main.findViewById(R.id.channel_weapon).performClick();
		assertEquals(MainActivity.TAB_TAG_WEAPON, MainActivity.mTabHost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SoundActivity);
		// Switching tabs starts an animation on the new tab's content.
		assertNotNull(MainActivity.mTabHost.getCurrentView().getAnimation());
		// The chosen channel shows its _c icon and COLOR2 text; the others show _n icons and
		// COLOR1.
		assertEquals(R.drawable.icon_weapon_c, resId(main.findViewById(R.id.tabhost_iv_weapon), false));
		assertEquals(R.drawable.icon_openshare_n, resId(main.findViewById(R.id.tabhost_iv_openshare), false));
		assertEquals(MainActivity.COLOR2, ((TextView) main.findViewById(R.id.tabhost_tv_weapon)).getCurrentTextColor());
		assertEquals(MainActivity.COLOR1, ((TextView) main.findViewById(R.id.tabhost_tv_openshare)).getCurrentTextColor());

		main.findViewById(R.id.channel_odd).performClick();
		assertEquals(MainActivity.TAB_TAG_ODD, MainActivity.mTabHost.getCurrentTabTag());
		assertEquals(R.drawable.icon_weapon_n, resId(main.findViewById(R.id.tabhost_iv_weapon), false));
		assertEquals(R.drawable.icon_odd_c, resId(main.findViewById(R.id.tabhost_iv_odd), false));
	}

	@Test
	public void jumptypeOpensTheNamedTab() {
		// Each pair is a jumptype value and the expected tab tag; "share" opens openshare, and an
		// empty value is expected to leave an empty current tag.
		String[][] jumps = { { "weapon", "weapon" }, { "animal", "animal" }, { "", "" }, { "share", "openshare" } };
		for (String[] jump : jumps) {
			MainActivity main = Host.launch(new Intent().putExtra("jumptype", jump[0]));
			assertEquals(jump[1], MainActivity.mTabHost.getCurrentTabTag());
		}
	}

	@Test
	public void menuSharesClearsCacheGivesFeedbackChecksUpdatesAndShowsAbout() throws Exception {
		MainActivity main = Host.launch(new Intent());
		// Menu items are clicked by index: 0 share, 1 clear cache, 2 feedback, 3 update check, 4
		// about.
		shadowOf((android.app.Activity) main).clickMenuItem(0);
		Intent chooser = shadowOf((android.app.Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// A file in the record folder shows that clearing the cache removes the whole folder, not
		// only its files.
		File record = new File(Constans.BASE_RECORD_PATH, "old.mp3");
		record.getParentFile().mkdirs();
		assertTrue(record.createNewFile());
		shadowOf((android.app.Activity) main).clickMenuItem(1);
		assertFalse(new File(Constans.BASE_RECORD_PATH).exists());

		shadowOf((android.app.Activity) main).clickMenuItem(2);
		// Feedback and the update check are each verified as the last entry in that service's
		// recorded calls.
		assertEquals("openUmengFeedbackSDK", UMFeedbackService.calls.get(UMFeedbackService.calls.size() - 1));

		shadowOf((android.app.Activity) main).clickMenuItem(3);
		assertEquals("update", UmengUpdateAgent.calls.get(UmengUpdateAgent.calls.size() - 1));
		assertEquals("更新检测已经发出，若有更新会通知您进行更新！", ShadowToast.getTextOfLatestToast());

		shadowOf((android.app.Activity) main).clickMenuItem(4);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about instanceof AboutDialog && about.isShowing());
		assertEquals(main.getString(R.string.appversion), shadowOf(about).getTitle().toString());
	}

	@Test
	public void bellShowsUnreadForANewNoticeAndOpensThePageWhenTapped() throws Exception {
		MainActivity main = Host.launch(new Intent());
		ShareActivity share = (ShareActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_OPENSHARE);
		View bell = share.findViewById(R.id.openshare_iv_notification);
		// Right after launch the bell shows the unread notification background.
		assertEquals(R.drawable.notification, resId(bell, true));
		SharedPreferences prefs = mApp.getSharedPreferences("SoundFun", Context.MODE_PRIVATE);
		String time = serverNoticeTime(mApp);
		// The app is expected to store the server's notice time in the SoundFun preferences.
		Host.waitFor(() -> time.equals(prefs.getString("NotificationTime", "")));

		// A tap marks the notice read, turns the bell grey and opens a NotificationDialog loading
		// the notice URL.
		bell.performClick();
		assertTrue(prefs.getBoolean("NotificationReaded", false));
		assertEquals(R.drawable.notification_g, resId(bell, true));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NotificationDialog && dialog.isShowing());
		WebView page = dialog.findViewById(R.id.notification_webview);
		assertEquals(SoundActivity.getNotificationUrl(mApp), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void noticeTimeKeepsReadWhenKnownAndMarksUnreadWhenChanged() throws Exception {
		SharedPreferences prefs = mApp.getSharedPreferences("SoundFun", Context.MODE_PRIVATE);
		String time = serverNoticeTime(mApp);
		// A stored time equal to the server's and already read must keep the grey bell on the
		// animal tab.
		prefs.edit().putString("NotificationTime", time).putBoolean("NotificationReaded", true).commit();
		MainActivity main = Host.launch(new Intent().putExtra("jumptype", "animal"));
		SoundActivity animal = (SoundActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_ANIMAL);
		assertEquals(R.drawable.notification_g, resId(animal.findViewById(R.id.title_iv_notification), true));
		// The short sleep and an always-true wait give the background check time to finish before
		// the read flag is checked.
		Thread.sleep(300);
		Host.waitFor(() -> true);
		assertTrue(prefs.getBoolean("NotificationReaded", false));

		// An older stored time makes the next launch store the server's time and mark the notice
		// unread.
		prefs.edit().putString("NotificationTime", "2000-01-01 00:00:00").commit();
		Host.launch(new Intent().putExtra("jumptype", "animal"));
		Host.waitFor(() -> time.equals(prefs.getString("NotificationTime", "")));
		assertFalse(prefs.getBoolean("NotificationReaded", true));
	}

	@Test
	public void backOnATabScreenAsksAndYesClosesEveryScreen() {
		MainActivity main = Host.launch(new Intent());
		main.findViewById(R.id.channel_animal).performClick();
		SoundActivity animal = (SoundActivity) main.getLocalActivityManager().getCurrentActivity();
		ShareActivity share = (ShareActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_OPENSHARE);
		// true means the back key was handled by asking, not by closing.
		assertTrue(animal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(ask).getMessage().toString());
		assertFalse(main.isFinishing());
		// Confirming finishes the main screen and every tab activity, the current one and the
		// share square alike.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(main::isFinishing);
		assertTrue(animal.isFinishing());
		assertTrue(share.isFinishing());
	}
}
