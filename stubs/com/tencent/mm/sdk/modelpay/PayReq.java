// Stand-in for the WeChat SDK's payment request (com.tencent.mm.sdk.modelpay.PayReq), which cannot
// be had here.
package com.tencent.mm.sdk.modelpay;

/** One order to pay in WeChat, signed by the merchant. */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
