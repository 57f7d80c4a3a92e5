/*
 * Robolectric tests for the share square tab: hot and newest lists, paging on scroll, the user's
 * own shares after login, tapping a row to download and play, download failures, recommending and
 * setting a sound. Each test puts its own sounds on the server through AudioService.uploadSound
 * and finds them again through the paged hot list with onServer, so results don't hang on what is
 * already there. openShare launches the main screen and waits for the first list load; openNewest
 * also switches to the newest list and waits for the just-shared sound to lead it. The media
 * player is read from the activity's mMediaPlayer field.
 */
package prisara.soundfun.openshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prisara.soundfun.Constans;
import prisara.soundfun.MainActivity;
import prisara.soundfun.R;
import prisara.soundfun.sound.SoundActivityTest;
import prisara.soundfun.user.LoginActivity;
import prisara.soundfun.user.UserTest;
import stubs.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private Application mApp;
	private static int sSoundCount;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		Host.setUp(mApp);
	}

	/** Shares a sound through the stand-in; gives its show name. */
	static String shareOnServer(String user) throws Exception {
		// The clock part plus a per-run counter after "_" keeps names from one run distinct, so
		// each test finds exactly its own sound.
		String showName = "测试声音" + System.nanoTime() % 100000 + "_" + (sSoundCount++);
		File file = File.createTempFile("sound", ".mp3");
		// The file's bytes are its show name, so a download can later be checked by reading that
		// name back.
		Files.write(file.toPath(), showName.getBytes("UTF-8"));
		assertTrue(AudioService.uploadSound(showName, file.getName(), user, "贡献者", AudioService.GetCRCString(file.getPath()), file));
		return showName;
	}

	@SuppressWarnings("unchecked")
	static SoundItem onServer(String showName) throws Exception {
		// Pages the hot list from 1; an empty page ends the search with a failure instead of
		// looping forever.
		for (int page = 1; ; page++) {
			List<SoundItem> items = (List<SoundItem>) NetUtil.NetObjectTransport(RuntimeEnvironment.getApplication(),
					Constans.REQUEST_HOTS, new BasicNameValuePair[] { new BasicNameValuePair("num", String.valueOf(page)) },
					new TypeToken<List<SoundItem>>() {}.getType());
			if (items.isEmpty()) {
				throw new AssertionError("not on the server: " + showName);
			}
			for (SoundItem item : items) {
				if (item.getSoundNameShowString().equals(showName)) {
					return item;
				}
			}
		}
	}

	private static void recommendOnServer(SoundItem item, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			// Each request counts one recommendation for the sound's number.
			new java.net.URL("http://share-server.example:8080/SoundFunWeb/servlet/RecommandItemServlet?ReCommandNum="
					+ item.getSoundNum() + "&RecommandType=Recommand").openStream().close();
		}
	}

	private static ShareActivity openShare() {
		MainActivity main = Host.launch(new Intent());
		ShareActivity share = (ShareActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_OPENSHARE);
		// The first load is done once the list has an adapter and the progress dialog is hidden.
		Host.waitFor(() -> list(share).getAdapter() != null && !progress().isShowing());
		return share;
	}

	private static ListView list(ShareActivity share) {
		return share.findViewById(R.id.lv_share);
	}

	private static ProgressDialog progress() {
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private static SoundItem item(ShareActivity share, int position) {
		return (SoundItem) list(share).getAdapter().getItem(position);
	}

	private static View tap(ShareActivity share, int position) {
		ListView list = list(share);
		// getView without a recycled view builds a fresh row; performItemClick then runs the
		// list's item-click listener for that position.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static MediaPlayer player(ShareActivity share) {
		return ReflectionHelpers.getField(share, "mMediaPlayer");
	}

	private static String hint(ShareActivity share) {
		return ((TextView) share.findViewById(R.id.addupdate_tv_message)).getText().toString();
	}

	private static boolean firstIs(ShareActivity share, String showName) {
		return !progress().isShowing() && list(share).getAdapter().getCount() > 0
				&& item(share, 0).getSoundNameShowString().equals(showName);
	}

	/** The share square on its newest list, whose first row is the sound just shared. */
	private static ShareActivity openNewest(String showName) {
		ShareActivity share = openShare();
		share.findViewById(R.id.btn_share_news).performClick();
		Host.waitFor(() -> firstIs(share, showName));
		return share;
	}

	@Test
	public void hotListsMostRecommendedFirstAndNewestListsLatestFirst() throws Exception {
		String hot = shareOnServer("someone");
		// Fifty recommendations must put the older sound ahead in the hot list, while the newest
		// list still leads with the later one.
		recommendOnServer(onServer(hot), 50);
		String latest = shareOnServer("someone");
		ShareActivity share = openShare();
		assertEquals(hot, item(share, 0).getSoundNameShowString());
		View row = list(share).getAdapter().getView(0, null, list(share));
		assertEquals(hot, ((TextView) row.findViewById(R.id.shareitem_showname)).getText().toString());
		assertEquals("贡献者", ((TextView) row.findViewById(R.id.shareitem_contributor)).getText().toString());

		share.findViewById(R.id.btn_share_news).performClick();
		Host.waitFor(() -> firstIs(share, latest));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilNoMore() throws Exception {
		// Twenty-one shares ensure the newest list holds more than one page of 20.
		for (int i = 0; i < 21; i++) {
			shareOnServer("pager");
		}
		ShareActivity share = openShare();
		share.findViewById(R.id.btn_share_news).performClick();
		Host.waitFor(() -> !progress().isShowing() && list(share).getAdapter().getCount() == 20);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list(share), "mOnScrollListener");
		int pages = 1;
		while (!hint(share).equals("木有更多的内容了！")) {
			int before = list(share).getAdapter().getCount();
			// Selecting the last row and then reporting an idle scroll is what requests the next
			// page; the loop ends once the hint says there is no more.
			list(share).setSelection(before - 1);
			Host.waitFor(() -> list(share).getLastVisiblePosition() == before - 1);
			scroll.onScrollStateChanged(list(share), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			Host.waitFor(() -> list(share).getAdapter().getCount() > before || hint(share).equals("木有更多的内容了！"));
			pages++;
		}
		assertTrue(pages >= 3);
		// Example: 21 rows load as 20 then 1, and a third request brings the no-more hint, so
		// pages is 3 and 21 - 21 % 20 = 20 = 20 * (3 - 2).
		assertEquals(20 * (pages - 2), list(share).getAdapter().getCount() - list(share).getAdapter().getCount() % 20);
	}

	@Test
	public void mySharesAskForLoginThenListTheUsersSoundsWithTheirState() throws Exception {
		ShareActivity share = openShare();
		share.findViewById(R.id.btn_share_myshare).performClick();
		Intent login = shadowOf(share).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Without a login the my-share button starts LoginActivity with RequestType listRequest
		// instead of listing.
		assertEquals("listRequest", login.getStringExtra("RequestType"));

		String user = UserTest.logInNewUser();
		String mine = shareOnServer(user);
		// Returning result code 1 for the login request makes the activity list the new user's
		// shares: exactly one, with its review state text.
		shadowOf(share).receiveResult(login, 1, null);
		Host.waitFor(() -> list(share).getAdapter() instanceof MyShareListAdapter && !progress().isShowing());
		assertEquals(1, list(share).getAdapter().getCount());
		View row = list(share).getAdapter().getView(0, null, list(share));
		assertEquals(mine, ((TextView) row.findViewById(R.id.mysharefile_showname)).getText().toString());
		assertEquals("排队审核中", ((TextView) row.findViewById(R.id.mysharefile_state)).getText().toString());
		assertEquals(View.VISIBLE, share.findViewById(R.id.openshare_userstate).getVisibility());
	}

	@Test
	public void tapDownloadsUnderProgressThenPlaysAndListenStops() throws Exception {
		String name = shareOnServer("someone");
		ShareActivity share = openNewest(name);
		int position = 0;
		// The download lands in the record folder under the item's store name, which must not
		// exist before the tap.
		File stored = new File(Constans.BASE_RECORD_PATH + item(share, position).getSoundNameStoreString());
		assertFalse(stored.exists());
		View row = tap(share, position);
		Dialog dialog = progress();
		// The progress dialog taken right after the tap must be gone once playback has started.
		Host.waitFor(() -> player(share) != null && shadowOf(player(share)).getState() == ShadowMediaPlayer.State.STARTED);
		assertFalse(dialog.isShowing());
		assertEquals(name, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		assertEquals(R.drawable.file_downloaded, prisara.soundfun.MainActivityTest.resId(
				list(share).getAdapter().getView(position, null, list(share)).findViewById(R.id.shareitem_downloadstate), true));

		View listen = row.findViewById(R.id.shareitem_btnListen);
		assertEquals(View.VISIBLE, listen.getVisibility());
		MediaPlayer playing = player(share);
		// Listen stops the player and releases it, leaving the END state.
		listen.performClick();
		Host.waitFor(() -> shadowOf(playing).getState() == ShadowMediaPlayer.State.END);

		View again = tap(share, position); // already there: plays at once, no progress dialog
		Host.waitFor(() -> player(share) != null && player(share) != playing && shadowOf(player(share)).getState() == ShadowMediaPlayer.State.STARTED);
		// The second tap opened no new dialog: the latest is still the first, hidden progress
		// dialog.
		assertEquals(dialog, progress());
		assertFalse(dialog.isShowing());

		// another tab and back: the player was let go, and listen stops nothing
		shadowOf(player(share)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Pause and resume stand for leaving the tab and coming back; the EMULATE setting above
		// makes calls on the player in a wrong state behave as on a real one.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(share);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(share);
		again.findViewById(R.id.shareitem_btnListen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void failedDownloadOrANameLeavingTheRecordFolderGivesTheFailureToast() throws Exception {
		shareOnServer("someone");
		ShareActivity share = openShare();
		ShareListAdapter adapter = (ShareListAdapter) list(share).getAdapter();
		String failure = "下载失败，请确保有SDCard以及正确的网络连接！";
		tap(share, 0);
		Host.waitFor(() -> player(share) != null && shadowOf(player(share)).getState() == ShadowMediaPlayer.State.STARTED);
		shadowOf(player(share)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// A made-up item with store name missing.mp3 is put first in the adapter; tapping it must
		// give the failure toast and leave no file.
		adapter.mSoundItems.add(0, new SoundItem(999999, "无文件", "missing.mp3", "x", "1", "x", "pass", "t", "u", 0, 0, "1", ""));
		View missing = tap(share, 0);
		Host.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Constans.BASE_RECORD_PATH + "missing.mp3").exists());
		missing.findViewById(R.id.shareitem_btnListen).performClick(); // the last sound was let go: nothing to stop
		shadowOf(Looper.getMainLooper()).idle();

		ShadowToast.reset();
		// A store name starting with ../ must fail too and write nothing outside the record
		// folder.
		adapter.mSoundItems.add(0, new SoundItem(999998, "越界", "../escape.mp3", "x", "1", "x", "pass", "t", "u", 0, 0, "1", ""));
		tap(share, 0);
		Host.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Constans.BASE_RECORD_PATH + "../escape.mp3").exists());
	}

	@Test
	public void recommendIsCountedOncePerSound() throws Exception {
		String name = shareOnServer("someone");
		ShareActivity share = openNewest(name);
		View row = list(share).getAdapter().getView(0, null, list(share));
		row.findViewById(R.id.shareitem_btnRecommand).performClick();
		assertEquals("好评+1", ShadowToast.getTextOfLatestToast());
		// The recommendation is kept per sound number in SoundFunRecommand; the second tap is
		// refused with another toast.
		Host.waitFor(() -> mApp.getSharedPreferences("SoundFunRecommand", 0)
				.getBoolean(String.valueOf(item(share, 0).getSoundNum()), false));
		row.findViewById(R.id.shareitem_btnRecommand).performClick();
		assertEquals("该文件已经推荐过了哦！", ShadowToast.getTextOfLatestToast());
		// The short sleep leaves any second request time to reach the server before its count is
		// read.
		Thread.sleep(200);
		assertEquals(1, onServer(name).getSoundrecommand());
	}

	@Test
	public void rowSettingsNeedListeningFirstThenSetSoundsAndReportOneUse() throws Exception {
		String name = shareOnServer("someone");
		ShareActivity share = openNewest(name);
		int position = 0;
		View row = list(share).getAdapter().getView(position, null, list(share));
		// Before the sound has been played, settings only give a toast; after a tap has downloaded
		// and started it, the popup offers its items.
		row.findViewById(R.id.shareitem_btnSetting).performClick();
		assertEquals("您还没试听文件哦，请试听再设置吧！", ShadowToast.getTextOfLatestToast());

		tap(share, position);
		Host.waitFor(() -> player(share) != null && shadowOf(player(share)).getState() == ShadowMediaPlayer.State.STARTED);
		row.findViewById(R.id.shareitem_btnSetting).performClick();
		SoundActivityTest.clickPopupItem("设为铃声");
		assertEquals("设置铃声成功！", ShadowToast.getTextOfLatestToast());
		// A setting records the sound number in SoundFunSetting, so a second setting leaves the
		// server's use count at 1.
		Host.waitFor(() -> mApp.getSharedPreferences("SoundFunSetting", 0)
				.getBoolean(String.valueOf(item(share, position).getSoundNum()), false));
		row.findViewById(R.id.shareitem_btnSetting).performClick();
		SoundActivityTest.clickPopupItem("设为闹铃");
		assertEquals("设置闹铃成功！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertEquals(1, onServer(name).getSounduses());

		row.findViewById(R.id.shareitem_btnSetting).performClick();
		SoundActivityTest.clickPopupItem("声音设置");
		// The last popup item opens the system sound settings screen.
		assertEquals("com.android.settings.SoundSettings", shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}
}
