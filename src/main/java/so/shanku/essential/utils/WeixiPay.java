package so.shanku.essential.utils;

import com.alipay.android.msp.demo.Keys;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Builds the WeChat pay request for a prepay id the service returned, with the partner id and
 * sign key that the start screen stored in Keys.
 */
public class WeixiPay {

	/** The app id the pay screens register with the WeChat API. */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Fills req and returns it. The sign is the upper-case MD5 of the fields sorted by name as
	 * name=value pairs joined by "&", followed by "&key=" and the sign key.
	 */
	public static PayReq genPayReq(PayReq req, String prepayId) {
		req.appId = APP_ID;
		req.partnerId = Keys.WeiXinPartnerId;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 hex (32 lower-case characters) of a random number from 0 to 9999.
		req.nonceStr = md5(String.valueOf(new Random().nextInt(10000)));
		// The time is in seconds since the epoch. For example, 1700000000123 ms gives
		// "1700000000".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		// A TreeMap yields the keys in ascending order: appid, noncestr, package, partnerid,
		// prepayid, timestamp.
		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : signParams.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		// Every pair ends with '&', so the key pair follows directly, as in
		// "...&timestamp=1700000000&key=" plus the sign key.
		sb.append("key=").append(Keys.WeiXinPaySignKey);
		req.sign = md5(sb.toString()).toUpperCase();
		return req;
	}

	private static String md5(String text) {
		try {
			// MD5 and UTF-8 are present on every Java platform, so the catches only rethrow as
			// unchecked exceptions.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending. Each byte gives two
				// hex digits, e.g. -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
