package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import so.shanku.essential.activity.AttentionActivity;
import so.shanku.essential.activity.ForgetPasswordFirstActivity;
import so.shanku.essential.activity.LoginActivity;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.NoLoginActivity;
import so.shanku.essential.activity.RegisterActivity;
import so.shanku.essential.activity.RegisterActivity2;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.Utils;
import standin.Store;

/** The gate, log in (password and third-party), register, forgotten password, brand picking. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test starts from the same seeded store and a cleared application state.
		AppDriver.startServer();
		Store.reset();
		// Held on the application instance rather than in the store, so they are reset by hand.
		MyApplication.getInstance().setAttentionBrands(null);
		MyApplication.getInstance().setTempUserAccount(null);
	}

	/**
	 * Settles after the click so any request it started finishes. Typing starts none.
	 */
	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		AppDriver.settle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Used where only which screen opens matters.
	 */
	private static String nextName() {
		return AppDriver.nextStarted().getComponent().getClassName();
	}

	private NoLoginActivity gate() {
		return AppDriver.start(NoLoginActivity.class, new Intent(app, NoLoginActivity.class).putExtra("msg1", 0));
	}

	private static JsonObject user(String id) {
		return Store.find("users", "Id", id);
	}

	/** The code the stand-in printed on its console. */
	private static String sentCode(String to) {
		return Store.find("codes", "To", to).get("Code").getAsString();
	}

	private static LoginActivity logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.user_account_ed, phone);
		type(login, R.id.user_pwd_ed, password);
		tap(login, R.id.login_login_bt);
		return login;
	}

	private static void newPassword(Activity second, String code, String password, String again) {
		type(second, R.id.et_input_code, code);
		type(second, R.id.et_input_password, password);
		type(second, R.id.et_confirm_password, again);
		tap(second, R.id.et_confirm);
	}

	@Test
	public void gateLogInLoadsFollowedBrandsThenOpensMain() throws Exception {
		NoLoginActivity gate = gate();
		tap(gate, R.id.login_bt);
		Intent started = AppDriver.nextStarted();
		// Seed account: 13800000001 with 123456 is user 1, 小明, following brand 2.
		LoginActivity login = logIn((LoginActivity) AppDriver.open(started), "13800000001", "123456");

		assertEquals(login.getString(R.string.login_success), toast());
		assertEquals("1", Utils.getUserId(app));
		assertEquals("小明", Utils.getUserNickName(app));
		assertTrue(MyApplication.getInstance().validateAttendBrands("2"));
		// Hands the login's result back to the gate, which then opens MainActivity.
		AppDriver.returnResult(gate, started, login);
		assertTrue(AppDriver.follow() instanceof MainActivity);
	}

	@Test
	public void logInRefusesWrongPasswordAndBadInput() {
		// Checked in this order: a wrong password from the server, then an empty password, an
		// empty phone and a 5-character password. The last three are refused on the device, and
		// the screen stays open.
		LoginActivity login = logIn(AppDriver.start(LoginActivity.class), "13800000001", "999999");
		assertEquals("密码错误", toast());
		assertEquals("", Utils.getUserId(app));
		logIn(login, "13800000001", "");
		assertEquals(login.getString(R.string.register_password_null), toast());
		logIn(login, "", "123456");
		assertEquals(login.getString(R.string.register_name_null), toast());
		logIn(login, "13800000001", "12345");
		assertEquals(login.getString(R.string.register_passwordRule), toast());
		assertFalse(login.isFinishing());
		// Back on the loading dialog before the answer, then log in again: the dialog shows again.
		type(login, R.id.user_pwd_ed, "999999");
		// Clicked without settling, so the request is still pending and its loading dialog is up.
		login.findViewById(R.id.login_login_bt).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		loading.onBackPressed();
		assertFalse(loading.isShowing());
		login.findViewById(R.id.login_login_bt).performClick();
		// The same dialog instance must show again after being dismissed with back.
		assertTrue(loading.isShowing());
		AppDriver.settle();
		assertFalse(loading.isShowing());
		assertEquals("密码错误", toast());
	}

	@Test
	public void visitorEntersThenLogInKeepsWhatItFollowed() throws Exception {
		NoLoginActivity gate = gate();
		tap(gate, R.id.aggressment_tv);
		Activity page = AppDriver.follow();
		assertEquals("http://m.mall.example/LoginManager/AppRegistAgreement",
				shadowOf((WebView) page.findViewById(R.id.register_agreement_wv)).getLastLoadedUrl());

		tap(gate, R.id.vistor_login_tv);
		// Entering as a visitor makes a temporary account on the server and logs in as it.
		JsonObject visitor = user(Utils.getUserId(app));
		assertTrue(visitor.get("IsTemp").getAsBoolean());
		assertTrue(Utils.getUserLoginStyle(app));
		AttentionActivity pick = (AttentionActivity) AppDriver.follow();
		View chip = ((LinearLayout) ((LinearLayout) pick.findViewById(R.id.attention_layout)).getChildAt(0)).getChildAt(0);
		chip.performClick();
		AppDriver.settle();
		// The first chip follows brand 1.
		assertEquals("[1]", visitor.get("Focus").toString());

		logIn(AppDriver.start(LoginActivity.class), "13800000002", "654321");
		// Logging in merges the visitor's follows into user 2's: [3] plus 1 gives [3,1].
		assertEquals("[3,1]", user("2").get("Focus").toString());
		assertTrue(MyApplication.getInstance().validateAttendBrands("1"));
	}

	@Test
	public void thirdPartyLogInMakesThenFindsTheAccount() throws Exception {
		NoLoginActivity gate = gate();
		tap(gate, R.id.third_login_tv);
		Intent started = AppDriver.nextStarted();
		LoginActivity login = (LoginActivity) AppDriver.open(started);
		tap(login, R.id.login_qq_iv);
		JsonObject made = user(Utils.getUserId(app));
		// QQ sign-in records ThirdType 1, and WeChat, below, records 3.
		assertEquals("1", made.get("ThirdType").getAsString());
		assertTrue(Utils.getUserNickName(app).startsWith("QQ用户"));
		AppDriver.returnResult(gate, started, login);
		assertEquals(AttentionActivity.class.getName(), nextName());

		int users = Store.list("users").size();
		// A second QQ sign-in finds the account made above instead of adding one.
		tap(AppDriver.start(LoginActivity.class, started), R.id.login_qq_iv);
		assertEquals(users, Store.list("users").size());
		assertEquals(made.get("Id").getAsString(), Utils.getUserId(app));
		tap(AppDriver.start(LoginActivity.class, started), R.id.login_wechat_iv);
		assertEquals("3", user(Utils.getUserId(app)).get("ThirdType").getAsString());
	}

	@Test
	public void registerWithSmsCodeAndCountdown() throws Exception {
		NoLoginActivity gate = gate();
		tap(gate, R.id.register_bt);
		Intent started = AppDriver.nextStarted();
		RegisterActivity reg = (RegisterActivity) AppDriver.open(started);
		TextView send = (TextView) reg.findViewById(R.id.btn_send_code);
		type(reg, R.id.user_account_ed, "13900000009");
		send.performClick();
		// One second after sending, the button is disabled and counts down in seconds. By 120 s it
		// is enabled again with the resend text.
		AppDriver.advance(1000);
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().endsWith(reg.getString(R.string.second)));

		// The real code with a digit appended is refused, and no user is created.
		type(reg, R.id.user_code_ed, sentCode("13900000009") + "1");
		type(reg, R.id.user_pwd_ed, "abc123");
		tap(reg, R.id.user_register_bt);
		assertEquals("验证码错误或已过期", toast());
		assertNull(Store.find("users", "Phone", "13900000009"));

		type(reg, R.id.user_code_ed, sentCode("13900000009"));
		tap(reg, R.id.user_register_bt);
		assertEquals("abc123", Store.find("users", "Phone", "13900000009").get("Password").getAsString());
		assertEquals("13900000009", Utils.getUserPhone(app));
		AppDriver.returnResult(gate, started, reg);
		assertEquals(AttentionActivity.class.getName(), nextName());

		AppDriver.advance(120000);
		assertTrue(send.isEnabled());
		assertEquals(reg.getString(R.string.revalidation), send.getText().toString());
	}

	@Test
	public void takenPhoneRefusedAndRegister2LeadsToLogIn() throws Exception {
		RegisterActivity reg = AppDriver.start(RegisterActivity.class);
		type(reg, R.id.user_account_ed, "13800000002");
		tap(reg, R.id.btn_send_code);
		assertEquals("该手机号已注册", toast());
		assertTrue(reg.findViewById(R.id.btn_send_code).isEnabled());

		// Started without the extra, the gate goes straight on to RegisterActivity2.
		NoLoginActivity gate = AppDriver.start(NoLoginActivity.class);
		Intent started = AppDriver.nextStarted();
		RegisterActivity2 reg2 = (RegisterActivity2) AppDriver.open(started);
		tap(reg2, R.id.has_account_tv);
		Intent toLogin = AppDriver.nextStarted();
		LoginActivity login = logIn((LoginActivity) AppDriver.open(toLogin), "13800000002", "654321");
		AppDriver.returnResult(reg2, toLogin, login);
		// Finishing the login finishes RegisterActivity2, which in turn finishes the gate.
		assertTrue(reg2.isFinishing());
		AppDriver.returnResult(gate, started, reg2);
		assertTrue(gate.isFinishing());
	}

	@Test
	public void forgottenPasswordBySmsThenLogInWithNewOne() throws Exception {
		tap(AppDriver.start(LoginActivity.class), R.id.forget_pwd_tv);
		ForgetPasswordFirstActivity first = (ForgetPasswordFirstActivity) AppDriver.follow();
		type(first, R.id.et_phone_or_email, "13800000002");
		tap(first, R.id.btn_forgetpassword_first_next);
		Intent toSecond = AppDriver.nextStarted();
		Activity second = AppDriver.open(toSecond);
		// A mismatched confirmation is refused, and the same code still works on the next try.
		newPassword(second, sentCode("13800000002"), "newpw88", "newpw89");
		assertEquals(second.getString(R.string.password_differ), toast());
		newPassword(second, sentCode("13800000002"), "newpw88", "newpw88");
		Intent toThird = AppDriver.nextStarted();
		Activity third = AppDriver.open(toThird);
		tap(third, R.id.tv_goto_login);
		// Results go back innermost first: third to second, then second to first.
		AppDriver.returnResult(second, toThird, third);
		AppDriver.returnResult(first, toSecond, second);
		assertTrue(first.isFinishing());

		assertTrue(logIn(AppDriver.start(LoginActivity.class), "13800000002", "newpw88").isFinishing());
		assertEquals("2", Utils.getUserId(app));
	}

	@Test
	public void forgottenPasswordByMailThenWrongSmsCode() throws Exception {
		ForgetPasswordFirstActivity first = AppDriver.start(ForgetPasswordFirstActivity.class);
		// By mail, the code step is skipped and a new password is mailed. The stored one is read
		// back to log in.
		type(first, R.id.et_phone_or_email, "xiaoming@mail.test");
		tap(first, R.id.btn_forgetpassword_first_next);
		Activity third = AppDriver.follow();
		assertTrue(((TextView) third.findViewById(R.id.mod_pwd_result_tv)).getText().toString()
				.contains("xiaoming@mail.test"));
		String mailed = user("1").get("Password").getAsString();
		assertTrue(logIn(AppDriver.start(LoginActivity.class), "13800000001", mailed).isFinishing());

		type(first, R.id.et_phone_or_email, "13800000001");
		tap(first, R.id.btn_forgetpassword_first_next);
		// Code "1" is refused, and the mailed password stays.
		newPassword(AppDriver.follow(), "1", "newpw88", "newpw88");
		assertEquals("验证码错误或已过期", toast());
		assertEquals(mailed, user("1").get("Password").getAsString());
	}

	@Test
	public void pickBrandsFollowUnfollowMoreThenMain() throws Exception {
		// Forty more vendors, so the picker ends with a "more" row that can add rows.
		for (int i = 0; i < 40; i++) {
			JsonObject v = new JsonObject();
			v.addProperty("Id", 100 + i);
			v.addProperty("ShopName", "品牌" + i);
			Store.list("vendors").add(v);
		}
		logIn(AppDriver.start(LoginActivity.class), "13800000002", "654321");
		AttentionActivity pick = AppDriver.start(AttentionActivity.class);
		LinearLayout rows = (LinearLayout) pick.findViewById(R.id.attention_layout);
		View chip = ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
		chip.performClick();
		AppDriver.settle();
		assertTrue(chip.isSelected());
		// User 2 already follows 3, so following 1 gives [3,1].
		assertEquals("[3,1]", user("2").get("Focus").toString());
		assertTrue(MyApplication.getInstance().validateAttendBrands("1"));
		chip.performClick();
		AppDriver.settle();
		assertFalse(chip.isSelected());
		assertFalse(MyApplication.getInstance().validateAttendBrands("1"));

		int before = rows.getChildCount();
		TextView more = (TextView) rows.getChildAt(before - 1);
		assertEquals(pick.getString(R.string.more), more.getText().toString());
		more.performClick();
		assertTrue(rows.getChildCount() > before);

		tap(pick, R.id.go_shopping_bt);
		assertEquals(MainActivity.class.getName(), nextName());
	}
}
