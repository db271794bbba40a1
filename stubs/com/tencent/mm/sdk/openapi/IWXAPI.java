// Stand-in for the WeChat SDK's client interface (com.tencent.mm.sdk.openapi.IWXAPI), which cannot
// be had here. Made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	/** Registers the app under its WeChat app id. */
	boolean registerApp(String appId);

	/** Sends the request to WeChat; the answer comes back as the app's "payresult" broadcast. */
	boolean sendReq(PayReq req);
}
