/*
 * Robolectric tests that start SplashActivity against the service AppDriver launches, then check
 * what it leaves behind: the static Confing and Keys settings, the next intent it started and
 * whether it is finishing. Store holds the data that service answers with, and each test can
 * change it, so it is reset first. Most tests call AppDriver.advance(3000) before checking, so the
 * splash has time to act.
 */
package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aym.util.json.JsonMap;
import com.alipay.android.msp.demo.Keys;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.NoLoginActivity;
import so.shanku.essential.activity.SplashActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.Confing;
import so.shanku.essential.utils.Utils;
import standin.Store;

/** The splash loads the pay and app settings (and, logged in, the followed brands), then goes on. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		// Tests remove or edit Store.db entries, so without this reset one test's changes would
		// leak into the next.
		Store.reset();
	}

	@Test
	public void loggedOutSplashAppliesSettingsThenOpensGate() {
		SplashActivity splash = AppDriver.start(SplashActivity.class);
		AppDriver.advance(3000);

		assertEquals("2088000000000000", Confing.PayPartnerID);
		assertEquals(120, Confing.ValidationCodeEffectionTime);
		assertEquals("stand-in-private-key", Keys.PRIVATE);
		Intent next = AppDriver.nextStarted();
		assertEquals(NoLoginActivity.class.getName(), next.getComponent().getClassName());
		// -1 is only the fallback, so a 0 here shows the splash put msg1 on the intent.
		assertEquals(0, next.getIntExtra("msg1", -1));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loggedInSplashPreloadsFollowedBrandsThenOpensMain() {
		// Saving a user with an Id makes the splash take the logged-in path, which loads followed
		// brands.
		JsonMap<String, Object> user = new JsonMap<String, Object>();
		user.put("Id", "1");
		user.put("UserName", "13800000001");
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), user);

		AppDriver.start(SplashActivity.class);
		AppDriver.advance(3000);

		// Store's data gives user "1" two followed brands, and brand "2" is one of them.
		assertEquals(2, MyApplication.getInstance().getAttentionBrands().size());
		assertTrue(MyApplication.getInstance().validateAttendBrands("2"));
		assertEquals(MainActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void emptySettingsReplyEndsSplashWithNetworkError() throws Exception {
		// Removing the config entry makes the settings reply empty, and the splash then fails at
		// once, with no advance needed.
		Store.db.remove("config");
		SplashActivity splash = AppDriver.start(SplashActivity.class);

		assertEquals(splash.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());

		Store.reset();
		// With a config present but an empty PrivateKey, the splash finishes but starts no next
		// screen.
		Store.db.getAsJsonObject("config").addProperty("PrivateKey", "");
		splash = AppDriver.start(SplashActivity.class);
		AppDriver.advance(3000);
		assertTrue(splash.isFinishing());
		assertNull(AppDriver.nextStarted());
	}
}
