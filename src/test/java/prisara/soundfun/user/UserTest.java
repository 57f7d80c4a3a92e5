package prisara.soundfun.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prisara.soundfun.Constans;
import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
	private Context mApp;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		Host.setUp(RuntimeEnvironment.getApplication());
	}

	@Test
	public void keptUserIsEncodedAndReadBack() {
		SharedPreferences sp = mApp.getSharedPreferences("SoundFunUser", Context.MODE_PRIVATE);
		String kept = new String(SoundFunUser.encode("小明user1sec".getBytes()));
		sp.edit().putString("user", kept).putString("showname", kept).commit();
		assertEquals("小明user1", Constans.getLocalUserName(mApp));
		assertEquals(false, kept.contains("user1"));
	}
}
