/*
 * Drives the share-a-file screen the way a user reaches it: MainActivity's share-square tab starts
 * ShareMyFileActivity, a file comes from FileDialog or from a recorder's result, and the submit
 * button uploads it. mySharesOnServer then reads back what the server lists for the user. setUp
 * logs in a newly registered user before each test, and mUser is the name the server is asked
 * about, so each test sees only its own uploads. Files are written under Music in external
 * storage, the folder choose walks into from the storage root.
 */
package prisara.soundfun.openshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import prisara.soundfun.Constans;
import prisara.soundfun.MainActivity;
import prisara.soundfun.R;
import prisara.soundfun.user.UserTest;
import stubs.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareMyFileActivityTest {
	private Application mApp;
	/**
	 * Name of the user setUp logged in; mySharesOnServer asks the server for this user's shares
	 * only.
	 */
	private String mUser;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		Host.setUp(mApp);
		mUser = UserTest.logInNewUser();
	}

	/**
	 * Writes the text as UTF-8 to Music/name under external storage, creating the folder first; an
	 * empty text gives a zero-byte file, which the server-refusal test uploads.
	 */
	private static File file(String name, String content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** ShareMyFileActivity as the share square's share-a-sound button opens it. */
	private static ShareMyFileActivity openFromShareSquare(boolean loadMyShares) {
		// An empty intent opens MainActivity with no jumptype; the share square is looked up by
		// its tab tag rather than taken as the current tab.
		MainActivity main = Host.launch(new Intent());
		ShareActivity share = (ShareActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_OPENSHARE);
		// With loadMyShares the my-shares button is clicked and the test waits for a
		// MyShareListAdapter on the list, so the square holds the user's shares before it starts
		// ShareMyFileActivity; the duplicate-file check in the last but one test depends on them.
		if (loadMyShares) {
			share.findViewById(R.id.btn_share_myshare).performClick();
			Host.waitFor(() -> ((ListView) share.findViewById(R.id.lv_share)).getAdapter() instanceof MyShareListAdapter);
		}
		share.findViewById(R.id.btn_share_myfile).performClick();
		// The intent the button started is reused to build the screen, so any extras the square
		// put on it reach ShareMyFileActivity.
		Intent intent = shadowOf(share).getNextStartedActivity();
		assertEquals(ShareMyFileActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShareMyFileActivity.class, intent).setup().get();
	}

	/** Picks the file in FileDialog, started as the choose button starts it. */
	private static void choose(ShareMyFileActivity screen, File file) {
		screen.findViewById(R.id.btn_share_choosefile).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, choose).setup().get();
		File dir = Environment.getExternalStorageDirectory();
		// The dialog opens at the storage root: the first pass clicks the Music row to enter it,
		// the second clicks the file's own row. A name no row shows gets no click, and the
		// isFinishing assertion then fails.
		for (String part : new String[] { "Music", file.getName() }) {
			ListView list = dialog.getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (((TextView) row.findViewById(R.id.fdrowtext)).getText().toString().equals(part)) {
					list.performItemClick(row, i, i);
					break;
				}
			}
		}
		// The dialog finishes for any picked file, the refused ones included, so refusal shows
		// only on the screen once the result arrives.
		assertTrue(dialog.isFinishing());
		// Hands the dialog's result code and intent to the screen as the answer to the choose
		// request, the path onActivityResult takes on a device.
		shadowOf(screen).receiveResult(choose, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void submit(ShareMyFileActivity screen, String expectedToast) {
		// Clearing earlier toasts keeps an older toast with the same text from ending the wait
		// before this submit has answered.
		ShadowToast.reset();
		screen.findViewById(R.id.sharemyfile_btn_submit).performClick();
		Host.waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@SuppressWarnings("unchecked")
	private List<SoundItem> mySharesOnServer() throws Exception {
		// Asks for the logged-in user's shares with num "1" and turns the JSON answer into
		// SoundItem objects through the TypeToken's generic type.
		return (List<SoundItem>) NetUtil.NetObjectTransport(mApp, Constans.REQUEST_MYSHARE, new BasicNameValuePair[] {
				new BasicNameValuePair("num", "1"), new BasicNameValuePair("user", mUser) },
				new TypeToken<List<SoundItem>>() {}.getType());
	}

	@Test
	public void chooseListenAndSubmitUploadsWithItsKindAndCrc() throws Exception {
		File song = file("song.mp3", "song " + System.nanoTime());
		ShareMyFileActivity screen = openFromShareSquare(false);
		// The panel with the name, kind and listen controls stays hidden until a file is chosen.
		assertEquals(View.GONE, screen.findViewById(R.id.sharemyfile_layout_otherInfo).getVisibility());
		choose(screen, song);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sharemyfile_layout_otherInfo).getVisibility());
		assertEquals(song.getAbsolutePath(), text(screen, R.id.sharemyfile_tv_path));
		// The show name is the file name without its extension: "song.mp3" gives "song".
		assertEquals("song", text(screen, R.id.sharemyfile_et_showname));

		screen.findViewById(R.id.sharemyfile_btn_listen).performClick();
		// The player is private to the screen, so it is read by reflection after the listen click.
		ShadowMediaPlayer player = shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(screen, "mMediaPlayer"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// left and come back to: listen plays again; the let-go player acts as on a device
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		screen.findViewById(R.id.sharemyfile_btn_listen).performClick();
		// Read again so the check is on whatever player the screen holds after resuming.
		player = shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(screen, "mMediaPlayer"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		((Spinner) screen.findViewById(R.id.sharemyfile_kind_spinner)).setSelection(1);
		submit(screen, "上传成功，请耐心等待管理员的审核哦！");
		List<SoundItem> mine = mySharesOnServer();
		assertEquals(1, mine.size());
		// Kind index 1, set on the spinner above, shows in brackets after the name, and a new
		// share is listed as "checking".
		assertEquals("song(动物)", mine.get(0).getSoundNameShowString());
		assertEquals("checking", mine.get(0).getSoundState());
		// The server keeps the CRC AudioService computes for the uploaded file, and the same CRC
		// is the key in the local SoundFunShareList preferences, with value 1.
		assertEquals(AudioService.GetCRCString(song.getPath()), mine.get(0).getSoundFileCRC());
		assertEquals(1, mApp.getSharedPreferences("SoundFunShareList", 0).getInt(mine.get(0).getSoundFileCRC(), 0));
	}

	@Test
	public void recordersResultFillsThePanel() throws Exception {
		File recorded = file("rec.amr", "recorded");
		ShareMyFileActivity screen = openFromShareSquare(false);
		screen.findViewById(R.id.btn_share_recordsound).performClick();
		Intent record = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.getAction());
		// The recorder itself never runs: a media-store row whose DATA column holds the file's
		// path is inserted, and its uri is the result data from which the screen finds the path.
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, recorded.getAbsolutePath());
		Uri uri = mApp.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		shadowOf(screen).receiveResult(record, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sharemyfile_layout_otherInfo).getVisibility());
		assertEquals(recorded.getAbsolutePath(), text(screen, R.id.sharemyfile_tv_path));
		// A recording gets a fixed show name, not its file name.
		assertEquals("自创录音", text(screen, R.id.sharemyfile_et_showname));
	}

	@Test
	public void chooseRefusesAFileThatIsNotAudioOrOverTwoMegabytes() throws Exception {
		ShareMyFileActivity screen = openFromShareSquare(false);
		choose(screen, file("notes.txt", "text"));
		assertEquals("所选文件不是音频文件或者超过2MB大小了哦！亲", ShadowToast.getTextOfLatestToast());
		// 2 * 1024 * 1024 + 1 = 2,097,153 zero bytes, one byte over 2 MB, so only the size check
		// can refuse this mp3.
		File big = file("big.mp3", "");
		Files.write(big.toPath(), new byte[2 * 1024 * 1024 + 1]);
		choose(screen, big);
		// After both refusals the panel is still hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.sharemyfile_layout_otherInfo).getVisibility());
	}

	@Test
	public void uploadIsRefusedWithinAMinuteAndForAFileAlreadyShared() throws Exception {
		File first = file("first.mp3", "first " + System.nanoTime());
		ShareMyFileActivity screen = openFromShareSquare(false);
		choose(screen, first);
		submit(screen, "上传成功，请耐心等待管理员的审核哦！");
		choose(screen, file("second.mp3", "second " + System.nanoTime()));
		// Clicked directly: this refusal comes without waiting on the server, and its toast adds
		// the time left after the fixed text, so only its start is compared.
		screen.findViewById(R.id.sharemyfile_btn_submit).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上传太频繁咯，间隔要超过1分钟哦！还剩："));

		// a minute later, the same file: refused from the shares the square passes on
		mApp.getSharedPreferences("SoundFun", 0).edit().putLong("LastUpLoadTime", System.currentTimeMillis() - 61000).commit();
		// With the local share list emptied, the only record of the first upload is the shares the
		// square loads through its my-shares list.
		mApp.getSharedPreferences("SoundFunShareList", 0).edit().clear().commit();
		ShareMyFileActivity again = openFromShareSquare(true);
		choose(again, first);
		again.findViewById(R.id.sharemyfile_btn_submit).performClick();
		assertEquals("该文件您已经共享过了哦！", ShadowToast.getTextOfLatestToast());
		// The server still lists only the first upload.
		assertEquals(1, mySharesOnServer().size());
	}

	@Test
	public void uploadTheServerRefusesGivesTheFailureToast() throws Exception {
		ShareMyFileActivity screen = openFromShareSquare(false);
		// A zero-byte file passes the screen's own checks; the server refuses it, the failure
		// toast follows and nothing is stored.
		choose(screen, file("empty.mp3", ""));
		submit(screen, "上传过程中出错，请稍后再试！");
		assertEquals(0, mySharesOnServer().size());
	}
}
