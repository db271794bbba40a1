package so.shanku.essential;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import so.shanku.essential.activity.SplashActivity;
import so.shanku.essential.utils.Confing;

/**
 * Starts the app: the service stand-in, then the launcher SplashActivity under Robolectric; follows
 * each screen the app opens until it rests, prints each with its visible text, and writes a PNG of
 * the last screen to target/last-screen.png. Run only when named (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		// External storage reads as mounted, so code that checks for it before writing finds it
		// usable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = AppDriver.start(SplashActivity.class);
		print(screen);
		System.out.println("   settings from the service: PartnerID=" + Confing.PayPartnerID + ", SellerNo="
				+ Confing.PaySellerNo + ", NotifyUrl=" + Confing.PayNotifyUrl + ", PageSize=" + Confing.PageSize
				+ ", ValidationCodeEffectionTime=" + Confing.ValidationCodeEffectionTime);
		// At most 20 rounds of 1000 ms, so an app that keeps opening screens still ends the run.
		for (int step = 0; step < 20; step++) {
			AppDriver.advance(1000);
			Intent next = AppDriver.nextStarted();
			// Nothing new was started. A finishing screen may still start its successor, so wait
			// another round; otherwise the app is at rest.
			if (next == null) {
				if (screen.isFinishing()) {
					continue;
				}
				break;
			}
			Activity opened = AppDriver.open(next);
			// An intent that is not for a screen of this app opens nothing; it is printed and the
			// current screen stays the last one.
			if (opened == null) {
				System.out.println("== (another app) " + next);
				continue;
			}
			screen = opened;
			print(screen);
		}
		// The system property "screenshot" chooses the file; without it the PNG goes to
		// target/last-screen.png.
		AppDriver.screenshot(screen, System.getProperty("screenshot", "target/last-screen.png"));
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": "
				+ String.join(" | ", AppDriver.visibleTexts(screen)));
	}
}
