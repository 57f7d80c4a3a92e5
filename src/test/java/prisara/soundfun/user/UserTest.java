/*
 * Covers registering, logging in, changing the password and logging out against the app's server,
 * and the encoded values the app keeps in the SoundFunUser preferences. registerOnServer posts a
 * registration as the app would, and logInNewUser then logs that user in through LoginActivity;
 * ShareMyFileActivityTest uses it to start with a logged-in user. Each form test first breaks one
 * field at a time, then checks the server's refusals, including the plain error page withErrorPage
 * turns on through a system property.
 */
package prisara.soundfun.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prisara.soundfun.ContractDialog;
import prisara.soundfun.Constans;
import prisara.soundfun.MainActivity;
import prisara.soundfun.R;
import prisara.soundfun.openshare.NetUtil;
import prisara.soundfun.openshare.ShareActivity;
import stubs.host.Host;
import stubs.server.SoundFunWeb;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
	private Context mApp;
	/**
	 * Static, so it keeps counting across tests and two names made in the same time window still
	 * differ.
	 */
	private static int sUserCount;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		Host.setUp(RuntimeEnvironment.getApplication());
	}

	private SharedPreferences kept() {
		// The preferences where the app keeps the user name and login state in encoded form.
		return mApp.getSharedPreferences("SoundFunUser", Context.MODE_PRIVATE);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A new user on the stand-in, registered as the app sends it. */
	static String registerOnServer(String password) throws Exception {
		// The name is "tst", the microseconds of System.nanoTime modulo 100000, then the counter:
		// nanoTime 123456789012 is 123456789 microseconds, 56789 after the modulo, giving
		// "tst567890" on the first call.
		String name = "tst" + System.nanoTime() / 1000 % 100000 + (sUserCount++);
		// The password goes as its MD5 with an empty email, and no context is passed.
		NetUtil.RequestPost(null, Constans.REGISTER_URL, Arrays.asList(
				new BasicNameValuePair("registeruser", name),
				new BasicNameValuePair("registerpassword", SoundFunUser.MD5Encode(password)),
				new BasicNameValuePair("registeremail", ""),
				new BasicNameValuePair("registershowname", "测试者")));
		return name;
	}

	/** Registers a new user on the stand-in and logs in with it; gives its name. */
	public static String logInNewUser() throws Exception {
		String name = registerOnServer("secret1");
		// The login screen finishing is taken as a successful login.
		assertTrue(logIn(name, "secret1", null).isFinishing());
		return name;
	}

	private static LoginActivity logIn(String name, String password, String requestType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// The RequestType extra is set only when given; with "listRequest" the screen ends with
		// result code 1.
		if (requestType != null) {
			intent.putExtra("RequestType", requestType);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.user_login_loginname, name);
		type(login, R.id.user_login_password, password);
		login.findViewById(R.id.user_login_submit).performClick();
		// Waits until the screen either finishes or writes a message into its state line, so
		// success and refusal both return.
		Host.waitFor(() -> login.isFinishing() || text(login, R.id.user_login_state).length() > 0);
		return login;
	}

	/** Runs the steps while the server answers a plain page with no code, as a proxy's error page. */
	private static void withErrorPage(Runnable steps) {
		// Cleared in finally, so a failing step cannot leave the error page on for later tests.
		System.setProperty(SoundFunWeb.ERROR_PAGE, "<html>503 Service Unavailable</html>");
		try {
			steps.run();
		} finally {
			System.clearProperty(SoundFunWeb.ERROR_PAGE);
		}
		// After the error answer, no dialog the screen opened may still be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void keptUserIsEncodedAndReadBack() {
		// A kept value ends in "sec", which is not part of the name read back; the encoded form
		// must not show the name in plain text.
		String kept = new String(SoundFunUser.encode("小明user1sec".getBytes()));
		kept().edit().putString("user", kept).commit();
		assertEquals("小明user1", Constans.getLocalUserName(mApp));
		assertFalse(kept.contains("user1"));
	}

	@Test
	public void registerWithQuickFillKeepsUserAndOpensShareSquare() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.user_register_contrct).performClick();
		Dialog contract = ShadowDialog.getLatestDialog();
		assertTrue(contract instanceof ContractDialog && contract.isShowing());
		register.findViewById(R.id.user_register_quickfill).performClick();
		String name = text(register, R.id.user_register_user);
		// Quick fill makes a 16-character password and a name, and that name is what must be kept
		// once registered.
		assertEquals(16, text(register, R.id.user_register_password).length());
		register.findViewById(R.id.user_register_submit).performClick();
		Host.waitFor(register::isFinishing);

		assertEquals(name, Constans.getLocalUserName(mApp));
		assertEquals(text(register, R.id.user_register_showname), Constans.getLocalUserShowName(mApp));
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After registering, MainActivity is started with jumptype "share" to open the share
		// square.
		assertEquals("share", next.getStringExtra("jumptype"));
	}

	@Test
	public void registerChecksTheFormAndShowsTheServersRefusal() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.user_register_quickfill).performClick();
		// Each attempt refills the form by quick fill and then breaks one field; here a
		// 3-character name is under the 6 to 16 required.
		type(register, R.id.user_register_user, "abc");
		register.findViewById(R.id.user_register_submit).performClick();
		assertEquals("用户名不合规范，请修改为6-16个字符之间", text(register, R.id.user_register_state));

		register.findViewById(R.id.user_register_quickfill).performClick();
		type(register, R.id.user_register_confirm, "0009999");
		register.findViewById(R.id.user_register_submit).performClick();
		assertEquals("两次输入密码不一样!", text(register, R.id.user_register_state));

		register.findViewById(R.id.user_register_quickfill).performClick();
		type(register, R.id.user_register_email, "a@b");
		register.findViewById(R.id.user_register_submit).performClick();
		assertEquals("邮箱格式不对哦！", text(register, R.id.user_register_state));

		register.findViewById(R.id.user_register_quickfill).performClick();
		((CheckBox) register.findViewById(R.id.user_register_sign)).setChecked(false);
		register.findViewById(R.id.user_register_submit).performClick();
		assertEquals("注册前请先同意共享协议!", text(register, R.id.user_register_state));

		register.findViewById(R.id.user_register_quickfill).performClick();
		withErrorPage(() -> {
			register.findViewById(R.id.user_register_submit).performClick();
			// A page with no code gives the generic registration failure.
			Host.waitFor(() -> text(register, R.id.user_register_state).equals("注册失败"));
		});

		register.findViewById(R.id.user_register_quickfill).performClick();
		// A name already on the server gets its own message, and the screen stays open.
		type(register, R.id.user_register_user, registerOnServer("secret1"));
		register.findViewById(R.id.user_register_submit).performClick();
		Host.waitFor(() -> text(register, R.id.user_register_state).equals("该用户名已被注册"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void logInFromMySharesKeepsUserAndEndsWithResultOne() throws Exception {
		String name = registerOnServer("secret1");
		LoginActivity login = logIn(name, "secret1", "listRequest");
		assertTrue(login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
		assertEquals(name, Constans.getLocalUserName(mApp));
		String state = new String(SoundFunUser.decode(kept().getString("state", "")));
		// The kept state decodes to fifteen zeros, the password's MD5 and "sec".
		assertEquals("000000000000000" + SoundFunUser.MD5Encode("secret1") + "sec", state);
	}

	@Test
	public void logInChecksTheFormAndShowsTheServersRefusal() throws Exception {
		// Empty fields are refused before any request.
		LoginActivity login = logIn("", "", null);
		assertEquals("用户名和密码不能为空", text(login, R.id.user_login_state));
		// "abcd" has 4 characters, outside 6 to 16.
		login = logIn("abcd", "secret1", null);
		assertEquals("信息长度错误（6位-16位）", text(login, R.id.user_login_state));
		String name = registerOnServer("secret1");
		withErrorPage(() -> {
			LoginActivity answered = logIn(name, "secret1", null);
			assertEquals("登录失败", text(answered, R.id.user_login_state));
			// After the error page the submit button is enabled again for another try.
			assertTrue(answered.findViewById(R.id.user_login_submit).isEnabled());
		});
		login = logIn(name, "wrong11", null);
		assertEquals("用户名或密码错误", text(login, R.id.user_login_state));
		assertFalse(login.isFinishing());
		// A refused login keeps no user.
		assertEquals("", kept().getString("user", ""));
	}

	@Test
	public void changePasswordUpdatesServerAndKeptState() throws Exception {
		String name = registerOnServer("secret1");
		logIn(name, "secret1", null);
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		assertEquals(name, text(change, R.id.user_changepassword_user));

		type(change, R.id.user_changepassword_oripsw, "secret1");
		type(change, R.id.user_changepassword_password, "secret1");
		type(change, R.id.user_changepassword_confirm, "secret1");
		change.findViewById(R.id.user_changepassword_submit).performClick();
		// An unchanged password is refused at once; the wrong original below needs the server,
		// hence the wait.
		assertEquals("原始密码与新密码不能相同！", text(change, R.id.user_changepassword_state));

		type(change, R.id.user_changepassword_oripsw, "wrong11");
		type(change, R.id.user_changepassword_password, "newpass2");
		type(change, R.id.user_changepassword_confirm, "newpass2");
		change.findViewById(R.id.user_changepassword_submit).performClick();
		Host.waitFor(() -> text(change, R.id.user_changepassword_state).equals("原密码错误"));
		withErrorPage(() -> {
			change.findViewById(R.id.user_changepassword_submit).performClick();
			Host.waitFor(() -> text(change, R.id.user_changepassword_state).equals("更改失败"));
		});

		type(change, R.id.user_changepassword_oripsw, "secret1");
		change.findViewById(R.id.user_changepassword_submit).performClick();
		Host.waitFor(change::isFinishing);
		String state = new String(SoundFunUser.decode(kept().getString("state", "")));
		// After the change the kept state holds the new password as typed between the zeros and
		// "sec", where a login keeps its MD5; the server then accepts the new password.
		assertEquals("000000000000000newpass2sec", state);
		assertTrue(logIn(name, "newpass2", null).isFinishing());
	}

	@Test
	public void logOutClearsKeptUserAndReturnsToShareSquare() throws Exception {
		logIn(registerOnServer("secret1"), "secret1", null);
		// Built with no extras; the share square is looked up by its tab tag.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShareActivity share = (ShareActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_OPENSHARE);
		// Logging out empties both kept values, starts MainActivity on the share tab and finishes
		// the share activity.
		share.findViewById(R.id.btn_share_dislogin).performClick();
		assertEquals("", kept().getString("user", ""));
		assertEquals("", kept().getString("state", ""));
		Intent next = shadowOf(share).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("share", next.getStringExtra("jumptype"));
		assertTrue(share.isFinishing());
	}
}
