// Stand-in for the Alipay payment kit's merchant settings (com.alipay.android.msp.demo.Keys), which
// cannot be had here. The app fills these from its service's config at start.
package com.alipay.android.msp.demo;

public class Keys {

	/** Merchant private key (RSA) orders are signed with. */
	public static String PRIVATE;
	/** Merchant partner id. */
	public static String DEFAULT_PARTNER;
	/** Seller account. */
	public static String DEFAULT_SELLER;
	/** Address the payment platform notifies of a paid order. */
	public static String URL;
	/** Alipay public key (RSA) answers are checked with. */
	public static String PUBLIC;

	/** WeChat pay settings, kept here beside the Alipay ones. */
	public static String WeiXinPaySignKey;
	public static String WeiXinPartnerId;
	public static String WeiXinPartnerKey;
	public static String WeiXinNotifyUrl;
}
