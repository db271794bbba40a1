// Stand-in for the WeChat SDK's answer base class (com.tencent.mm.sdk.modelbase.BaseResp), which
// cannot be had here.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request of the app. */
public class BaseResp {
	/** 0 done, -1 failed, -2 the user left without finishing. */
	public int errCode;
}
