/*
 * Second step of password recovery, for phone numbers. It takes the phone from the "msg1" extra
 * and checks the entered code, the new password and its confirmation. It then sends userName,
 * password and code to the server. A passing reply opens the final step; its RESULT_OK is passed
 * back up so every step closes.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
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
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.StringUtil;

/**
 * 忘记密码第二页
 */
public class ForgetPasswordSecondActivity extends BaseActivity {

	@ViewInject(id=R.id.et_input_code)
	private EditText et_input_code;
	@ViewInject(id=R.id.et_input_password)
	private EditText et_input_password;
	@ViewInject(id=R.id.et_confirm_password)
	private EditText et_confirm_password;
	@ViewInject(click="et_confirm_click",id=R.id.et_confirm)
	private TextView et_confirm;
	/**
	 * Tapping the area outside the form closes the screen.
	 */
	@ViewInject(click="fill_view_click",id=R.id.fill_view)
	private LinearLayout fill_view;
	
	
	private String input_code;
	private String input_password;
	private String input_confirm_password;
	/**
	 * Set from the previous step's msg1; sent as userName and forwarded to the final step.
	 */
	private String phone_or_email;
	
	public void fill_view_click(View v){
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_second);
		phone_or_email = getIntent().getStringExtra("msg1");
	}
	
	public void et_confirm_click(View v){
		input_code = et_input_code.getText().toString();
		input_password = et_input_password.getText().toString();
		input_confirm_password = et_confirm_password.getText().toString();
		// Checks in order: an empty code first, then the password rules, which show their own
		// toast, then whether both entries match. Only when all pass is the request sent.
		if (TextUtils.isEmpty(input_code)) {
			toast.showToast(R.string.pls_input_code);
		} else if(isPasswordAuthentication(input_password)){
			if (!input_confirm_password.equals(input_password)) {
				toast.showToast(R.string.password_differ);
			} else {
				getData_Forget_Password();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Checks length first, then format, and shows the matching toast before returning false; e.g.
	 * a too-short password reports the length rule even if its format is also wrong.
	 */
	public boolean isPasswordAuthentication(String password) {
		if (!StringUtil.passwordAuthenticationLength(password)) {
			toast.showToast(R.string.register_passwordRule);
			return false;
		} else if (!StringUtil.passwordAuthentication(password)) {
			toast.showToast(R.string.password_format_error);
			return false;
		}
		return true;
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// Only a passing reply opens the final step; otherwise the user stays here to
				// correct the input.
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext, entity.getInfo())) {
					Intent intent = new Intent(mContext, ForgetPasswordThirdActivity.class);
					intent.putExtra("msg1", phone_or_email);
					startActivityForResult(intent, 1);
				}
			} else {
				ShowGetDataError.showNetError(mContext);
			}
			// Dismissed after every reply so the dialog shown by getData_Forget_Password always
			// closes.
			loadingToast.dismiss();
		}
	};
	
	/**
	 * Sends the values captured by the last confirm click, so it must only run after
	 * et_confirm_click has filled them.
	 */
	public void getData_Forget_Password() {
		loadingToast.show();
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("userName", phone_or_email);
        params.put("password", input_password);
        params.put("code", input_code);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetSendPhoneTwo");
		queue.setWhat(GetDataConfing.What_GetSendPhoneTwo);
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

}
