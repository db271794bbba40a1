package so.shanku.essential;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import aym.util.getservicesdata.GetServicesDataUtil;
import standin.ServiceServer;

/**
 * Drives the app as the user would under Robolectric: starts the service stand-in, opens the
 * activities the app starts, waits for its background requests and idles the main looper.
 */
public class AppDriver {

	public static void startServer() throws Exception {
		ServiceServer.start();
	}

	/** Waits until every request the app made has called back on the main thread. */
	public static void settle() {
		// Capped at 30 s so a request that never calls back ends the wait instead of hanging the
		// test; the test's assertions then fail.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling each pass runs the callbacks that background threads have posted to the main
			// thread so far.
			shadowOf(Looper.getMainLooper()).idle();
			if (GetServicesDataUtil.PENDING.get() == 0 || System.currentTimeMillis() > end) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A last idle runs whatever the final callback posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper (animations, delays), then settles. */
	public static void advance(long millis) {
		// Moves the looper's clock ahead, so posts delayed up to millis run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible. Settling makes the
		// screen's first requests answer before it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return controller.get();
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the activity an intent names, as the system would, or returns null for another app's. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		// A null component (an implicit intent such as a share chooser) counts as another app's.
		if (component == null || !component.getClassName().startsWith("so.shanku.essential")) {
			return null;
		}
		return start((Class<Activity>) Class.forName(component.getClassName()), intent);
	}

	/** Opens the next activity the app started. */
	public static Activity follow() throws ClassNotFoundException {
		Intent intent = nextStarted();
		return intent == null ? null : open(intent);
	}

	/** Hands a finished child's result to the activity that started it for a result. */
	public static void returnResult(Activity parent, Intent startedIntent, Activity child) {
		shadowOf(parent).receiveResult(startedIntent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		settle();
	}

	/** The texts a user sees on the activity's screen. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown is false if this view or any ancestor is hidden, so the whole subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty field with a hint reports the hint in brackets, e.g. hint "Phone" gives
			// "[Phone]".
			if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				text = "[" + ((EditText) view).getHint() + "]";
			}
			if (text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap refuses a zero size, so a decor view that was never laid out gives a 1x1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
