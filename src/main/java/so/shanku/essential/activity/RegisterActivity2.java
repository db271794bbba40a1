/*
 * Runs the phone-number sign-up flow: request a verification code, then submit phone, code,
 * password and an optional email, storing the returned user record and loading followed brands
 * before finishing with RESULT_OK. Both form requests share one callback that branches on the what
 * value, and an accepted code request starts a 120-second countdown that keeps the send button
 * disabled. Two links switch to LoginActivity for a result, passing on the caller's flag plus a
 * mode, and hide the registration layout while login is open. A RESULT_OK from login finishes this
 * screen with RESULT_OK too, and any other result shows the layout again.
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
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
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
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;

public class RegisterActivity2 extends BaseActivity {

    @ViewInject(id = R.id.user_account_ed)
    private EditText user_account_ed; // 输入用户名；
    @ViewInject(id = R.id.user_code_ed)
    private EditText user_code_ed; // 验证
    @ViewInject(id = R.id.user_pwd_ed)
    private EditText user_pwd_ed; // 输入密码
    @ViewInject(id = R.id.user_email_ed)
    private EditText user_email_ed; // 邮箱
    @ViewInject(click = "register_bt_click", id = R.id.user_register_bt)
    private TextView user_register_bt; // 注册

    @ViewInject(click = "send_code_click", id = R.id.btn_send_code)
    private TextView btn_send_code; // 验证码
    /**
     * Created in onCreate with a 120000 ms total and a 1000 ms step, started only after the server
     * accepts a code request, and cancelled in onDestroy.
     */
    private TimeCount time;

    /**
     * Copied from the text fields by judgeMobileNo and registerJudge; the request builders read
     * them, so validation has to run first.
     */
    private String registerName, passWord, getCode, getEmail;

    @ViewInject(click = "fill_view_click", id = R.id.fill_view)
    private LinearLayout fill_view;
    @ViewInject(click = "has_account_tv_click", id = R.id.has_account_tv)
    private TextView has_account_tv;//已有账号？直接登录
    @ViewInject(click = "third_account_tv_click", id = R.id.third_account_tv)
    private TextView third_account_tv;//第三方账号登录
    @ViewInject(id = R.id.register_layout2)
    private LinearLayout register_layout2;
    @ViewInject(click = "agreement_click", id = R.id.agreement)
    private TextView agreement;//注册协议
    /**
     * Request code used for both login launches; onActivityResult does not compare it, so any
     * returning child result is treated the same way.
     */
    private int requestLogin = 1;
    //获取登录页面的标示
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any msg1 value other than 1, including a missing extra (default 0), gives flag 0; the
        // value is forwarded unchanged to LoginActivity as msg1.
        if (getIntent().getIntExtra("msg1", 0) == 1) {
            flag = 1;
        } else {
            flag = 0;
        }
        setContentView(R.layout.activity_user_register2);
        addUnderLine(agreement);
        addUnderLine(has_account_tv);
        addUnderLine(third_account_tv);
        // Installs the send-code listener directly on the button; it runs judgeMobileNo first, so
        // registerName is set and checked before the request is built.
        sendCodeClick();
        time = new TimeCount(120000, 1000);
    }

    public void fill_view_click(View v) {
        finish();
    }

    // 获取验证码
    public void sendCodeClick() {
        btn_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (judgeMobileNo()) {
                    getData_UserSendCode();
                }
            }
        });
    }

    public void has_account_tv_click(View v) {
        Intent intentLogin = new Intent(RegisterActivity2.this, LoginActivity.class);
        intentLogin.putExtra("msg1", flag);
        // msg2 set to 1 distinguishes the existing-account login from the third-party login, which
        // sends 2.
        intentLogin.putExtra("msg2", 1);
        startActivityForResult(intentLogin, requestLogin);
        // 隐藏注册布局
        register_layout2.setVisibility(View.GONE);
    }

    public void third_account_tv_click(View v) {
        Intent intentLogin = new Intent(RegisterActivity2.this, LoginActivity.class);
        intentLogin.putExtra("msg1", flag);
        // Same launch as has_account_tv_click except for msg2 set to 2.
        intentLogin.putExtra("msg2", 2);
        startActivityForResult(intentLogin, requestLogin);
        // 隐藏注册布局
        register_layout2.setVisibility(View.GONE);
    }

    public void agreement_click(View v) {
        jumpTo(UrlWebviewActivity.class);
    }

    private void getData_UserSendCode() {
        // Only the phone number is sent, and callBack receives the reply under
        // what_ResultRegistView.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "Phone");
        params.put("Phone", registerName);

        GetDataQueue gdq = new GetDataQueue();
        gdq.setCallBack(callBack);
        gdq.setActionName("/UserWebService.asmx/ResultRegistView");
        gdq.setWhat(GetDataConfing.what_ResultRegistView);
        gdq.setParamsNoJson(params);
        getDataUtil.getData(gdq);
    }

    /**
     * 获取自己最爱品牌列表
     */
    private void getData_UserBrand(String Id) {
        // Called from inside callBack just before that callback dismisses the toast, so this show
        // comes first.
        loadingToast.show();
        loadingToast.update(R.string.async_datas);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        // Page 1 with a page size of 10000 asks for the whole followed-brand list in one reply.
        params.put("currentPage", 1);
        params.put("pageSize", 10000);
        params.put("UserInfoId", Id);
        GetDataQueue gdq = new GetDataQueue();
        gdq.setCallBack(callBackAttentionBrandCallback);
        gdq.setActionName("/UserWebService.asmx/GetFocusVendorVO");
        gdq.setWhat(GetDataConfing.what_GetFocusVendorVO);
        gdq.setParamsNoJson(params);
        getDataUtil.getData(gdq);
    }

    /**
     * 获取关注品牌请求回调
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBackAttentionBrandCallback = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue gdq) {
            // Even on a network failure or an error code the screen still finishes with RESULT_OK
            // below, because this request is only made after registration succeeded.
            if (gdq.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(mContext, gdq.getInfo())) {
                    if (gdq.what == GetDataConfing.what_GetFocusVendorVO) {
                        ArrayList<JsonMap<String, Object>> brands = (ArrayList) JsonParseHelper
                                .getJsonMap_List_JsonMap(gdq.getInfo(), "Info");
                        MyApplication.getInstance().setAttentionBrands(brands);
                    }
                }
            }
            loadingToast.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    };
    /**
     * Serves both the code request and the registration request, branching on gdq.getWhat(); a
     * reply with any other what value only reaches the dismiss at the end.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue gdq) {
            if (gdq.isOk()) {
                JsonMap<String, Object> serviceData = JsonParseHelper.getJsonMap(gdq.getInfo());
                if (ShowGetDataError.isOkAndCodeIsNot1(mContext, gdq.getInfo())) {
                    if (gdq.getWhat() == GetDataConfing.what_ResultRegistView) {
                        // The send button stays disabled from here until TimeCount.onFinish runs
                        // 120 seconds later.
                        time.start(); // 启动120秒倒计时

                        btn_send_code.setEnabled(false);
                    } else if (gdq.getWhat() == GetDataConfing.what_CheckRegister) {
                        // The first Info entry is treated as the new user's record, so the reply
                        // must contain at least one entry.
                        List<JsonMap<String, Object>> info = serviceData.getList_JsonMap("Info");
                        JsonMap<String, Object> dataInfo = info.get(0);
                        // 保存个人信息
                        Utils.saveUserInfos(mContext, dataInfo);

                        // 保存用户登录方式
                        Utils.saveUserLoginStyle(mContext, false);

                        toast.showToast(R.string.regisger_success);

                        // 请求关注品牌数据
                        String Id = info.get(0).getStringNoNull("Id");
                        // The screen finishes only after the brand reply is handled in
                        // callBackAttentionBrandCallback.
                        getData_UserBrand(Id);

                    }
                }
            } else {
                // Only a failed transport reaches this branch; server error codes are handled by
                // the isOkAndCodeIsNot1 check above.
                ShowGetDataError.showNetError(mContext);
            }
            // After a successful registration getData_UserBrand has shown the toast again, so this
            // dismiss only lowers its count and the indicator stays until the brand reply.
            loadingToast.dismiss();
        }
    };

    /**
     * 判断手机号码格式
     */
    public boolean judgeMobileNo() {
        // Returns true only for a non-empty string accepted by StringUtil.isMobileNO; an empty
        // field toasts register_name_null and a malformed number toasts phone_formal_error.
        boolean RightFormat = false;
        registerName = user_account_ed.getText().toString();
        if (TextUtils.isEmpty(registerName)) {
            toast.showToast(R.string.register_name_null);
        } else if (!StringUtil.isMobileNO(registerName)) {
            toast.showToast(R.string.phone_formal_error);
        } else {
            RightFormat = true;
        }
        return RightFormat;
    }

    /**
     * 完成按钮判断
     */
    public void register_bt_click(View v) {
        // Nothing is sent when validation fails, because the failing check has already shown its
        // toast.
        if (registerJudge()) {
            // 触发请求
            getData_UserSubmitCode();
        }
    }

    // 完成
    private void getData_UserSubmitCode() {
        // Stays up until callBack handles the registration reply, whatever its outcome.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "userInfo");
        // The phone number is used as both account and phone, and the one password field fills
        // both Password and TwoPassword.
        params.put("UserAccount", registerName);
        params.put("Phone", registerName);
        params.put("Password", passWord);
        params.put("TwoPassword", passWord);
        params.put("Email", getEmail);
        params.put("Code", getCode);
        // Adds the application's temporary account and this device's push registration ID under
        // Tag.
        params.put("TempUserAccount", MyApplication.getInstance().getTempUserAccount());
        params.put("Tag", JPushInterface.getRegistrationID(this));

        GetDataQueue gdq = new GetDataQueue();
        gdq.setCallBack(callBack);
        gdq.setActionName("/UserWebService.asmx/CheckRegister");
        gdq.setWhat(GetDataConfing.what_CheckRegister);
        gdq.setParamsNoJson(params);
        getDataUtil.getData(gdq);
    }

    /**
     * 按钮点击验证
     */
    public boolean registerJudge() {
        boolean RightFormat = false;
        // The fields are copied before any check, so they change even when validation fails.
        getCode = user_code_ed.getText().toString();
        passWord = user_pwd_ed.getText().toString();

        getEmail = user_email_ed.getText().toString();
        // The first failing check wins: a valid phone and code with an empty password toasts
        // register_password_null and returns false without testing the email.
        if (judgeMobileNo()) {
            if (TextUtils.isEmpty(getCode)) {
                toast.showToast(R.string.pls_input_code);
            } else if (TextUtils.isEmpty(passWord)) {
                toast.showToast(R.string.register_password_null);
            } else if (isPasswordAuthentication(passWord)) {
                // The email is optional: empty passes, otherwise it must satisfy
                // StringUtil.isEmail.
                if (TextUtils.isEmpty(getEmail)) {
                    RightFormat = true;
                } else if (!StringUtil.isEmail(getEmail)) {
                    toast.showToast(R.string.email_style_error);
                } else {
                    RightFormat = true;
                }
            }
        }
        return RightFormat;
    }

    /**
     * 密码最后验证
     */
    public boolean isPasswordAuthentication(String password) {
        boolean RightFormat = false;
        // Length is tested before format, so a password failing the length rule shows
        // register_passwordRule and never reaches the format check.
        if (!StringUtil.passwordAuthenticationLength(password)) {
            toast.showToast(R.string.register_passwordRule);
        } else if (!StringUtil.passwordAuthentication(password)) {
            toast.showToast(R.string.password_format_error);
        } else {
            RightFormat = true;
        }
        return RightFormat;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login passes RESULT_OK on to this screen's caller and closes registration
        // as well.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            // 重新显示注册布局
            register_layout2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise keep running and updating this finished screen.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Relabels the send-code button with the seconds left and re-enables it when the countdown
     * ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

        }

        @Override
        public void onFinish() {
            btn_send_code.setText(getString(R.string.revalidation));
            // Clears the stored code when time runs out; registerJudge rereads the code field on
            // the next submit.
            getCode = "";
            btn_send_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining, truncated: 119500 ms displays as 119 followed by the second
            // string.
            btn_send_code.setText(millisUntilFinished / 1000 + getString(R.string.second));
        }
    }
}
