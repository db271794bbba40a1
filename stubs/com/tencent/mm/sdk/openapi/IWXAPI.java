// Stand-in for the WeChat SDK's client interface (com.tencent.mm.sdk.openapi.IWXAPI), which cannot
// be had here. Made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	/** Registers the app under its WeChat app id. */
	boolean registerApp(String appId);

	/** Sends the request to WeChat; the answer comes back to the app's wxapi.WXPayEntryActivity. */
	boolean sendReq(PayReq req);

	/** Hands the answer an intent from WeChat carries to handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
