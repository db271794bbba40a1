package so.shanku.essential;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupWindow;

import aym.util.json.JsonMap;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
	}

	void login() {
		JsonMap<String, Object> user = new JsonMap<String, Object>();
		user.put("Id", "1");
		user.put("UserName", "13800000001");
		user.put("Phone", "13800000001");
		user.put("NickName", "小明");
		user.put("Sex", 1);
		user.put("RegistTimeH5", "2015-03-01");
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), user);
	}

	@Test
	public void exploreLoggedOut() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.userCenter_page_tv).performClick();
		AppDriver.settle();
		System.out.println("ME: " + AppDriver.visibleTexts(main));
		main.findViewById(R.id.tv_goto_login).performClick();
		Intent li = AppDriver.nextStarted();
		System.out.println("login intent " + li);
		Activity login = AppDriver.open(li);
		((EditText) login.findViewById(R.id.user_account_ed)).setText("13800000001");
		((EditText) login.findViewById(R.id.user_pwd_ed)).setText("123456");
		login.findViewById(R.id.login_login_bt).performClick();
		AppDriver.settle();
		System.out.println("login finishing " + login.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		shadowOf(main).receiveResult(li, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		AppDriver.settle();
		System.out.println("ME2: " + AppDriver.visibleTexts(main));
		main.findViewById(R.id.bt_my_log_out).performClick();
		so.shanku.essential.view.WihteRoundCornersDialog d = (so.shanku.essential.view.WihteRoundCornersDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog texts " + AppDriver.visibleTexts(main));
		android.view.View dv = d.getWindow().getDecorView();
		java.util.List<String> t = new java.util.ArrayList<>();
		System.out.println("dlg: " + dumpTexts(dv));
	}

	static String dumpTexts(android.view.View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append("#").append(v.getId()).append(" | ");
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(dumpTexts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void exploreAvatar() throws Exception {
		login();
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.userCenter_page_tv).performClick();
		AppDriver.settle();
		main.findViewById(R.id.iv_taking_pictures).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		System.out.println("popup " + pw + " showing " + (pw != null && pw.isShowing()));
		pw.getContentView().findViewById(R.id.select_photo_local_bt).performClick();
		Intent pick = AppDriver.nextStarted();
		System.out.println("pick " + pick);
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Intent crop = AppDriver.nextStarted();
		System.out.println("crop " + crop + " " + crop.getExtras());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", b));
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " pic " + Utils.getUserPic(main));
		System.out.println("user " + Store.find("users", "Id", "1"));
		Thread.sleep(1500);
		AppDriver.settle();
		System.out.println("drawable " + ((android.widget.ImageView) main.findViewById(R.id.iv_taking_pictures)).getDrawable());
		// camera
		main.findViewById(R.id.iv_taking_pictures).performClick();
		pw.getContentView().findViewById(R.id.select_photo_camera_bt).performClick();
		Intent cam = AppDriver.nextStarted();
		System.out.println("cam " + cam + " " + cam.getExtras());
		shadowOf(main).receiveResult(cam, Activity.RESULT_OK, null);
		crop = AppDriver.nextStarted();
		System.out.println("crop2 " + crop);
	}

	@Test
	public void exploreData() throws Exception {
		login();
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.userCenter_page_tv).performClick();
		AppDriver.settle();
		main.findViewById(R.id.tr_my_the_personal_data).performClick();
		Intent di = AppDriver.nextStarted();
		Activity data = AppDriver.open(di);
		System.out.println("DATA " + AppDriver.visibleTexts(data));
		((EditText) data.findViewById(R.id.et_user_email)).setText("a@b.example");
		((EditText) data.findViewById(R.id.et_user_nickname)).setText("阿明");
		((EditText) data.findViewById(R.id.et_user_truename)).setText("王明");
		data.findViewById(R.id.bt_confirm).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " finishing " + data.isFinishing());
		System.out.println("user " + Store.find("users", "Id", "1"));
		System.out.println("sex local " + Utils.getUserSex(main));
		shadowOf(main).receiveResult(di, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
		AppDriver.settle();
		System.out.println("ME " + AppDriver.visibleTexts(main));
	}

	@Test
	public void explorePassword() throws Exception {
		login();
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.userCenter_page_tv).performClick();
		AppDriver.settle();
		main.findViewById(R.id.tr_my_security_center).performClick();
		Activity sec = AppDriver.follow();
		System.out.println("SEC " + AppDriver.visibleTexts(sec));
		sec.findViewById(R.id.linear_change_password).performClick();
		Activity pw = AppDriver.follow();
		System.out.println("PW " + AppDriver.visibleTexts(pw));
		((EditText) pw.findViewById(R.id.et_input_phone)).setText("13800000001");
		pw.findViewById(R.id.btn_send_code).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " codes " + Store.list("codes"));
		String code = Store.list("codes").get(0).getAsJsonObject().get("Code").getAsString();
		((EditText) pw.findViewById(R.id.et_input_password)).setText("000000".equals(code) ? "111111" : "000000");
		pw.findViewById(R.id.bt_confirm).performClick();
		AppDriver.settle();
		System.out.println("wrong toast " + ShadowToast.getTextOfLatestToast());
		((EditText) pw.findViewById(R.id.et_input_password)).setText(code);
		pw.findViewById(R.id.bt_confirm).performClick();
		AppDriver.settle();
		System.out.println("PW2 " + AppDriver.visibleTexts(pw));
		((EditText) pw.findViewById(R.id.et_new_password)).setText("abc12345");
		((EditText) pw.findViewById(R.id.et_confirm_password)).setText("abc12345");
		pw.findViewById(R.id.bt_confirm).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " finishing " + pw.isFinishing() + " user " + Store.find("users", "Id", "1"));
	}

	@Test
	public void explorePhone() throws Exception {
		login();
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.userCenter_page_tv).performClick();
		AppDriver.settle();
		main.findViewById(R.id.tr_my_security_center).performClick();
		Intent si = AppDriver.nextStarted();
		Activity sec = AppDriver.open(si);
		sec.findViewById(R.id.linear_change_phone).performClick();
		Intent fi = AppDriver.nextStarted();
		Activity first = AppDriver.open(fi);
		System.out.println("FIRST " + AppDriver.visibleTexts(first));
		((EditText) first.findViewById(R.id.user_account_ed)).setText("13800000001");
		((EditText) first.findViewById(R.id.user_pwd_ed)).setText("abc12345");
		first.findViewById(R.id.btn_next).performClick();
		AppDriver.settle();
		System.out.println("wrong pw toast " + ShadowToast.getTextOfLatestToast() + " next " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		((EditText) first.findViewById(R.id.user_pwd_ed)).setText("123456");
		first.findViewById(R.id.btn_next).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		Intent ni = AppDriver.nextStarted();
		Activity second = AppDriver.open(ni);
		System.out.println("SECOND " + AppDriver.visibleTexts(second));
		((EditText) second.findViewById(R.id.user_account_ed)).setText("13900000009");
		second.findViewById(R.id.btn_send_code).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " codes " + Store.list("codes"));
		String code = Store.list("codes").get(0).getAsJsonObject().get("Code").getAsString();
		((EditText) second.findViewById(R.id.user_code_ed)).setText(code);
		second.findViewById(R.id.user_confirm_bt).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " finishing " + second.isFinishing() + " user " + Store.find("users", "Id", "1") + " local " + Utils.getUserPhone(main));
		shadowOf(first).receiveResult(ni, shadowOf(second).getResultCode(), null);
		System.out.println("first finishing " + first.isFinishing());
		new android.app.Instrumentation().callActivityOnRestart(sec);
		System.out.println("SEC " + AppDriver.visibleTexts(sec));
	}
}
