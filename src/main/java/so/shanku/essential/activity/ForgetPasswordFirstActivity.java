/*
 * First step of password recovery. It accepts a phone number or an email address, sends it to the
 * server, and on a passing reply opens the next step with the value as "msg1". A phone goes to the
 * code-and-password step; an email skips straight to the final step. When a later step returns
 * RESULT_OK, this screen also returns RESULT_OK and closes, so the whole chain unwinds together.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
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
 * 忘记密码第一页
 */
public class ForgetPasswordFirstActivity extends BaseActivity {

	@ViewInject(id=R.id.et_phone_or_email)
	private EditText et_phone_or_email;
	@ViewInject(click="forgetpassword_first_next_click",id=R.id.btn_forgetpassword_first_next)
	private TextView  btn_forgetpassword_first_next;
	/**
	 * Tapping the area outside the form closes the screen.
	 */
	@ViewInject(click="fill_view_click",id=R.id.fill_view)
	private LinearLayout fill_view;
	/**
	 * Kept from the click so the reply callback can choose the next step by its format.
	 */
	private String phone_or_email;
	
	public void fill_view_click(View v) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_first);
	}
	
	public void forgetpassword_first_next_click(View v) {
		phone_or_email = et_phone_or_email.getText().toString();
		// Input that is neither a mobile number nor an email only shows a format toast; nothing is
		// sent.
		if (StringUtil.isMobileNO(phone_or_email) || StringUtil.isEmail(phone_or_email)) {
			loadingToast.show();
			Map<String, Object> params = new HashMap<String, Object>();
	        params.put("Params_key", "StrTxt");
	        params.put("PhoneOrEmail", phone_or_email);
	        GetDataQueue queue = new GetDataQueue();
	        queue.setActionName("/UserWebService.asmx/GetSendPhoneOrEmailOne");
			queue.setWhat(GetDataConfing.What_GetSendPhoneOrEmailOne);
			queue.setParamsNoJson(params);
			queue.setCallBack(callBack);
			getDataUtil.getData(queue); 
			
		} else {
			toast.showToast(R.string.phone_or_email_style_error);
		}
	}
	
	/**
	 * Any RESULT_OK from a later step is passed up to this screen's caller before closing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					// Moves on only when this check on the reply passes; otherwise the screen
					// stays open.
					if(ShowGetDataError.isOkAndCodeIsNot1(mContext, entity.getInfo())){
						// Emails need no code entry, so they skip the second step.
						if (StringUtil.isEmail(phone_or_email)) {
							Intent intent = new Intent(mContext, ForgetPasswordThirdActivity.class);
							intent.putExtra("msg1", phone_or_email);
							startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(mContext, ForgetPasswordSecondActivity.class);
							intent.putExtra("msg1", phone_or_email);
							startActivityForResult(intent, 1);
						}
					}
				} else {
					ShowGetDataError.showNetError(mContext);
				}
				// Dismissed after every reply, including network failures.
				loadingToast.dismiss();
			}
	};
}
