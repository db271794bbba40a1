/*
 * Holds app-wide settings as static fields: fixed numeric payment identifiers, a storage folder
 * path, and mutable payment and validation settings that stay null or zero until other code
 * assigns them.
 */
package so.shanku.essential.utils;

import android.os.Environment;

import java.io.File;

public class Confing {
	
	public static final int ZHIFUBAO_PAYID = 1;
	public static final int UNION_PAYID = 5;	
	public static final int WEICHAT_PAYID = 9;
	/**
	 * Resolved once when the class loads; it ends in a separator, so a file name can be appended
	 * directly, as LogUtil does with log.log.
	 */
	public static final String productPath = Environment.getExternalStorageDirectory().getPath()+File.separator+"Essential"+File.separator;


	public static int ValidationCodeEffectionTime;
	
	//rsa public 
	public static String RSA_ALIPAY_PUBLIC = "";
	//微信支付id
	public static String WeiXinPartnerId;
	//商户号
	public static String WeiXinPartnerKey;
	//微信秘钥
	public static String WeiXinPaySignKey;
	//微信支付回调接口
	public static String WeiXinNotifyUrl;

	//支付宝id
	public static String PayPartnerID;
	//支付宝商户号
	public static String PaySellerNo;
	//支付宝回调接口
	public static String PayNotifyUrl;
	//学生享有优惠
	public static String StudentPriceDiscount;
	// 支付宝产品秘钥(rsa sign key)
	public static String PayPrivateKey;


	/**
	 * Not final, so changing it at runtime affects every reader.
	 */
	public static int PageSize = 10;
	
}
