/*
 * Runs a two-step password change form on one screen. The isFirst flag picks the step. The first
 * confirm checks a phone number and code, then hides the phone panel and shows the password panel.
 * The second checks the new password and its confirmation, then switches back. A TimeCount
 * countdown drives the send-code button's label and whether it can be clicked.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.utils.StringUtil;

public class ChangePasswordActivity extends BaseUIActivity {

	@ViewInject(click = "bt_confirm_click", id = R.id.bt_confirm)
	private TextView bt_confirm;

	@ViewInject(click = "sendpassword_click", id = R.id.btn_send_code)
	private TextView tv_sendpassword;

	@ViewInject(id = R.id.tv_confirm_phone)
	private TextView tv_confirm_phone;

	@ViewInject(id = R.id.tv_confirm_password)
	private TextView tv_confirm_password;

	@ViewInject(id = R.id.et_input_phone)
	private EditText et_input_phone;

	@ViewInject(id = R.id.et_input_password)
	private EditText et_input_password;

	@ViewInject(id = R.id.et_new_password)
	private EditText et_new_password;

	@ViewInject(id = R.id.et_confirm_password)
	private EditText et_confirm_password;

	@ViewInject(id = R.id.linearlayout_confirm_phone)
	private LinearLayout linearlayout_confirm_phone;

	@ViewInject(id = R.id.linearlayout_confirm_password)
	private LinearLayout linearlayout_confirm_password;

	private String userPhone;

	private TimeCount time;

	private String getCode;

	private boolean isFirst;

	private String passWord;

	private String confirmPassWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initActivity(true, R.drawable.back, null, R.string.change_password,-1,null);
		// Every launch starts on the phone-and-code step.
		isFirst=true;
		// Countdown of 120 seconds with one-second ticks for the send-code button.
		time = new TimeCount(120000, 1000);
	}

	public void bt_confirm_click(View v) {
		// On valid input the panels are switched right after the request call, in the same click,
		// not from a server reply.
		if (isFirst) { // 第一次
			if (nextStepJudge()) { //要验证验证码和手机号
				this.getData_UserSubmitCode();
				this.getData_UserSubmitCode_Success();
			}
		} else {
			if (confirmChangeJudge()) {
				this.getData_ConfirmChange();
				this.getData_ConfirmChange_Success();
			}
		}
	}

	public void getData_UserSubmitCode_Success() {
		linearlayout_confirm_phone.setVisibility(View.GONE);
		tv_confirm_password.setBackgroundResource(R.drawable.confirm_password);
		tv_confirm_phone.setBackgroundResource(R.color.white);
		linearlayout_confirm_password.setVisibility(View.VISIBLE);
		bt_confirm.setText(R.string.confirm_change);
		isFirst = false;

	}

	public void getData_ConfirmChange_Success() {
		linearlayout_confirm_phone.setVisibility(View.VISIBLE);
		tv_confirm_phone.setBackgroundResource(R.drawable.confirm_phone);
		tv_confirm_password.setBackgroundResource(R.color.white);
		linearlayout_confirm_password.setVisibility(View.GONE);
		bt_confirm.setText(R.string.next);
		isFirst = true;
	}

	/**
	 * Only emptiness and a length below 11 are checked; any text of 11 or more characters passes,
	 * for example 12 digits.
	 */
	public boolean judgeMobileNo() { // 验证手机号
		boolean isjudge = true;
		userPhone = et_input_phone.getText().toString();
		if (userPhone == null || "".equals(userPhone)) {
			isjudge = false;
			toast.showToast(R.string.register_name_null);
		} else {
			if (userPhone.length() < 11) {
				isjudge = false;
				toast.showToast(R.string.phone_formal_error);
			}
		}
		return isjudge;
	}

	private void getData_UserSendCode() {
	}

	public void getData_UserSubmitCode() {
	}

	public void getData_ConfirmChange() {
	}

	/**
	 * The button can't be clicked while the countdown ticks; when time runs out it becomes
	 * clickable again with a retry label, and the stored code is cleared.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_sendpassword.setText(getString(R.string.revalidation));
			tv_sendpassword.setClickable(true);
			getCode = "";
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_sendpassword.setClickable(false);
			// Integer division floors the seconds: with 119500 ms left, the label shows 119
			// followed by the seconds string.
			tv_sendpassword.setText((millisUntilFinished / 1000) + getString(R.string.second));
		}
	}

	public void sendpassword_click(View v) {
	 if (judgeMobileNo()) {
		}
	}

	public boolean nextStepJudge() {
		boolean isjudge = true;
		getCode = et_input_password.getText().toString();
		if (getCode == null || "".equals(getCode)) {
			toast.showToast(R.string.pls_input_code);
			isjudge = false;
		}
		// judgeMobileNo runs before isjudge is tested, so an empty code and a bad phone number
		// both show their toasts.
		if (judgeMobileNo() && isjudge) { 
			return true;
		}
		return false;
	}

	public boolean confirmChangeJudge(){
		boolean isjudge=true;
		passWord=et_new_password.getText().toString();
		confirmPassWord=et_confirm_password.getText().toString();
		if(TextUtils.isEmpty(confirmPassWord)){
			toast.showToast(R.string.pls_input_confirm_pw);
			isjudge=false;
		}else{
			// The mismatch check only runs when the confirmation is non-empty.
			if(!confirmPassWord.equals(passWord)){
				toast.showToast(R.string.password_differ);
				isjudge=false;
			}
		}
		
		// isPasswordAuthentication is evaluated first, so its rule toast can appear together with
		// a confirmation error.
		if(isPasswordAuthentication(passWord)&&isjudge){
			return true;
		}else{
			return false;
		}
	}
	//判断密码规范性
		public boolean isPasswordAuthentication(String passWord){
			boolean isValid=false;
			// Length is checked before format, so only the first failing rule is reported.
			if (!StringUtil.passwordAuthenticationLength(passWord)) {
				toast.showToast(R.string.register_passwordRule);
			}else{
				if (!StringUtil.passwordAuthentication(passWord)) {
					toast.showToast(R.string.password_format_error);
				}else{
					isValid=true;
				}
			}
			return isValid;
		}
}
