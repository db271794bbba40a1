/*
 * Walks through the Me tab and the pages it opens: log in and out, avatar upload, personal data,
 * password and phone changes with SMS codes, collections, followed brands, coupons, info pages,
 * feedback and the update check. Tests tap views by id, follow started activities with open, and
 * answer dialogs by button text with press. Results are checked on screen and in store rows read
 * through user, fields and code. SMS codes are read from the store's codes list.
 */
package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import so.shanku.essential.activity.LoginActivity;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.NoLoginActivity;
import so.shanku.essential.activity.UserBrandActivity;
import so.shanku.essential.activity.UserChangeMainActivity;
import so.shanku.essential.utils.Confing;
import so.shanku.essential.utils.Utils;
import standin.Store;

/** The Me tab and the pages it opens, logged in as the seed's user 1 (13800000001). */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * Unlike HomeTest, no user is saved here. Tests that need one log in through the login screen
	 * via meTab(true).
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
	}

	/**
	 * The login page is opened from the Me tab, and its OK result is handed back to main, which
	 * then shows user 1's name and sign-up time. Logging in sets the user's Tag in the store.
	 * Confirming log-out clears Tag to an empty string, ends the login state and starts the gate
	 * page.
	 */
	@Test
	public void meTabLogsInShowsAccountAndLogsOutToGate() throws Exception {
		MainActivity main = meTab(false);
		assertTrue(AppDriver.visibleTexts(main).containsAll(List.of("登录", "注册")));
		tap(main, R.id.tv_goto_login);
		Intent started = AppDriver.nextStarted();
		logIn(AppDriver.open(started), "13800000001", "123456");
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(AppDriver.visibleTexts(main).containsAll(List.of("小明", "注册时间：2015-03-01")));
		assertFalse(user().get("Tag").getAsString().isEmpty());

		tap(main, R.id.bt_my_log_out);
		press("确定");
		Intent gate = AppDriver.nextStarted();
		assertEquals(NoLoginActivity.class.getName(), gate.getComponent().getClassName());
		assertFalse(Utils.isHasLogin(main));
		assertEquals("", user().get("Tag").getAsString());
	}

	/**
	 * The camera result goes straight to a crop whose data is the camera's output URI. The gallery
	 * result's file URI is cropped the same way, and the crop's bitmap extra is uploaded. The
	 * stored Photo path, prefixed with the service host, becomes the user's picture.
	 */
	@Test
	public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
		MainActivity main = meTab(true);
		tap(main, R.id.iv_taking_pictures);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.select_photo_camera_bt).performClick();
		Intent camera = AppDriver.nextStarted();
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra("output"), AppDriver.nextStarted().getData());

		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		File file = new File(main.getCacheDir(), "picked.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		tap(main, R.id.iv_taking_pictures);
		popup.findViewById(R.id.select_photo_local_bt).performClick();
		shadowOf(main).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = AppDriver.nextStarted();
		assertTrue(crop.getData().getPath().endsWith("/picked.png"));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		AppDriver.settle();

		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("http://service.shop.example" + user().get("Photo").getAsString(), Utils.getUserPic(main));
		ImageView header = (ImageView) main.findViewById(R.id.iv_taking_pictures);
		// The header image is set some time after the upload reply. The loop polls up to 200 times
		// at 50 ms, ten seconds in all, settling each time, until a 40-pixel-wide bitmap shows.
		// The assert after it fails if that never happens.
		for (int i = 0; i < 200 && !(header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 40); i++) {
			Thread.sleep(50);
			AppDriver.settle();
		}
		assertEquals(40, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * The account field is read-only, and the nickname is saved trimmed. Sex stays 1 because no
	 * sex button was tapped. The second visit taps the man button, which saves 0 both in the store
	 * and in the local user info.
	 */
	@Test
	public void personalDataSavedByServiceAndPhoneKeepsSexUntilTapped() throws Exception {
		MainActivity main = meTab(true);
		tap(main, R.id.tr_my_the_personal_data);
		Intent started = AppDriver.nextStarted();
		Activity data = AppDriver.open(started);
		assertFalse(data.findViewById(R.id.et_user_account).isEnabled());
		type(data, R.id.et_user_email, "ming@mail.test");
		type(data, R.id.et_user_nickname, " 阿明 ");
		type(data, R.id.et_user_truename, "王明");
		tap(data, R.id.bt_confirm);
		assertEquals("[阿明, ming@mail.test, 王明, 1]", fields(user(), "NickName", "Email", "RealName", "Sex"));
		AppDriver.returnResult(main, started, data);
		assertTrue(AppDriver.visibleTexts(main).contains("阿明"));

		data = open(main, R.id.tr_my_the_personal_data);
		tap(data, R.id.iv_man);
		tap(data, R.id.bt_confirm);
		assertEquals("[0]", fields(user(), "Sex"));
		assertEquals(0, Utils.getUserSex(main));
	}

	@Test
	public void passwordChangedWithSmsCodeThenLogsIn() throws Exception {
		// The wrong code is picked so it can never equal the stored one: 000001 when the real code
		// is 000000, and 000000 otherwise. A wrong code keeps the phone-confirm step shown. The
		// right one leads to the new-password step, and afterwards only the new password logs in.
		Activity change = open(open(meTab(true), R.id.tr_my_security_center), R.id.linear_change_password);
		type(change, R.id.et_input_phone, "13800000001");
		tap(change, R.id.btn_send_code);
		String code = code("13800000001");
		type(change, R.id.et_input_password, code.equals("000000") ? "000001" : "000000");
		tap(change, R.id.bt_confirm);
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		assertTrue(change.findViewById(R.id.linearlayout_confirm_phone).isShown());

		type(change, R.id.et_input_password, code);
		tap(change, R.id.bt_confirm);
		type(change, R.id.et_new_password, "abc12345");
		type(change, R.id.et_confirm_password, "abc12345");
		tap(change, R.id.bt_confirm);
		assertTrue(change.isFinishing());
		logIn(AppDriver.start(LoginActivity.class), "13800000001", "123456");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(AppDriver.start(LoginActivity.class), "13800000001", "abc12345").isFinishing());
	}

	@Test
	public void visitorBindsPhoneThenChangesItAfterAccountCheck() throws Exception {
		// Starts as a visitor with msg1 0, discards the page the visitor tap starts and opens the
		// security page directly. Before binding, the page offers to bind a phone and hides
		// password change. After binding and a restart, it offers to change the phone and shows
		// password change.
		Activity gate = AppDriver.start(NoLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NoLoginActivity.class).putExtra("msg1", 0));
		tap(gate, R.id.vistor_login_tv);
		AppDriver.nextStarted();
		Activity security = AppDriver.start(UserChangeMainActivity.class);
		assertTrue(AppDriver.visibleTexts(security).contains("绑定手机号"));
		assertFalse(security.findViewById(R.id.linear_change_password).isShown());
		Activity bind = open(security, R.id.linear_change_phone);
		sendCode(bind, "13900000017");
		type(bind, R.id.user_pwd_ed, "abc12345");
		tap(bind, R.id.user_confirm_bt);
		// Calls onRestart directly, and the asserts below show the page updating on it.
		new android.app.Instrumentation().callActivityOnRestart(security);
		assertTrue(AppDriver.visibleTexts(security).contains("更换手机号"));
		assertTrue(security.findViewById(R.id.linear_change_password).isShown());

		// Changing the phone first checks the account's password. A wrong one gives a toast and
		// starts nothing. The right one opens the second step, which binds the new phone with a
		// fresh code. Returning its result finishes the first step, and the new phone then logs
		// in.
		Activity first = open(security, R.id.linear_change_phone);
		type(first, R.id.user_account_ed, "13900000017");
		type(first, R.id.user_pwd_ed, "abc12346");
		tap(first, R.id.btn_next);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());
		type(first, R.id.user_pwd_ed, "abc12345");
		tap(first, R.id.btn_next);
		Intent started = AppDriver.nextStarted();
		Activity second = AppDriver.open(started);
		sendCode(second, "13900000018");
		tap(second, R.id.user_confirm_bt);
		AppDriver.returnResult(first, started, second);
		assertTrue(first.isFinishing());
		assertEquals("13900000018", Utils.getUserPhone(second));
		assertTrue(logIn(AppDriver.start(LoginActivity.class), "13900000018", "abc12345").isFinishing());
	}

	@Test
	public void collectionOpensProductAndLongPressRemovesIt() throws Exception {
		Activity collection = open(meTab(true), R.id.tr_my_collection);
		View row = row(collection.getWindow().getDecorView(), "亚麻床单");
		row.performClick();
		assertEquals("3", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("goods_id"));

		// A press held 100 ms past the long-press timeout and then released opens a confirm dialog
		// instead of the product page. Confirming removes product 3, leaving Collects at [1].
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AppDriver.nextStarted());
		press("确定");
		assertEquals("[1]", user().get("Collects").toString());
		List<String> texts = AppDriver.visibleTexts(collection);
		assertTrue(texts.contains("棉麻衬衫") && !texts.contains("亚麻床单"));
	}

	/**
	 * Position 1 opens vendor 1. Texts 3 to 8 are the two followed brands, three texts each.
	 * Clicking the first row with the followed label unfollows vendor 1, leaving Focus at [2], and
	 * its label at text 5 then reads 关注. With msg1 1 the same page lists recent brands, here 青禾,
	 * and position 1 opens vendor 3.
	 */
	@Test
	public void followedBrandsOpenShopUnfollowAndRecentBrandsListed() throws Exception {
		MainActivity main = meTab(true);
		Activity brands = open(main, R.id.tr_my_brand);
		((ListView) brands.findViewById(R.id.xlistview_manbrand)).performItemClick(null, 1, 0);
		assertEquals("1", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("vendor_id"));
		assertEquals(List.of("素白", "女装", "已关注", "木野", "男装", "已关注"), AppDriver.visibleTexts(brands).subList(3, 9));
		row(brands.getWindow().getDecorView(), "已关注").performClick();
		AppDriver.settle();
		assertEquals("[2]", user().get("Focus").toString());
		assertEquals("关注", AppDriver.visibleTexts(brands).get(5));

		Activity recent = AppDriver.start(UserBrandActivity.class,
				new Intent(main, UserBrandActivity.class).putExtra("msg1", 1));
		assertEquals(List.of("青禾", "家居"), AppDriver.visibleTexts(recent).subList(3, 5));
		((ListView) recent.findViewById(R.id.xlistview_manbrand)).performItemClick(null, 1, 0);
		assertEquals("3", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("vendor_id"));
	}

	/**
	 * Usable coupons are listed, and 新人减10 is not.
	 */
	@Test
	public void myCouponsShowOnlyUsableOnes() throws Exception {
		List<String> texts = AppDriver.visibleTexts(open(meTab(true), R.id.tr_my_coupons));
		assertTrue(texts.containsAll(List.of("满200减20", "全场八五折", "素白专享减50")));
		assertFalse(texts.contains("新人减10"));
	}

	/**
	 * The about page's second visible text is checked. The contact page starts a dial intent and a
	 * mail intent with fixed URIs, and the help page loads its URL into a WebView.
	 */
	@Test
	public void aboutContactAndHelpPages() throws Exception {
		MainActivity main = meTab(false);
		tap(main, R.id.title_menu_iv);
		assertTrue(AppDriver.visibleTexts(open(main, R.id.tr_my_about_us)).get(1).startsWith("本店精选原创设计品牌"));
		Activity contact = open(main, R.id.tr_my_contact_us);
		tap(contact, R.id.linear_call_phone);
		assertEquals("tel:4000000000", AppDriver.nextStarted().getDataString());
		tap(contact, R.id.linear_send_email);
		assertEquals("mailto:service@shop.example", AppDriver.nextStarted().getDataString());
		WebView web = (WebView) open(main, R.id.tr_my_help_center).findViewById(R.id.register_agreement_wv);
		assertEquals("http://m.mall.example/ShopMall/Help_Center_App", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Blank text counts as empty: two spaces give a toast and store no opinion. A real message
	 * finishes the page and stores one opinion with the user id, text and phone.
	 */
	@Test
	public void feedbackSentAndEmptyTextRefused() throws Exception {
		MainActivity main = meTab(true);
		tap(main, R.id.title_menu_iv);
		Activity feedback = open(main, R.id.tr_my_feedback);
		type(feedback, R.id.et_feedback, "  ");
		tap(feedback, R.id.btn_feed_back_confirm);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Store.list("opinions").size());

		type(feedback, R.id.et_feedback, "希望多上新品");
		type(feedback, R.id.et_leave_phone, "13800000001");
		tap(feedback, R.id.btn_feed_back_confirm);
		assertTrue(feedback.isFinishing());
		assertEquals("[1, 希望多上新品, 13800000001]",
				fields(Store.list("opinions").get(0).getAsJsonObject(), "UserId", "Content", "Phone"));
	}

	@Test
	public void newerVersionIsDownloadedSameVersionIsCurrent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.db.getAsJsonObject("config").addProperty("VersionNo", "1.1");
		MainActivity main = AppDriver.start(MainActivity.class);
		// VersionNo 1.1 makes the check on start-up offer an update. The old apk is deleted first,
		// so its length proves this download wrote 22 bytes, and the started intent points at that
		// file. At 1.0 the manual check from the settings row reports the current version.
		File apk = new File(Confing.productPath + "精品商城.apk");
		apk.delete();
		press("立即更新");
		assertEquals(Uri.fromFile(apk), AppDriver.nextStarted().getData());
		assertEquals(22, apk.length());

		Store.db.getAsJsonObject("config").addProperty("VersionNo", "1.0");
		tap(main, R.id.userCenter_page_tv);
		tap(main, R.id.title_menu_iv);
		tap(main, R.id.tr_my_version_checking);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Logging in before MainActivity starts means the Me tab opens with user 1's data.
	 */
	private static MainActivity meTab(boolean loggedIn) throws Exception {
		if (loggedIn) {
			logIn(AppDriver.start(LoginActivity.class), "13800000001", "123456");
		}
		MainActivity main = AppDriver.start(MainActivity.class);
		tap(main, R.id.userCenter_page_tv);
		return main;
	}

	/**
	 * Returns the login activity so callers can check isFinishing, which the tests treat as a
	 * successful log-in.
	 */
	private static Activity logIn(Activity login, String account, String password) {
		type(login, R.id.user_account_ed, account);
		type(login, R.id.user_pwd_ed, password);
		tap(login, R.id.login_login_bt);
		return login;
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		AppDriver.settle();
	}

	/**
	 * Taps, then returns the activity the tap started.
	 */
	private static Activity open(Activity activity, int id) throws Exception {
		tap(activity, id);
		return AppDriver.follow();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void press(String button) {
		row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
		AppDriver.settle();
	}

	/**
	 * Finds the first shown TextView whose text equals text exactly, depth-first. It then climbs
	 * to the nearest ancestor with a click listener, since the row or button takes the click and
	 * the label does not. Returns null when nothing matches.
	 */
	private static View row(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			while (!view.hasOnClickListeners()) {
				view = (View) view.getParent();
			}
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = row(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Reads each named value as a string and joins them in List.toString form, for example [0] for
	 * one field or [a, b] for two.
	 */
	private static String fields(JsonObject row, String... names) {
		List<String> values = new java.util.ArrayList<String>();
		for (String name : names) {
			values.add(row.get(name).getAsString());
		}
		return values.toString();
	}

	private static JsonObject user() {
		return Store.find("users", "Id", "1");
	}

	/**
	 * Takes the stored code row whose To matches the phone.
	 */
	private static String code(String phone) {
		return Store.find("codes", "To", phone).get("Code").getAsString();
	}

	/**
	 * Fills the phone, asks for a code, then types the code stored for that phone. The submit tap
	 * is left to the caller.
	 */
	private static void sendCode(Activity activity, String phone) {
		type(activity, R.id.user_account_ed, phone);
		tap(activity, R.id.btn_send_code);
		type(activity, R.id.user_code_ed, code(phone));
	}
}
