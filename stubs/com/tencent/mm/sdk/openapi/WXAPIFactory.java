// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which cannot be
// had here. A billing stand-in: WeChat pay is never made, so every payment answers unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/**
	 * For tests only: when true, a payment answers paid. Nothing in the app sets it; a test sets it
	 * and puts it back to false.
	 */
	public static volatile boolean answerPaidForTests = false;

	/** WeChat's answer codes: 0 paid, -2 the user left without paying. */
	private static final int ERR_OK = 0;
	private static final int ERR_USER_CANCEL = -2;
	/** The extra WeChat's answer carries its code in. */
	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

	private WXAPIFactory() {
	}

	/** A client for the app's WeChat use; context may be an activity not yet started. */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context, appId);
	}

	private static class StandInWXAPI implements IWXAPI {
		private final Context context;
		private String appId;

		StandInWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		/**
		 * Nothing is charged: afterwards, on the main thread, WeChat's answer opens the app's
		 * wxapi.WXPayEntryActivity carrying errCode -2 (0 only while answerPaidForTests is set).
		 */
		@Override
		public boolean sendReq(PayReq req) {
			final int result = answerPaidForTests ? ERR_OK : ERR_USER_CANCEL;
			Log.i("IWXAPI", "app " + appId + " prepay " + req.prepayId + " answered " + result);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					String pkg = context.getPackageName();
					Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					answer.putExtra(KEY_ERR_CODE, result);
					context.startActivity(answer);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(KEY_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(KEY_ERR_CODE, ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
