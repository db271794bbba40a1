// Stand-in for the UnionPay payment plugin's entry point (com.unionpay.UPPayAssistEx), which cannot
// be had here. A billing stand-in: no payment is made, so every order answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {

	private static final String TAG = "UPPayAssistEx";

	/** Request code the answer comes back under. */
	private static final int REQUEST_CODE = 10;

	/**
	 * For tests only: when true, startPay answers "success". Nothing in the app sets it; a test sets
	 * it and puts it back to false.
	 */
	public static volatile boolean answerPaidForTests = false;

	private UPPayAssistEx() {
	}

	/**
	 * Starts paying the trade number tn. The stand-in needs no plugin, so it returns 0 (plugin ready);
	 * afterwards, on the main thread, the calling activity's onActivityResult gets an Intent whose
	 * extra "pay_result" is "fail" ("success" only while answerPaidForTests is set). A context that
	 * is not an activity gets no answer.
	 */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		final String payResult = answerPaidForTests ? "success" : "fail";
		Log.i(TAG, "trade " + tn + " (mode " + mode + ") answered " + payResult);
		if (!(context instanceof Activity)) {
			return 0;
		}
		final Activity activity = (Activity) context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", payResult);
				deliverResult(activity, Activity.RESULT_OK, data);
			}
		});
		return 0;
	}

	/** Installs the plugin; the stand-in has none to install, so nothing happens. */
	public static void installUPPayPlugin(Context context) {
		Log.i(TAG, "no plugin to install");
	}

	/** Hands the answer to the activity's onActivityResult, as the plugin screen's result would. */
	private static void deliverResult(Activity activity, int resultCode, Intent data) {
		try {
			Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
					Intent.class);
			onActivityResult.setAccessible(true);
			onActivityResult.invoke(activity, REQUEST_CODE, resultCode, data);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
