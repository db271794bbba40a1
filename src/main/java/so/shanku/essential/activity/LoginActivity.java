/*
 * Signs the user in with a phone number and password, or through Sina Weibo, QQ or WeChat,
 * depending on the "msg2" extra. Account login checks the input and posts to CheckLogin.
 * Third-party login runs OAuth through the social controller, fetches the platform profile, then
 * posts its id, nickname and photo to GetThelogin. Both replies reach callBack, which saves the
 * returned user info and requests the followed-brand list. That second callback stores the brands
 * on the application object, sets RESULT_OK and finishes. Both login requests send the JPush
 * registration id and the application's temporary account.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.LogUtil;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(id = R.id.user_account_ed)
	private EditText			user_account_ed;						// 帐号
	@ViewInject(id = R.id.user_pwd_ed)
	private EditText			user_pwd_ed;							// 密码

	@ViewInject(id = R.id.forget_pwd_tv, click = "forget_pwd_tv_click")
	private TextView			forget_pwd_tv;							// 忘记密码

	@ViewInject(id=R.id.third_login_layout)
	private LinearLayout		third_login_layout;
	@ViewInject(id=R.id.account_login_layout)
	private LinearLayout		account_login_layout;

	@ViewInject(id = R.id.login_login_bt, click = "login_login_bt_click")
	private TextView			login_login_bt;							// 登陆按钮

	@ViewInject(id = R.id.fill_view, click = "fill_view_click")
	private LinearLayout		fill_view;								// 填充

	private String				userPhone;
	private String				userPassword;
	private int					flag				= 0;
	/**
	 * Read from the "msg2" extra in onCreate, where 1 shows the account form and any other value
	 * shows the third-party buttons.
	 */
	private int loginType=1;///第三方登陆武装使用1:账户登陆.2:第三方登陆

	/// 第三方登陆
	@ViewInject(id = R.id.login_weibo_iv, click = ("sinaLogin"))
	private TextView			login_weibo_iv;
	@ViewInject(id = R.id.login_qq_iv, click = ("qqLogin"))
	private TextView			login_qq_iv;
	@ViewInject(id = R.id.login_wechat_iv, click = ("weixinLogin"))
	private TextView			login_wechat_iv;
	private UMSocialService 	mLoginController;
	/**
	 * Both fields are filled from the platform profile before thirdLoginToServer runs, and
	 * thirdLoginToServer sends thirdUserPhoto as the "photo" field.
	 */
	private String thirdNickName="昵称";
	private String thirdUserPhoto="";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_layout);

		// An absent extra gives 1, so the account form is the default.
		loginType = getIntent().getIntExtra("msg2", 1);
		// 1:账户登陆, 其他:第三方登陆
		if (loginType==1) {
			third_login_layout.setVisibility(View.GONE);
			account_login_layout.setVisibility(View.VISIBLE);

			addUnderLine(forget_pwd_tv);
			// Prefills the account field with the phone number that Utils stores.
			user_account_ed.setText(Utils.getUserPhone(this));
		}else {
			third_login_layout.setVisibility(View.VISIBLE);
			account_login_layout.setVisibility(View.GONE);
		}

		//初始化第三方登录控制器
		// The controller must exist before any third-party button is pressed or any SSO result
		// arrives in onActivityResult.
		mLoginController = MyApplication.getInstance().initThirdLogin(this);

		flag = this.getIntent().getIntExtra("msg1", 0);
	}

	public void fill_view_click(View v) {
		this.finish();
	}

	public void login_login_bt_click(View v) {
		// userLoginJudge also copies the typed phone and password into userPhone and userPassword,
		// which getData_UserLogin then sends. It must therefore run first.
		if (userLoginJudge()) {
			getData_UserLogin();
		}
	}

	public void forget_pwd_tv_click(View v) {
		this.jumpTo(ForgetPasswordFirstActivity.class);
	}

	/**
	 * 登陆请求
	 */
	private void getData_UserLogin() {
			loadingToast.show();

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Params_key", "userInfo");
			params.put("UserAccount", userPhone);
			params.put("Password", userPassword);
			params.put("Tag", JPushInterface.getRegistrationID(this));
			params.put("TempUserAccount", MyApplication.getInstance().getTempUserAccount());
			
			GetDataQueue queue = new GetDataQueue();
			queue.setCallBack(callBack);
			queue.setActionName("/UserWebService.asmx/CheckLogin");
			queue.setWhat(GetDataConfing.what_CheckLogin);
			queue.setParamsNoJson(params);
			getDataUtil.getData(queue);
		}

	/** 数据返回回调 */
	private GetServicesDataUtil.IGetServicesDataCallBack	callBack	= new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext, entity.getInfo())) {
					LogUtil.d(TAG, entity.getInfo());
					// This callback serves both login routes, and the what code set on each queue
					// tells them apart. CheckLogin returns Info as a list whose first element is
					// the user, while GetThelogin returns Info as a single object.
					if (entity.what == GetDataConfing.what_CheckLogin) {
						toast.showToast(R.string.login_success);

						JsonMap<String, Object> map = JsonParseHelper.getJsonMap(entity.getInfo());
						List<JsonMap<String, Object>> list = map.getList_JsonMap("Info");
						JsonMap<String, Object> dataInfo = list.get(0);
						Utils.saveUserLoginStyle(mContext, false);
						Utils.saveUserInfos(mContext, dataInfo);
						// The brand request is made only after saveUserInfos, and it sends
						// Utils.getUserId as UserInfoId.
						getData_UserBrand(true);
					}else if (entity.what==GetDataConfing.What_GetThelogin) {
						toast.showToast(R.string.login_success);
						JsonMap<String, Object> dataInfo = JsonParseHelper.getJsonMap_JsonMap(entity.getInfo(), "Info");
						Utils.saveUserLoginStyle(mContext, false);
						Utils.saveUserInfos(mContext, dataInfo);
						getData_UserBrand(true);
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
		super.onActivityResult(requestCode, resultCode, data);
		// SSO authorisation returns through onActivityResult. The handler registered for this
		// request code completes it, which then reaches thirdLoginListener. Request codes with no
		// handler return null and are ignored.
		UMSsoHandler ssoHandler = mLoginController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/** 新浪微博第三方登录 */
	public void sinaLogin(View v){
		// All three buttons share thirdLoginListener and differ only in the platform passed, which
		// comes back to onComplete and selects the profile keys.
		mLoginController.doOauthVerify(this, SHARE_MEDIA.SINA, thirdLoginListener);
	}

	/** QQ第三方登录 */
	public void qqLogin(View v){
		mLoginController.doOauthVerify(this, SHARE_MEDIA.QQ, thirdLoginListener);
	}

	/** 微信第三方登录 */
	public void weixinLogin(View v){
		mLoginController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, thirdLoginListener);
	}

	/** 第三方接口回调 */
	SocializeListeners.UMAuthListener thirdLoginListener=new SocializeListeners.UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			toast.showToast(R.string.authorize_third_login_error);
			Log.d(TAG, e.toString());
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			// A completed OAuth step only authorises. Login continues by fetching the profile and
			// posting it to the server.
			getThirdPlatforamInfo(platform);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			toast.showToast(R.string.cancel_third_login);
		}
	};

	/**
	 * 第三方登录服务器请求
	 * @param typeId 微信,QQ,微博
	 * @param openId	登陆ID
	 * @param nickName	昵称
	 */
	private void thirdLoginToServer(int typeId,String openId,String nickName){
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("TypeId", typeId);
		params.put("TypeStr", openId);
		params.put("tag", JPushInterface.getRegistrationID(this));
		params.put("NickName", nickName);
		params.put("photo", thirdUserPhoto);
		params.put("TempUserAccount", MyApplication.getInstance().getTempUserAccount());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetThelogin");
		queue.setParamsNoJson(params);
		queue.setWhat(GetDataConfing.What_GetThelogin);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	/** 获取第三方用户信息 */
	public void getThirdPlatforamInfo(final SHARE_MEDIA platform) {
		mLoginController.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
				toast.showToast(R.string.async_datas);
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// The profile is used only when the status is 200 and the map is non-null.
				// Anything else shows the status in a toast.
				if (status == 200 && info != null) {
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					for (String key : keys) {
						sb.append(key + "=" + info.get(key).toString() + "\r\n");
					}
					LogUtil.d(TAG, sb.toString());
					// Each platform names its fields differently. A missing key makes toString
					// throw, and the catch below shows the exception in a toast.
					try {
						//成功登陆后将用户信息返回
						if(platform==SHARE_MEDIA.QQ){
							thirdNickName = info.get("screen_name").toString();
							thirdUserPhoto = info.get("profile_image_url").toString();
							thirdLoginToServer(1, info.get("openid").toString(),thirdNickName);

						}else if(platform==SHARE_MEDIA.SINA){
							thirdNickName = info.get("screen_name").toString();
							thirdUserPhoto = info.get("profile_image_url").toString();
							thirdLoginToServer(2, info.get("uid").toString(),thirdNickName);

						}else{//微信登陆
							thirdNickName = info.get("nickname").toString();
							thirdUserPhoto = info.get("headimgurl").toString();
							thirdLoginToServer(3, info.get("openid").toString(),thirdNickName);
						}
					} catch (Exception e) {
						toast.showToast("发生错误："+e.toString());
					}
				} else {
					toast.showToast("发生错误："+status);
				}
			}
		});
	}

	/**
	 * 请求用户关注品牌列表
	 */
	private void getData_UserBrand(boolean chearAllData) {
		loadingToast.show();
		loadingToast.update(R.string.async_datas);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("currentPage", 1);
		// Page 1 with a page size of 10000 fetches the followed brands in one request.
		params.put("pageSize", 10000);
		params.put("UserInfoId", Utils.getUserId(this));

		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBackAttentionBrandCallback);
		queue.setActionName("/UserWebService.asmx/GetFocusVendorVO");
		queue.setWhat(GetDataConfing.what_GetFocusVendorVO);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	/** 品牌数据返回回调 */
	private GetServicesDataUtil.IGetServicesDataCallBack	callBackAttentionBrandCallback	= new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext, entity.getInfo())) {
					if (entity.what == GetDataConfing.what_GetFocusVendorVO) {
						ArrayList<JsonMap<String, Object>> data=(ArrayList<JsonMap<String, Object>>) JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						MyApplication.getInstance().setAttentionBrands(data);
					}
				}
			}
			// Runs whether or not the brand fetch worked, because the login itself is already
			// saved. The activity therefore always closes with RESULT_OK once this callback fires.
			loadingToast.dismiss();
			setResult(RESULT_OK);
			finish();
		}
	};

	/************ 账号登陆输入验证 *******************/
	public boolean judgeMobileNo() {
		// Stores the typed text in userPhone and rejects it if it is empty or shorter than 11
		// characters. There is no upper bound or digit check, so "1380013800" (10 characters)
		// fails, while any 11 characters pass.
		boolean isjudge = true;
		userPhone = user_account_ed.getText().toString();

		if (userPhone == null || "".equals(userPhone)) {
			toast.showToast(R.string.register_name_null);
			isjudge = false;
		} else if (userPhone.length() < 11) {
			toast.showToast(R.string.phone_formal_error);
			isjudge = false;
		}
		return isjudge;
	}
	/**
	 *  密码格式验证 
	 */
	public boolean isPasswordAuthentication(String userPassword) {
		// Length is checked before format, and each failure shows its own toast, so only one
		// message appears per call.
		boolean isjudge = false;
		if (StringUtil.passwordAuthenticationLength(userPassword)) {
			if (StringUtil.passwordAuthentication(userPassword)) {
				isjudge = true;
			} else {
				toast.showToast(R.string.password_format_error);
				isjudge = false;
			}
		} else {
			toast.showToast(R.string.register_passwordRule);
			isjudge = false;
		}
		return isjudge;
	}

	public boolean userLoginJudge() {
		boolean isjudge = false;
		boolean ispass = false;
		userPassword = user_pwd_ed.getText().toString();
		if (userPassword == null || "".equals(userPassword)) {
			toast.showToast(R.string.register_password_null);
			ispass = false;
		} else {
			ispass = isPasswordAuthentication(userPassword);
		}

		// The password check has already run, and judgeMobileNo is always called here. When both
		// fields are bad, both toasts are shown, the phone message last.
		if (judgeMobileNo() && ispass) {
			isjudge = true;
		}
		return isjudge;
	}

}
