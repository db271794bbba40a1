/*
 * Drives phone-number sign-up. The user first asks the server for a verification code, then
 * submits phone, code, password and an optional email. On success the app stores the returned user
 * record, loads the user's followed brands, and then closes this screen with RESULT_OK. Both form
 * requests share one callback, which tells the code reply from the registration reply by its what
 * value; an accepted code request starts a 120-second countdown that keeps the send button
 * disabled. The validation methods copy the text fields into registerName, passWord, getCode and
 * getEmail, so validation must run before either request is built.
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

public class RegisterActivity extends BaseActivity {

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
     * Filled from the text fields by judgeMobileNo and registerJudge and then read by the request
     * builders, so they hold whatever was typed at the last validation.
     */
    private String registerName, passWord, getCode, getEmail;

    @ViewInject(click = "fill_view_click", id = R.id.fill_view)
    private LinearLayout fill_view;
    //获取登录页面的标示
    private int flag;
    @ViewInject(click = "agreement_click", id = R.id.agreement)
    private TextView agreement;//注册协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        addUnderLine(agreement);
        // Any msg1 value other than 1, including a missing extra (default 0), gives flag 0.
        if (getIntent().getIntExtra("msg1", 0) == 1) {
            flag = 1;
        } else {
            flag = 0;
        }
        // Installs the send-code listener directly on the button; the listener validates the phone
        // first, so getData_UserSendCode always works from a checked registerName.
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
                // judgeMobileNo also stores the typed number in registerName, which the request
                // reads.
                if (judgeMobileNo()) {
                    getData_UserSendCode();
                }
            }
        });
    }

    public void agreement_click(View v) {
        jumpTo(UrlWebviewActivity.class);
    }

    private void getData_UserSendCode() {
        // Only the phone number is sent, and the reply comes back to the shared callBack under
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
        // This method is called from inside callBack, which calls loadingToast.dismiss() after it
        // returns, so the show and update here come first.
        loadingToast.show();
        loadingToast.update(R.string.async_datas);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        // Page 1 with a page size of 10000 asks for the whole list in a single reply.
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
            // Whatever the outcome, including a network failure or an error code, the screen still
            // dismisses the toast and finishes with RESULT_OK below, because this request is only
            // made after registration has succeeded.
            if (gdq.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(mContext, gdq.getInfo())) {
                    if (gdq.what == GetDataConfing.what_GetFocusVendorVO) {
                        // The Info list of the reply is handed to MyApplication as the
                        // attention-brand list.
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
     * Handles both the code request and the registration request, choosing the branch by
     * gdq.getWhat(); a reply with any other what value only dismisses the loading toast.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue gdq) {
            if (gdq.isOk()) {
                JsonMap<String, Object> serviceData = JsonParseHelper.getJsonMap(gdq.getInfo());
                if (ShowGetDataError.isOkAndCodeIsNot1(RegisterActivity.this, gdq.getInfo())) {
                    if (gdq.getWhat() == GetDataConfing.what_ResultRegistView) {
                        // The countdown starts only once the server has accepted the code request,
                        // and the button stays disabled until TimeCount.onFinish re-enables it 120
                        // seconds later.
                        time.start(); // 启动120秒倒计时

                        btn_send_code.setEnabled(false);
                    } else if (gdq.getWhat() == GetDataConfing.what_CheckRegister) {
                        // The first entry of Info is taken as the new user's record, so the reply
                        // must hold at least one entry.
                        List<JsonMap<String, Object>> info = serviceData.getList_JsonMap("Info");
                        JsonMap<String, Object> dataInfo = info.get(0);
                        // 保存个人信息
                        Utils.saveUserInfos(RegisterActivity.this, dataInfo);

                        // 保存用户登录方式
                        Utils.saveUserLoginStyle(RegisterActivity.this, false);

                        toast.showToast(R.string.regisger_success);

                        // 请求关注品牌数据
                        String Id = info.get(0).getStringNoNull("Id");
                        // The Id from that same first entry selects whose followed brands are
                        // fetched, and the screen finishes only once that second reply arrives.
                        getData_UserBrand(Id);

                    }
                }
            } else {
                // Only a failed transport shows the network error here; server error codes are
                // handled by the isOkAndCodeIsNot1 check above.
                ShowGetDataError.showNetError(RegisterActivity.this);
            }
            loadingToast.dismiss();
        }
    };

    /**
     * 判断手机号码格式
     */
    public boolean judgeMobileNo() {
        // Checks run in order and stop at the first failure, each with its own toast: an empty
        // field gives register_name_null, a string that fails isMobileNO gives phone_formal_error,
        // and anything else returns true.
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
        // Validation rereads every field, so the values submitted are those present at this click,
        // even if they changed after the code was sent.
        if (registerJudge()) {
            // 触发请求
            getData_UserSubmitCode();
        }
    }

    // 完成
    private void getData_UserSubmitCode() {
        // Dismissed by callBack when the registration reply arrives, whether it succeeded or not.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "userInfo");
        // The phone number doubles as the account name, and the single password field fills both
        // Password and TwoPassword.
        params.put("UserAccount", registerName);
        params.put("Phone", registerName);
        params.put("Password", passWord);
        params.put("TwoPassword", passWord);
        params.put("Email", getEmail);
        params.put("Code", getCode);
        // Also sends the application's temporary account and, under Tag, this device's push
        // registration ID.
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
        // All three fields are copied before any check runs, so they are updated even when
        // validation fails.
        getCode = user_code_ed.getText().toString();
        passWord = user_pwd_ed.getText().toString();

        getEmail = user_email_ed.getText().toString();
        // The first failure wins: for example, a valid phone with an empty code shows
        // pls_input_code and returns false without looking at the password or email.
        if (judgeMobileNo()) {
            if (TextUtils.isEmpty(getCode)) {
                toast.showToast(R.string.pls_input_code);
            } else if (TextUtils.isEmpty(passWord)) {
                toast.showToast(R.string.register_password_null);
            } else if (isPasswordAuthentication(passWord)) {
                // The email is optional: an empty field passes, otherwise it must satisfy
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
        // Length is checked before format, so a password failing the length rule reports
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
    protected void onDestroy() {
        // The countdown would otherwise keep running and updating this finished screen.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Countdown that relabels the send-code button every second and re-enables it when time runs
     * out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

        }

        @Override
        public void onFinish() {
            btn_send_code.setText(getString(R.string.revalidation));
            // Clears the stored code when the countdown ends; registerJudge reads the code field
            // again on the next submit.
            getCode = "";
            btn_send_code.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds remaining, truncated: 119500 ms displays as 119 followed by the
            // second string.
            btn_send_code.setText(millisUntilFinished / 1000 + getString(R.string.second));
        }
    }
}
