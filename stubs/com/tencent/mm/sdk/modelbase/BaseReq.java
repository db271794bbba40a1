// Stand-in for the WeChat SDK's request base class (com.tencent.mm.sdk.modelbase.BaseReq), which
// cannot be had here.
package com.tencent.mm.sdk.modelbase;

/** A request WeChat sends to the app. */
public class BaseReq {
}
