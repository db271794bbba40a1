/*
 * Changes the password in two steps on one screen. Step one checks the phone, requests an SMS
 * code, then submits the phone and code; when that succeeds, the layout switches to step two. Step
 * two checks the new password and its confirmation, then sends the update; on success it shows a
 * toast, resets to step one and finishes. isFirst tells the confirm button which step to run, and
 * one shared callback branches on the request's what code. A 120-second countdown keeps the send
 * button disabled after a code is sent.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;

public class UserChangePasswordActivity extends BaseUIActivity {
	
	@ViewInject(id = R.id.bt_confirm, click = "bt_confirm_click")
	private TextView bt_confirm;// 下一步

	@ViewInject(id = R.id.linearlayout_confirm_password)
	private LinearLayout linearlayout_confirm_password;// 修改密码layout

	@ViewInject(id = R.id.linearlayout_confirm_phone)
	private LinearLayout linearlayout_confirm_phone;// 修改手机layout

	@ViewInject(id = R.id.tv_confirm_phone)
	private TextView tv_confirm_phone;// 通过手机号确认

	@ViewInject(id = R.id.tv_confirm_password)
	private TextView tv_confirm_password;// 修改密码

	@ViewInject(id = R.id.et_input_phone)
	private EditText et_input_phone;// 输入手机号

	@ViewInject(id = R.id.et_input_password)
	private EditText et_input_password;// 输入验证码

	@ViewInject(id = R.id.et_new_password)
	private EditText et_new_password;// 输入新密码

	@ViewInject(id = R.id.et_confirm_password)
	private EditText et_confirm_password;// 确认密码
	@ViewInject(id = R.id.btn_send_code, click = "sendpassword_click")
	private TextView tv_sendpassword;// 发送验证码
	/**
	 * Created in onCreate but started only after a send-code response succeeds.
	 */
	private TimeCount time;
	

	/**
	 * True during step one; only the two Success methods change it.
	 */
	private boolean isFirst;// 是否第一个界面
	private boolean isSend;

	/**
	 * Filled by judgeMobileNo, so the send and submit requests use the number from the latest
	 * check.
	 */
	private String userPhone;
	private String getCode;
	private String passWord;// 新密码
	private String confirmPassWord;// 确认密码
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setCenter_title(R.string.change_password);
		isFirst = true;// 默认第一个
		// isSend is set on a valid send tap but is not read anywhere on this screen.
		isSend = false;// 默认是否发送密码
		sendCodeClick();// 发送验证码
		time = new TimeCount(120000, 1000);// 时间倒计时

	}

	public void bt_confirm_click(View view) {
		if (isFirst) {
			if (nextStepJudge()) {
				getData_UserSubmitCode();
			}
		} else {
			if (confirmChangeJudge()) {
				getData_ConfirmChange();// 确认修改
			}
		}
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserChangePasswordActivity.this, entity.getInfo())) {
					// The button stays disabled until TimeCount.onFinish re-enables it, which
					// blocks repeat code requests for 120 seconds.
					if (entity.what == GetDataConfing.what_SendMessagePasswrod) {// 发送验证码
						time.start();
						tv_sendpassword.setEnabled(false);
					}else if (entity.what == GetDataConfing.what_SubmitPassWrod) {// 提交验证码
						getData_UserSubmitCode_Success();
					} else if (entity.what == GetDataConfing.what_UpdateUserPassword) {// 修改密码
						toast.showToast(R.string.change_success);
						// The layout is reset to step one before finish is called.
						getData_ConfirmChange_Success();
						finish();

					}
				}
			} else {
				ShowGetDataError.showNetError(UserChangePasswordActivity.this);
			}
			// Runs after every response, although the send-code request never shows the loading
			// toast.
			loadingToast.dismiss();
		}
	};

	// 提交验证码成功的设置
	public void getData_UserSubmitCode_Success() {
		// 改变2个控件的背景颜色，来区分不同步骤
		linearlayout_confirm_phone.setVisibility(View.GONE);
		tv_confirm_password.setBackgroundResource(R.drawable.confirm_password);
		tv_confirm_phone.setBackgroundResource(R.color.white);

		linearlayout_confirm_password.setVisibility(View.VISIBLE);
		bt_confirm.setText(R.string.confirm_change);
		isFirst = false;// 把跳转变量修改成功
		
	}

	// 确认修改成功后的设置
	public void getData_ConfirmChange_Success() {
		// 改变2个控件的背景颜色，来区分不同步骤
		linearlayout_confirm_phone.setVisibility(View.VISIBLE);
		tv_confirm_phone.setBackgroundResource(R.drawable.confirm_phone);
		tv_confirm_password.setBackgroundResource(R.color.white);

		linearlayout_confirm_password.setVisibility(View.GONE);
		bt_confirm.setText(R.string.next);
		isFirst = true;// 把跳转变量修改成功
		
	}

	/**
	 * 判断手机号格式是否正确
	 * 
	 * @return
	 */
	public boolean judgeMobileNo() {
		boolean valid = false;
		userPhone = et_input_phone.getText().toString();
		if (TextUtils.isEmpty(userPhone)) {
			toast.showToast(R.string.register_name_null);
		} else {
			// Empty input and a badly formed number give different toasts, and either one returns
			// false.
			if (!StringUtil.isMobileNO(userPhone)) {
				toast.showToast(R.string.phone_formal_error);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/*
	 * 发送手机验证码
	 */
	private void getData_UserSendCode() {
		// Uses userPhone as set by the judgeMobileNo call just before this.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", Utils.getUserAccount(this));
		params.put("phone", userPhone);
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);

		queue.setActionName("/UserWebService.asmx/SendMessagePasswrod");
		queue.setWhat(GetDataConfing.what_SendMessagePasswrod);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);

	}

	/*
	 * 提交验证码
	 */
	public void getData_UserSubmitCode() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", Utils.getUserAccount(this));
		params.put("phone", userPhone);
		params.put("code", getCode);

		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);

		queue.setActionName("/UserWebService.asmx/SubmitPassWrod");
		queue.setWhat(GetDataConfing.what_SubmitPassWrod);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	// 确认修改
	public void getData_ConfirmChange() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", Utils.getUserAccount(this));
		// Both keys carry passWord; confirmPassWord is only compared on the device.
		params.put("passWrod", passWord);
		params.put("xinpassWrod", passWord);
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);

		queue.setActionName("/UserWebService.asmx/UpdateUserPassword");
		queue.setWhat(GetDataConfing.what_UpdateUserPassword);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	public void sendCodeClick() {
		tv_sendpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断手机号格式是否正确
				if (judgeMobileNo()) {
					// No request is sent unless the number passes the check.
					isSend = true;
					getData_UserSendCode();// 调用发送验证码
				}
			}
		});
	}

	// 下一步的判断
	public boolean nextStepJudge() {
		boolean captcha;
		boolean isjudge;
		getCode = et_input_password.getText().toString();
		// An empty code still lets judgeMobileNo run, so both error toasts can appear together.
		if (getCode == null || "".equals(getCode)) {
			toast.showToast(R.string.pls_input_code);
			captcha = false;
		} else {
			captcha = true;
		}
		if (judgeMobileNo() && captcha) {
			isjudge = true;
		} else {
			isjudge = false;
		}
		return isjudge;
	}

	// 判断确认修改事件并且赋值
	public boolean confirmChangeJudge() {
		boolean passwordsMatch;
		boolean isjudge;
		passWord = et_new_password.getText().toString();
		confirmPassWord = et_confirm_password.getText().toString();
		if (TextUtils.isEmpty(confirmPassWord)) {
			toast.showToast(R.string.pls_input_confirm_pw);
			passwordsMatch = false;
		} else {
			// The confirmation must equal the new password exactly.
			if (confirmPassWord.equals(passWord)) {
				passwordsMatch = true;
			} else {
				toast.showToast(R.string.password_differ);
				passwordsMatch = false;
			}
		}

		// isPasswordAuthentication is evaluated first, so its toast can show alongside the
		// mismatch toast.
		if (isPasswordAuthentication(passWord) && passwordsMatch) {
			isjudge = true;
		} else {
			isjudge = false;
		}
		return isjudge;
	}

	public boolean isPasswordAuthentication(String password) {
		boolean valid = false;

		// Length is checked before format, so at most one rule toast appears per check.
		if (!StringUtil.passwordAuthenticationLength(password)) {
			toast.showToast(R.string.register_passwordRule);
		} else {
			if (!StringUtil.passwordAuthentication(password)) {

				toast.showToast(R.string.password_format_error);
			} else {

				valid = true;
			}
		}

		return valid;

	}

	@Override
	protected void onDestroy() {
		// The countdown would otherwise keep running and updating this finished screen.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Counts down on the main thread, relabelling the send button each second.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,指定时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕
			tv_sendpassword.setText(getString(R.string.revalidation));
			tv_sendpassword.setClickable(true);
			tv_sendpassword.setEnabled(true);
			// getCode is cleared when the countdown ends, but nextStepJudge reads the input field
			// again anyway.
			getCode = "";
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// For example, with 119500 ms left the label is "119" followed by the seconds string.
			tv_sendpassword.setText((millisUntilFinished / 1000) + getString(R.string.second));
		}
	}
}
