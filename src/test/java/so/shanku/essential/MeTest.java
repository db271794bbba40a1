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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import so.shanku.essential.activity.LoginActivity;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.NoLoginActivity;
import so.shanku.essential.activity.UserBrandActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.Confing;
import so.shanku.essential.utils.Utils;
import standin.Store;

/** J27-J37: the Me tab and the pages it opens, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
	}

	@Test
	public void meTabLogsInShowsAccountAndLogsOutToGate() throws Exception {
		MainActivity main = meTab();
		assertTrue(AppDriver.visibleTexts(main).containsAll(List.of("登录", "注册")));
		main.findViewById(R.id.tv_goto_login).performClick();
		Intent started = AppDriver.nextStarted();
		Activity login = AppDriver.open(started);
		logInOn(login, "13800000001", "123456");
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		List<String> texts = AppDriver.visibleTexts(main);
		assertTrue(texts.contains("小明"));
		assertTrue(texts.contains("注册时间：2015-03-01"));
		assertFalse(texts.contains("登录"));

		assertFalse(user().get("Tag").getAsString().isEmpty());
		main.findViewById(R.id.bt_my_log_out).performClick();
		press(main.getString(R.string.ensure));
		Intent gate = AppDriver.nextStarted();
		assertEquals(NoLoginActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals(0, gate.getIntExtra("msg1", -1));
		assertFalse(Utils.isHasLogin(main));
		assertEquals("", user().get("Tag").getAsString());
	}

	@Test
	public void avatarPickedCroppedAndUploadedIsShownInHeader() throws Exception {
		MainActivity main = meTab("13800000001", "123456");
		main.findViewById(R.id.iv_taking_pictures).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.select_photo_camera_bt).performClick();
		Intent camera = AppDriver.nextStarted();
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(camera.getParcelableExtra("output"), AppDriver.nextStarted().getData());

		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		File file = new File(main.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		main.findViewById(R.id.iv_taking_pictures).performClick();
		popup.getContentView().findViewById(R.id.select_photo_local_bt).performClick();
		shadowOf(main).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent crop = AppDriver.nextStarted();
		assertTrue(crop.getData().getPath().endsWith("/picked.png"));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		AppDriver.settle();

		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		assertEquals(Base64.getEncoder().encodeToString(png.toByteArray()),
				Store.list("headerPics").get(0).getAsJsonObject().get("Content").getAsString());
		String path = Utils.getUserPic(main);
		assertEquals("http://service.shop.example" + user().get("Photo").getAsString(), path);
		ImageView header = (ImageView) main.findViewById(R.id.iv_taking_pictures);
		for (int i = 0; i < 200 && !(header.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			AppDriver.settle();
		}
		assertEquals(40, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void personalDataSavedByServiceAndPhoneKeepsSex() throws Exception {
		MainActivity main = meTab("13800000001", "123456");
		main.findViewById(R.id.tr_my_the_personal_data).performClick();
		Intent started = AppDriver.nextStarted();
		Activity data = AppDriver.open(started);
		type(data, R.id.et_user_email, "ming@mail.test");
		type(data, R.id.et_user_nickname, " 阿明 ");
		type(data, R.id.et_user_truename, "王明");
		data.findViewById(R.id.bt_confirm).performClick();
		AppDriver.settle();

		assertTrue(data.isFinishing());
		assertEquals("阿明", user().get("NickName").getAsString());
		assertEquals("ming@mail.test", user().get("Email").getAsString());
		assertEquals("王明", user().get("RealName").getAsString());
		assertEquals(1, user().get("Sex").getAsInt());
		assertEquals(1, Utils.getUserSex(main));
		AppDriver.returnResult(main, started, data);
		assertTrue(AppDriver.visibleTexts(main).contains("阿明"));
	}

	@Test
	public void passwordChangedWithSmsCodeThenLogsIn() throws Exception {
		MainActivity main = meTab("13800000001", "123456");
		main.findViewById(R.id.tr_my_security_center).performClick();
		Activity security = AppDriver.follow();
		security.findViewById(R.id.linear_change_password).performClick();
		Activity change = AppDriver.follow();
		type(change, R.id.et_input_phone, "13800000001");
		change.findViewById(R.id.btn_send_code).performClick();
		AppDriver.settle();
		String code = code("13800000001");
		type(change, R.id.et_input_password, code.equals("000000") ? "000001" : "000000");
		change.findViewById(R.id.bt_confirm).performClick();
		AppDriver.settle();
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		assertTrue(change.findViewById(R.id.linearlayout_confirm_phone).isShown());

		type(change, R.id.et_input_password, code);
		change.findViewById(R.id.bt_confirm).performClick();
		AppDriver.settle();
		type(change, R.id.et_new_password, "abc12345");
		type(change, R.id.et_confirm_password, "abc12345");
		change.findViewById(R.id.bt_confirm).performClick();
		AppDriver.settle();
		assertTrue(change.isFinishing());

		logInOn(AppDriver.start(LoginActivity.class), "13800000001", "123456");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		Activity login = AppDriver.start(LoginActivity.class);
		logInOn(login, "13800000001", "abc12345");
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneChangedAfterAccountAndPasswordCheck() throws Exception {
		MainActivity main = meTab("13800000001", "123456");
		main.findViewById(R.id.tr_my_security_center).performClick();
		Activity security = AppDriver.follow();
		security.findViewById(R.id.linear_change_phone).performClick();
		Activity first = AppDriver.follow();
		type(first, R.id.user_account_ed, "13800000001");
		type(first, R.id.user_pwd_ed, "abc12345");
		first.findViewById(R.id.btn_next).performClick();
		AppDriver.settle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());

		type(first, R.id.user_pwd_ed, "123456");
		first.findViewById(R.id.btn_next).performClick();
		AppDriver.settle();
		Intent started = AppDriver.nextStarted();
		Activity second = AppDriver.open(started);
		type(second, R.id.user_account_ed, "13900000017");
		second.findViewById(R.id.btn_send_code).performClick();
		AppDriver.settle();
		type(second, R.id.user_code_ed, code("13900000017"));
		second.findViewById(R.id.user_confirm_bt).performClick();
		AppDriver.settle();

		assertEquals("13900000017", user().get("Phone").getAsString());
		assertEquals("13900000017", Utils.getUserPhone(main));
		AppDriver.returnResult(first, started, second);
		assertTrue(first.isFinishing());
	}

	@Test
	public void visitorBindsPhoneAndSecurityCentreThenOffersChange() throws Exception {
		Activity gate = AppDriver.start(NoLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				NoLoginActivity.class).putExtra("msg1", 0));
		gate.findViewById(R.id.vistor_login_tv).performClick();
		AppDriver.settle();
		Activity security = AppDriver.start(so.shanku.essential.activity.UserChangeMainActivity.class);
		assertEquals(security.getString(R.string.bind_phone), text(security, R.id.tv_changephone));
		assertFalse(security.findViewById(R.id.linear_change_password).isShown());
		security.findViewById(R.id.linear_change_phone).performClick();
		Activity bind = AppDriver.follow();
		type(bind, R.id.user_account_ed, "13900000017");
		bind.findViewById(R.id.btn_send_code).performClick();
		AppDriver.settle();
		type(bind, R.id.user_code_ed, code("13900000017"));
		type(bind, R.id.user_pwd_ed, "abc12345");
		bind.findViewById(R.id.user_confirm_bt).performClick();
		AppDriver.settle();
		assertTrue(bind.isFinishing());

		new android.app.Instrumentation().callActivityOnRestart(security);
		assertEquals(security.getString(R.string.change_phone), text(security, R.id.tv_changephone));
		assertTrue(security.findViewById(R.id.linear_change_password).isShown());
		Activity login = AppDriver.start(LoginActivity.class);
		logInOn(login, "13900000017", "abc12345");
		assertTrue(login.isFinishing());
	}

	@Test
	public void collectionOpensProductAndLongPressRemovesIt() throws Exception {
		MainActivity main = meTab("13800000001", "123456");
		main.findViewById(R.id.tr_my_collection).performClick();
		System.out.println("T0 " + System.currentTimeMillis());
		Activity collection = AppDriver.follow();
		System.out.println("T00 " + System.currentTimeMillis());
		View row = row(collection.getWindow().getDecorView(), "亚麻床单");
		row.performClick();
		assertEquals("3", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("goods_id"));

		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		System.out.println("T1 " + System.currentTimeMillis());
		assertNull(AppDriver.nextStarted());
		press(collection.getString(R.string.ensure));
		System.out.println("T2 " + System.currentTimeMillis()+ " " + AppDriver.visibleTexts(collection));

		assertEquals("[1]", user().get("Collects").toString());
		List<String> texts = AppDriver.visibleTexts(collection);
		assertFalse(texts.contains("亚麻床单"));
		assertTrue(texts.contains("棉麻衬衫"));
	}

	@Test
	public void followedBrandsOpenShopAndUnfollowRecentBrandsListed() throws Exception {
		MainActivity main = meTab("13800000001", "123456");
		main.findViewById(R.id.tr_my_brand).performClick();
		Activity brands = AppDriver.follow();
		ListView list = (ListView) brands.findViewById(R.id.xlistview_manbrand);
		list.performItemClick(null, 1, 0);
		assertEquals("1", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("vendor_id"));
		List<String> texts = AppDriver.visibleTexts(brands);
		assertEquals(List.of("素白", "女装", "已关注", "木野", "男装", "已关注"), texts.subList(3, 9));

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

	@Test
	public void myCouponsShowOnlyUsableOnes() throws Exception {
		MainActivity main = meTab("13800000001", "123456");
		main.findViewById(R.id.tr_my_coupons).performClick();
		List<String> texts = AppDriver.visibleTexts(AppDriver.follow());
		assertTrue(texts.containsAll(List.of("满200减20", "全场八五折", "素白专享减50")));
		assertFalse(texts.contains("新人减10"));
	}

	@Test
	public void aboutContactAndHelpPages() throws Exception {
		MainActivity main = meTab();
		main.findViewById(R.id.title_menu_iv).performClick();
		main.findViewById(R.id.tr_my_about_us).performClick();
		assertTrue(AppDriver.visibleTexts(AppDriver.follow()).get(1).startsWith("本店精选原创设计品牌"));
		main.findViewById(R.id.tr_my_contact_us).performClick();
		Activity contact = AppDriver.follow();
		contact.findViewById(R.id.linear_call_phone).performClick();
		assertEquals("tel:4000000000", AppDriver.nextStarted().getDataString());
		contact.findViewById(R.id.linear_send_email).performClick();
		assertEquals("mailto:service@shop.example", AppDriver.nextStarted().getDataString());
		main.findViewById(R.id.tr_my_help_center).performClick();
		android.webkit.WebView web = (android.webkit.WebView) AppDriver.follow().findViewById(R.id.register_agreement_wv);
		assertEquals("http://m.mall.example/ShopMall/Help_Center_App", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedbackSentAndEmptyTextRefused() throws Exception {
		MainActivity main = meTab("13800000001", "123456");
		main.findViewById(R.id.title_menu_iv).performClick();
		main.findViewById(R.id.tr_my_feedback).performClick();
		Activity feedback = AppDriver.follow();
		type(feedback, R.id.et_feedback, "  ");
		feedback.findViewById(R.id.btn_feed_back_confirm).performClick();
		AppDriver.settle();
		assertEquals(main.getString(R.string.input_feedback_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Store.list("opinions").size());

		type(feedback, R.id.et_feedback, "希望多上新品");
		type(feedback, R.id.et_leave_phone, "13800000001");
		feedback.findViewById(R.id.btn_feed_back_confirm).performClick();
		AppDriver.settle();
		assertTrue(feedback.isFinishing());
		com.google.gson.JsonObject opinion = Store.list("opinions").get(0).getAsJsonObject();
		assertEquals("1", opinion.get("UserId").getAsString());
		assertEquals("希望多上新品", opinion.get("Content").getAsString());
		assertEquals("13800000001", opinion.get("Phone").getAsString());
	}

	@Test
	public void newerVersionIsDownloadedSameVersionIsCurrent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.db.getAsJsonObject("config").addProperty("VersionNo", "1.1");
		MainActivity main = AppDriver.start(MainActivity.class);
		File apk = new File(Confing.productPath + main.getString(R.string.app_name) + ".apk");
		apk.delete();
		press(main.getString(R.string.app_version_update));
		Intent install = AppDriver.nextStarted();
		assertEquals(Uri.fromFile(apk), install.getData());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		new java.util.zip.ZipOutputStream(zip).close();
		assertEquals(Base64.getEncoder().encodeToString(zip.toByteArray()),
				Base64.getEncoder().encodeToString(Files.readAllBytes(apk.toPath())));

		Store.db.getAsJsonObject("config").addProperty("VersionNo", MyApplication.getInstance().getVersionName());
		main.findViewById(R.id.userCenter_page_tv).performClick();
		AppDriver.settle();
		main.findViewById(R.id.title_menu_iv).performClick();
		main.findViewById(R.id.tr_my_version_checking).performClick();
		AppDriver.settle();
		assertEquals(main.getString(R.string.app_version_newest), ShadowToast.getTextOfLatestToast());
	}

	private static MainActivity meTab(String... account) throws Exception {
		if (account.length > 0) {
			logInOn(AppDriver.start(LoginActivity.class), account[0], account[1]);
		}
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.userCenter_page_tv).performClick();
		AppDriver.settle();
		return main;
	}

	private static void logInOn(Activity login, String account, String password) {
		type(login, R.id.user_account_ed, account);
		type(login, R.id.user_pwd_ed, password);
		login.findViewById(R.id.login_login_bt).performClick();
		AppDriver.settle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the button with this text on the dialog showing now. */
	private static void press(String button) {
		row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
		AppDriver.settle();
	}

	/** The clickable view holding the shown text. */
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

	private static com.google.gson.JsonObject user() {
		return Store.find("users", "Id", "1");
	}

	/** The SMS code the stand-in sent to this phone. */
	private static String code(String phone) {
		return Store.find("codes", "To", phone).get("Code").getAsString();
	}
}
