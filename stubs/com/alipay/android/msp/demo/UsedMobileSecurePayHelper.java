// Stand-in for the Alipay payment kit's helper (com.alipay.android.msp.demo.UsedMobileSecurePayHelper),
// which cannot be had here. A billing stand-in: no payment is made, so every order answers unpaid.
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UsedMobileSecurePayHelper {

	private static final String TAG = "UsedMobileSecurePayHelper";

	/**
	 * For tests only: when true, play() answers paid. Nothing in the app sets it; a test sets it and
	 * puts it back to false.
	 */
	public static volatile boolean answerPaidForTests = false;

	public UsedMobileSecurePayHelper(Activity activity) {
	}

	/** Tells whether a payment ended; callBack hears it on the main thread. */
	public interface IPayCallBack {
		void payed(boolean isOK);
	}

	/**
	 * Pays the order (number, subject, price in yuan). Nothing is charged here: callBack.payed(false)
	 * runs afterwards on the main thread (payed(true) only while answerPaidForTests is set).
	 */
	public void play(String orderNum, String subject, double price, final IPayCallBack callBack) {
		final boolean paid = answerPaidForTests;
		Log.i(TAG, "order " + orderNum + " (" + subject + ", " + price + ") answered "
				+ (paid ? "paid" : "unpaid"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.payed(paid);
			}
		});
	}
}
