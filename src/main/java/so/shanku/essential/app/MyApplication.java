/*
 * Application singleton reached through getInstance; instance is set in onCreate, so it is null
 * before the application is created. It sets up the image loader and its display options, and
 * keeps a bitmap map and the followed-brand list with add, remove and check by id. It also holds
 * cart and push counters and screen metrics, and offers sharing, the social service, the local
 * IPv4 address and the version name. All of this state lives in memory only.
 */
package so.shanku.essential.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import aym.util.json.JsonMap;
import so.shanku.essential.R;
import so.shanku.essential.getdata.GetDataConfing;

/**
 * 全局的应用对象：图片缓存、关注的品牌、购物车和消息数量、屏幕尺寸等
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	/**
	 * Keyed by image address; the list adapters read it before falling back to the image loader.
	 */
	private Map<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();
	/**
	 * Each entry is a map whose "id" holds a vendor id; entries added locally carry only that key.
	 */
	private List<JsonMap<String, Object>> attentionBrands = new ArrayList<JsonMap<String, Object>>();
	private int shopcart_num;
	private int pushMsgCount;
	private String tempUserAccount;
	private int screenWidth;
	private int screenHeight;
	private float screenDensity;
	private DisplayImageOptions defaultOption, brandDefaultOption, shopBgOption, commentDefaultOption, userHeadOption;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The loader must be set up before any displayImage call, which is why it happens at
		// application start.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// All five sets are built by option from the same icon, so every kind of image shows it
		// while loading, for an empty address and on failure.
		defaultOption = option(R.drawable.app_icon);
		brandDefaultOption = option(R.drawable.app_icon);
		shopBgOption = option(R.drawable.app_icon);
		commentDefaultOption = option(R.drawable.app_icon);
		userHeadOption = option(R.drawable.app_icon);
	}

	private DisplayImageOptions option(int res) {
		// Each set caches loaded images both in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(res).showImageForEmptyUri(res)
				.showImageOnFail(res).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public Map<String, Bitmap> getBitmapHashMap() {
		return bitmapHashMap;
	}

	public DisplayImageOptions getDefaultOption() {
		return defaultOption;
	}

	public DisplayImageOptions getBrandDefaultOption() {
		return brandDefaultOption;
	}

	public DisplayImageOptions getShopBgOption() {
		return shopBgOption;
	}

	public DisplayImageOptions getCommentDefaultOption() {
		return commentDefaultOption;
	}

	public DisplayImageOptions getUserHeadOption() {
		return userHeadOption;
	}

	/** 关注的品牌（GetFocusVendorVO 的 Info），为 null 时清空 */
	public void setAttentionBrands(List<JsonMap<String, Object>> brands) {
		// The given list is kept, not copied, so later adds and removes also change the caller's
		// list.
		attentionBrands = brands == null ? new ArrayList<JsonMap<String, Object>>() : brands;
	}

	public List<JsonMap<String, Object>> getAttentionBrands() {
		return attentionBrands;
	}

	public void addAttendBrands(String vendorId) {
		// Checking first keeps ids unique; a new entry holds only the id.
		if (!validateAttendBrands(vendorId)) {
			JsonMap<String, Object> brand = new JsonMap<String, Object>();
			brand.put("id", vendorId);
			attentionBrands.add(brand);
		}
	}

	public void removeAttendBrands(String vendorId) {
		// Walks backwards so removing index i does not shift entries still to be checked, and
		// removes every match: [a, b, a] minus a drops index 2, keeps b, drops index 0, giving
		// [b]. A null vendorId throws here.
		for (int i = attentionBrands.size() - 1; i >= 0; i--) {
			if (vendorId.equals(attentionBrands.get(i).getStringNoNull("id"))) {
				attentionBrands.remove(i);
			}
		}
	}

	public boolean validateAttendBrands(String vendorId) {
		for (JsonMap<String, Object> brand : attentionBrands) {
			// A linear scan by "id" that returns on the first match.
			if (brand.getStringNoNull("id").equals(vendorId)) {
				return true;
			}
		}
		return false;
	}

	public void startAnimation(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.good_retain_anim));
	}

	/** 分享：标题、内容和页面地址交给系统的分享选择 */
	public void showShareCompont(Activity activity, String logoUrl, String relUrl, String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text is content, a space, then Url_Base followed by relUrl; for example, content
		// "Nice" and relUrl "p/1" give "Nice " + Url_Base + "p/1".
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + GetDataConfing.Url_Base + relUrl);
		// The chooser titled with title opens each time, even when a default share app is set.
		activity.startActivity(Intent.createChooser(intent, title));
	}

	public UMSocialService initThirdLogin(Activity activity) {
		return UMServiceFactory.getUMSocialService("com.umeng.login");
	}

	public int getShopcart_num() {
		return shopcart_num;
	}

	public void setShopcart_num(int shopcart_num) {
		this.shopcart_num = shopcart_num;
	}

	public void addShopCartNum() {
		// Only raises the local count; nothing is sent.
		shopcart_num++;
	}

	public int getPushMsgCount() {
		return pushMsgCount;
	}

	public void setPushMsgCount(int pushMsgCount) {
		this.pushMsgCount = pushMsgCount;
	}

	public String getTempUserAccount() {
		return tempUserAccount;
	}

	public void setTempUserAccount(String tempUserAccount) {
		this.tempUserAccount = tempUserAccount;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenDensity(float screenDensity) {
		this.screenDensity = screenDensity;
	}

	/** 本机的 IPv4 地址 */
	public String getIP() {
		// Returns the first non-loopback IPv4 address in interface order; any exception, or no
		// match, falls back to the loopback text.
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "127.0.0.1";
	}

	public String getVersionName() {
		try {
			// If the package is not found, the result is an empty string.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
