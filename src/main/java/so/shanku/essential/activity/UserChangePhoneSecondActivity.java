/*
 * Second step for changing a phone number, or for binding one when "msg1" is false; binding also
 * asks for a password. Tapping send-code reads the number and calls SendMessagePhone; success
 * starts a 120-second countdown that keeps the button disabled. Confirm checks the number, code
 * and, for binding, password, then calls SumitForgetphone. Success there saves the phone, returns
 * RESULT_OK and finishes. Both requests share one callback, told apart by getWhat. The overridden
 * finish can route users who came in with "msg2" = 0 on to another screen.
 */
package so.shanku.essential.activity;

import android.content.Intent;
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
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;

/**
 * 更换手机 /绑定手机
 *类名：UserChangePhoneSecondActivity
 *
 */
public class UserChangePhoneSecondActivity extends BaseUIActivity{
	@ViewInject(id = R.id.user_account_ed)
	private EditText user_account_ed;
	@ViewInject(id = R.id.user_code_ed)
	private EditText user_code_ed;
	@ViewInject(id = R.id.user_pwd_ed)
	private EditText user_pwd_ed;
	@ViewInject(id = R.id.btn_send_code)
	private TextView btn_send_code;
	@ViewInject(click = "user_confirm_click", id = R.id.user_confirm_bt)
	private TextView user_confirm_bt;

	/**
	 * Read from the "msg1" extra; true hides the password row and sends an empty password.
	 */
	boolean isChangePhone;// 是否修改手机号
	private String phone, code,pwd_str;
	private TimeCount time;// 计数器
	private boolean isSend;
	/**
	 * Only read from "msg2" in bind mode; it defaults to 1 when the extra is absent.
	 */
	private int flag = 1;// 1有登录，0无登录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_second);
		isChangePhone = getIntent().getBooleanExtra("msg1", false);
		if (isChangePhone) {
			// The whole row is hidden through the input's parent, which this cast requires to be a
			// LinearLayout.
			LinearLayout linearLayout =(LinearLayout) user_pwd_ed.getParent();
			linearLayout.setVisibility(View.GONE);
			setCenter_title(R.string.change_phone);
		}else{
			setCenter_title(R.string.bind_phone);
			LinearLayout linearLayout =(LinearLayout) user_pwd_ed.getParent();
			linearLayout.setVisibility(View.VISIBLE);
			try {
				flag = getIntent().getIntExtra("msg2", 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isSend = false;
		sendCodeClick();
		// 120000 ms total with 1000 ms ticks, so the button label counts down seconds for two
		// minutes.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
	}

	/**
	 * 绑定手机
	 */
	public void getData_BindPhone() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", Utils.getUserAccount(this));
		params.put("phone", phone);// 接收验证码手机号
		params.put("code", code);// 验证码
		// Change mode always sends an empty "psd"; bind mode sends the password checked in
		// user_confirm_click.
		if(isChangePhone){
			params.put("psd", "");// 密码
		}else {
			params.put("psd", pwd_str);// 密码
		}
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/UserWebService.asmx/SumitForgetphone");
		queue.setWhat(GetDataConfing.what_SumitForgetphone);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	/**
	 * 发送手机验证码
	 */
	public void getData_SendCode() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("userName", Utils.getUserAccount(this));
		params.put("phone", phone);// 手机号
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/UserWebService.asmx/SendMessagePhone");
		queue.setWhat(GetDataConfing.what_SendMessagePhone);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	/**
	 * 请求数据
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserChangePhoneSecondActivity.this, entity.getInfo())) {
					if (entity.getWhat() == GetDataConfing.what_SendMessagePhone) {
						// The countdown starts only after the server accepts the send request, not
						// on the tap itself.
						time.start();
						btn_send_code.setEnabled(false);
					} else if (entity.getWhat() == GetDataConfing.what_SumitForgetphone) {
						toast.showToast(R.string.change_success);
						// The saved number is the one captured at the last send-code tap.
						Utils.saveUserPhone(mContext, phone);
						setResult(RESULT_OK);
						finish();
					}
				}
			} else {
				ShowGetDataError.showNetError(UserChangePhoneSecondActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	/**
	 * 按钮点击
	 * 
	 * @param view
	 */
	public void user_confirm_click(View view) {
		code = user_code_ed.getText().toString();// 验证码     
		
		// 检查手机号
		if (!StringUtil.isMobileNO(phone)) {
			toast.showToast(R.string.phone_formal_error);
		}else if (TextUtils.isEmpty(code)) {
			toast.showToast(R.string.pls_input_code);
			user_code_ed.requestFocus();
		}else{
			pwd_str = user_pwd_ed.getText().toString();// 密码
			
			// The password rules apply only in bind mode, where a password is part of the request.
			if(!isChangePhone){
				if (!StringUtil.passwordAuthenticationLength(pwd_str)) {
					toast.showToast(R.string.register_passwordRule);
					return;
				}else if(!StringUtil.passwordAuthentication(pwd_str)){
					toast.showToast(R.string.password_format_error);
					return;
				}
			}
			getData_BindPhone();
		}
				
	}

	// 获取验证码
	public void sendCodeClick() {
		// This sets phone on every tap, even when the number then fails the format check.
		btn_send_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phone = user_account_ed.getText().toString();
				// 检查手机号
				if (!StringUtil.isMobileNO(phone)) {
					toast.showToast(R.string.phone_formal_error);
				} else {
					isSend = true;
					getData_SendCode();
				}
			}
		});
	}

	public void finish() {
		// This runs on every finish of this screen, not just the success path. With flag 0, a user
		// with no followed brands goes to AttentionActivity and anyone else goes to the main
		// screen.
		if (flag == 0) {
			if (MyApplication.getInstance().getAttentionBrands().size() == 0) {
				Intent intentAttention = new Intent(UserChangePhoneSecondActivity.this,
						AttentionActivity.class);
				// The flag is passed on as an int under "msg1".
				intentAttention.putExtra("msg1", flag);
				jumpTo(intentAttention, false);
			} else {
				jumpTo(MainActivity.class, false);// 跳入主页
			}
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The countdown would otherwise keep running and updating this finished screen.
		time.cancel();
		super.onDestroy();
	}

	/** 
	  * 自定义计时器
	  * @parameters countDownInterval - 间隔时间
	 */  
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Once the countdown ends, the button is re-labelled and re-enabled so a new code can
			// be requested.
			btn_send_code.setText(getString(R.string.revalidation));
			btn_send_code.setClickable(true);
			code = "";// 清空验证码
			btn_send_code.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时进行中触发
			// For example, 45300 ms left shows "45" followed by the seconds text.
			btn_send_code.setText((millisUntilFinished / 1000) + getString(R.string.second));
		}
	}
}
