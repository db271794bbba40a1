// Stand-in for the Umeng social SDK's sign-in service (com.umeng.socialize.controller.UMSocialService),
// which cannot be had here. A plain sign-in stand-in: every platform asked for grants access to this
// device's account on it, so the app's third-party login runs on to its own service.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	private static final String PREFS = "umeng_standin";
	private static final String KEY_DEVICE = "device_key";

	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Signs in with the platform: onStart, then onComplete with a Bundle holding the account's "uid",
	 * on the main thread.
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		final String uid = accountId(context, platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	/**
	 * The profile of this device's account on the platform: onStart, then onComplete(200, info) on
	 * the main thread. QQ and Sina give screen_name and profile_image_url, WeChat nickname and
	 * headimgurl; all give uid and openid. The account has no photo, so the picture address is empty.
	 */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		String uid = accountId(context, platform);
		String name = platformName(platform) + "用户" + uid.substring(0, 4);
		final Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("openid", uid);
		if (platform == SHARE_MEDIA.WEIXIN) {
			info.put("nickname", name);
			info.put("headimgurl", "");
		} else {
			info.put("screen_name", name);
			info.put("profile_image_url", "");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(200, info);
			}
		});
	}

	private static String platformName(SHARE_MEDIA platform) {
		switch (platform) {
		case QQ:
			return "QQ";
		case SINA:
			return "微博";
		default:
			return "微信";
		}
	}

	/** This device's account id on the platform: the same on every call, different per platform. */
	private static String accountId(Context context, SHARE_MEDIA platform) {
		return sha1(platform.name() + ":" + deviceKey(context)).substring(0, 32).toUpperCase();
	}

	private static synchronized String deviceKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = prefs.getString(KEY_DEVICE, null);
		if (key == null) {
			key = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_DEVICE, key).commit();
		}
		return key;
	}

	private static String sha1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
