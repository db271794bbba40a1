/*
 * Checks the account and password typed on the first phone-change screen, then posts them with
 * this device's JPush registration ID to the CheckLogin service. userLoginJudge must run before
 * getData_ChangePhoneFirst, because it is what fills userPhone and userPassword from the inputs.
 * On an accepted reply the callback opens UserChangePhoneSecondActivity with "msg1" set to true.
 * When that screen comes back with RESULT_OK, this screen closes as well.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.StringUtil;

/**
 * 更换手机第一步：验证账号和密码
 */
public class UserChangePhoneFristActivity extends BaseUIActivity {
	@ViewInject(id = R.id.user_account_ed)
	private EditText user_account_ed;
	@ViewInject(id = R.id.user_pwd_ed)
	private EditText user_pwd_ed;
	@ViewInject(click = "btn_next_click", id = R.id.btn_next)
	private TextView btn_next;
	/**
	 * These hold the values read during validation and are the ones sent in the request, not
	 * whatever the inputs contain later.
	 */
	private String userPhone;
	private String userPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_first);
		initActivity(true, R.drawable.back, null, R.string.change_phone, -1,
				null);

	}

	public void btn_next_click(View v) {
		// The request is only sent when both inputs pass, since validation is also what copies
		// them into the fields sent.
		if (userLoginJudge()) {
			getData_ChangePhoneFirst();
		}
	}

	public void getData_ChangePhoneFirst() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("UserAccount", userPhone);
		params.put("Password", userPassword);
		// The push registration ID goes up as "Tag" alongside the credentials.
		params.put("Tag", JPushInterface.getRegistrationID(this));
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/UserWebService.asmx/CheckLogin");
		queue.setWhat(GetDataConfing.what_CheckLogin);

		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				JsonParseHelper.getJsonMap(entity.getInfo());
				// Only a reply that ShowGetDataError accepts leads on to the second step; other
				// replies just end in the dismiss below.
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserChangePhoneFristActivity.this, entity.getInfo())) {
					if (entity.what == GetDataConfing.what_CheckLogin) {

						Intent intent = new Intent(
								UserChangePhoneFristActivity.this,
								UserChangePhoneSecondActivity.class);
						intent.putExtra("msg1", true);
						// The extra "msg1" = true tells the second screen it is changing a phone,
						// so it hides its password row.
						startActivityForResult(intent, 1);
					}

				}
			} else {
				ShowGetDataError.showNetError(UserChangePhoneFristActivity.this);
			}
			// The loading toast is dismissed on success, rejected replies and network errors
			// alike.
			loadingToast.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child result of RESULT_OK closes this screen.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Length is tested before format, and only the first failing rule shows a toast.
	 */
	public boolean isPasswordAuthentication(String str){		
		boolean isJudege = true;
		if (!StringUtil.passwordAuthenticationLength(str)) {
			isJudege = false;
			toast.showToast(R.string.register_passwordRule);	
		}else if(!StringUtil.passwordAuthentication(str)){
			toast.showToast(R.string.password_format_error);
			isJudege = false;
		}
		return isJudege;
	}

	public boolean judgeMobileNo() {
		boolean isjudge = true;
		userPhone = user_account_ed.getText().toString();
		if (userPhone != null && !"".equals(userPhone)) {
			// Only the length is checked here: under 11 characters is rejected, so for example a
			// 12-character value passes.
			if (userPhone.length() < 11) {
				isjudge = false;
				toast.showToast(R.string.phone_formal_error);
			}
		} else {
			isjudge = false;
			toast.showToast(R.string.register_name_null);

		}
		return isjudge;
	}

	public boolean userLoginJudge() {
		boolean isjudge = true;
		boolean passwordOk = true;
		// The password is checked first, but the phone check below still runs even if the password
		// failed, so two toasts can appear for one tap.
		userPassword = user_pwd_ed.getText().toString();
		if (userPassword != null && !"".equals(userPassword)) {
			passwordOk = isPasswordAuthentication(userPassword);
		} else {
			passwordOk = false;
			toast.showToast(R.string.register_password_null);
		}

		// judgeMobileNo is called before the password result is consulted, so userPhone is always
		// refreshed.
		if (judgeMobileNo() && passwordOk) {
			isjudge = true;

		} else {
			isjudge = false;
		}
		return isjudge;
	}
}
