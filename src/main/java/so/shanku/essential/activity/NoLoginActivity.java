/*
 * Entry screen for a user who is not logged in, routing to login, registration, a visitor account
 * or the agreement page. The intent extra "msg1" (default 1) sets flag, which picks the start path
 * and is forwarded to the screens launched from here. With flag 1, RegisterActivity2 opens at once
 * and the options stay hidden; otherwise the options are shown. A successful child result or
 * visitor sign-up leads to AttentionActivity when the user follows no brands. Otherwise it leads
 * to MainActivity for flag 0, or back to the caller.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;

public class NoLoginActivity extends BaseActivity {
	@ViewInject(id = R.id.option_layout)
	private LinearLayout option_layout;
	@ViewInject(click = "login_bt_click", id = R.id.login_bt)
	private Button login_bt;
	@ViewInject(click = "register_bt_click", id = R.id.register_bt)
	private Button register_bt;
	@ViewInject(click = "vistor_login_tv_click", id = R.id.vistor_login_tv)
	private TextView vistor_login_tv;
	@ViewInject(click = "third_login_tv_click", id = R.id.third_login_tv)
	private TextView third_login_tv;
	@ViewInject(click = "aggressment_tv_click", id = R.id.aggressment_tv)
	private TextView aggressment_tv;
	private int flag = 1;
	/**
	 * Request codes read in onActivityResult; only interception_request, used for the automatic
	 * RegisterActivity2 launch, is handled on its own when the result is not OK.
	 */
	private int requestLogin = 1, requestRegister = 2, interception_request = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_nologin_layout);
		flag = getIntent().getIntExtra("msg1", 1);
		if (flag == 1) {
			Intent intentRegister = new Intent(this, RegisterActivity2.class);
			intentRegister.putExtra("msg1", flag);
			startActivityForResult(intentRegister, interception_request);
			// INVISIBLE keeps the layout's space but hides the buttons while the registration
			// screen is on top.
			option_layout.setVisibility(View.INVISIBLE);
		} else {
			option_layout.setVisibility(View.VISIBLE);
			addUnderLine(third_login_tv);
			addUnderLine(aggressment_tv);
			addUnderLine(vistor_login_tv);
		}
	}

	/**
	 * The login screen gets msg2 1 from this button and 2 from third_login_tv; both use
	 * requestLogin, so their results are handled alike.
	 */
	public void login_bt_click(View view) {
		Intent intentLogin = new Intent(this, LoginActivity.class);
		intentLogin.putExtra("msg1", flag);
		intentLogin.putExtra("msg2", 1);
		startActivityForResult(intentLogin, requestLogin);
	}

	public void register_bt_click(View view) {
		Intent intentRegister = new Intent(this, RegisterActivity.class);
		intentRegister.putExtra("msg1", flag);
		startActivityForResult(intentRegister, requestRegister);
	}

	public void vistor_login_tv_click(View view) {
		getData_Visiter();
	}

	public void third_login_tv_click(View view) {
		Intent intentLogin = new Intent(this, LoginActivity.class);
		intentLogin.putExtra("msg1", flag);
		intentLogin.putExtra("msg2", 2);
		startActivityForResult(intentLogin, requestLogin);
	}

	public void aggressment_tv_click(View view) {
		jumpTo(UrlWebviewActivity.class);
	}

	public void login_login_bt_click(View view) {
		jumpToAndClearAll(MainActivity.class);
	}

	/**
	 * Requests a temporary visitor account, sending the device's JPush registration ID as "tag".
	 * The what value lets callBack tell this reply apart, and the loadingToast shown here is
	 * dismissed in callBack on both success and failure.
	 */
	public void getData_Visiter() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("tag", JPushInterface.getRegistrationID(this));
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/UserWebService.asmx/RegisterTempUserInfo");
		queue.setWhat(GetDataConfing.what_RegisterTempUserInfo);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				JsonMap<String, Object> data = JsonParseHelper.getJsonMap(entity
						.getInfo());
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext,
						entity.getInfo())) {
					// On success, the first Info entry becomes the stored user and the login style
					// is saved as true. The cached brands and the push and cart counts are reset,
					// and UserName is kept as the temp account. Then brand selection opens with
					// the same flag.
					if (entity.what == GetDataConfing.what_RegisterTempUserInfo) {
						List<JsonMap<String, Object>> info = data.getList_JsonMap("Info");
						JsonMap<String, Object> dataInfo = info.get(0);
						Utils.saveUserInfos(mContext, dataInfo);
						Utils.saveUserLoginStyle(mContext, true);
						MyApplication.getInstance().setAttentionBrands(null);
						MyApplication.getInstance().setPushMsgCount(0);
						MyApplication.getInstance().setShopcart_num(0);
						MyApplication.getInstance().setTempUserAccount(info.get(0).getStringNoNull("UserName"));
						Intent intentAttention = new Intent(mContext, AttentionActivity.class);
						intentAttention.putExtra("msg1", flag);
						jumpTo(intentAttention, true);
					}
				}
			} else {
				ShowGetDataError.showNetError(mContext);
			}
			loadingToast.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK continues with gotoNextStep whatever the request; a non-OK result finishes
		// this screen only for the automatic registration launch, so with flag 1 backing out of it
		// leaves no hidden-option screen behind.
		if (resultCode == RESULT_OK) {
			gotoNextStep();
		} else if (requestCode == interception_request) {
			finish();
		}
	}

	private void gotoNextStep() {
		// A user who follows no brand goes to AttentionActivity first; otherwise flag 0 starts
		// MainActivity and any other flag finishes, returning to the screen that opened this one.
		if (MyApplication.getInstance().getAttentionBrands().size() == 0) {
			Intent intentAttention = new Intent(this, AttentionActivity.class);
			intentAttention.putExtra("msg1", flag);
			jumpTo(intentAttention, true);
		} else {
			if(flag == 0){
				jumpTo(MainActivity.class, true);
			}else{
				finish();
			}
		}
	}
}
