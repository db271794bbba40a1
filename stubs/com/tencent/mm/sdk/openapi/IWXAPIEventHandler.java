// Stand-in for the WeChat SDK's callback interface (com.tencent.mm.sdk.openapi.IWXAPIEventHandler),
// which cannot be had here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Hears what WeChat hands the app's entry activity (IWXAPI.handleIntent). */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
