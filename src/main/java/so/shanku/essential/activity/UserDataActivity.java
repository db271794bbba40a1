/*
 * Lets the signed-in user view and edit their profile and send it to the UpdateUserInfo web
 * service. onCreate fills the form from locally stored account, email, nickname, real name and
 * sex. The two sex icons repaint the choice and set the sex field. The confirm click runs
 * judgeChange, which validates the input and copies nickname, real name and email into fields;
 * only then is the request built from those fields. On a successful reply the same fields are
 * written back to local storage, RESULT_OK is set and the screen closes.
 */
package so.shanku.essential.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class UserDataActivity extends BaseUIActivity {

	@ViewInject(id = R.id.et_user_account)
	private EditText et_user_account;
	@ViewInject(id = R.id.et_user_email)
	private EditText et_user_email;
	@ViewInject(id = R.id.et_user_nickname)
	private EditText et_user_nickname;
	@ViewInject(id = R.id.et_user_truename)
	private EditText et_user_truename;
	@ViewInject(id = R.id.tv_user_man)
	private TextView tv_user_man;
	@ViewInject(id = R.id.tv_user_woman)
	private TextView tv_user_woman;
	@ViewInject(id = R.id.iv_man, click = "iv_man_click")
	private ImageView iv_man;
	@ViewInject(id = R.id.iv_woman, click = "iv_woman_click")
	private ImageView iv_woman;
	@ViewInject(id = R.id.bt_confirm, click = "bt_confirm_click")
	private TextView bt_confirm;
	/**
	 * Starts from the stored sex (enterSetData); tapping an icon changes it.
	 */
	private int sex = 2;// 0:男 1:女 2:保密
	private String phone;// 手机号
	private String email;// 邮箱
	private String nickName;// 昵称
	private String realName;// 真实姓名

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_data);
		setCenter_title(R.string.check_data);
		enterSetData();
	}

	/***
	 * 设置初始的值
	 */
	public void enterSetData() {
		et_user_account.setText(Utils.getUserAccount(this));
		et_user_email.setText(Utils.getUserEmail(this));
		et_user_nickname.setText(Utils.getUserNickName(this));
		et_user_truename.setText(Utils.getUserRealName(this));
		// 性别
		sex = Utils.getUserSex(this);
		// A stored 0 checks the man icon and 1 the woman icon. Any other value, such as 2, leaves
		// both unchecked while sex keeps that value, so confirming without a tap sends it again.
		if (Utils.getUserSex(this) == 0) {
			manClick();
		} else if (Utils.getUserSex(this) == 1) {
			womanClick();
		} else {
			sexSecret();
		}
	}

	/***
	 * 确定更改的点击事件
	 * 
	 * @param view
	 */
	public void bt_confirm_click(View view) {
		// judgeChange must run first because it fills nickName, realName and email, which the
		// request and the success callback both read. When it returns false a toast has already
		// been shown and nothing is sent.
		if (judgeChange()) {
			getData_ChangeUserData();
		}
	}

	/***
	 * 选择男
	 */
	public void iv_man_click(View view) {
		// manClick and womanClick just repaint; sex is set here and in enterSetData.
		manClick();
		sex = 0;
	}

	/***
	 * 选择女
	 */
	public void iv_woman_click(View view) {
		womanClick();
		sex = 1;
	}

	/***
	 * 选择男
	 */
	public void manClick() {
		tv_user_woman.setTextColor(Color.GRAY);
		tv_user_man.setTextColor(Color.BLACK);
		iv_woman.setImageResource(R.drawable.unchecked);
		iv_man.setImageResource(R.drawable.check);

	}

	/***
	 * 选择女
	 */
	public void womanClick() {
		tv_user_man.setTextColor(Color.GRAY);
		tv_user_woman.setTextColor(Color.BLACK);
		iv_man.setImageResource(R.drawable.unchecked);
		iv_woman.setImageResource(R.drawable.check);
	}

	/***
	 * 选择保密
	 */
	public void sexSecret() {
		// Greys both labels and unchecks both icons; of the shown code, only enterSetData calls
		// this, for a stored sex other than 0 or 1.
		tv_user_man.setTextColor(Color.GRAY);
		tv_user_woman.setTextColor(Color.GRAY);
		iv_man.setImageResource(R.drawable.unchecked);
		iv_woman.setImageResource(R.drawable.unchecked);
	}

	/**
	 * 判断手机号
	 * 
	 * @return
	 */
	public boolean judgeMobileNo() {
		// Returns true only when the account text is non-empty and passes StringUtil.isMobileNO;
		// each failing case shows its own toast, and the text read is kept in phone.
		boolean isjudge = false;
		phone = et_user_account.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			toast.showToast(R.string.register_name_null);
		} else if (!StringUtil.isMobileNO(phone)) {
			toast.showToast(R.string.phone_formal_error);
		} else {
			isjudge = true;
		}
		return isjudge;
	}

	/**
	 * 判断邮箱
	 * 
	 * @return
	 */
	public boolean judgeEmail() {
		// Starts true because an empty email is allowed; only a non-empty value that fails
		// StringUtil.isEmail is rejected. The untrimmed text is stored in email either way, so an
		// empty field is sent and saved as empty.
		boolean isjudge = true;
		email = et_user_email.getText().toString();
		if (!TextUtils.isEmpty(email)) {
			if (!StringUtil.isEmail(email)) {
				isjudge = false;
				toast.showToast(R.string.email_style_error);
			}
		}
		return isjudge;
	}

	/**
	 * 判断修改信息
	 * 
	 * @return
	 */
	public boolean judgeChange() {
		boolean isjudge = false;
		// Both values are trimmed, so a nickname typed as " nil " is compared as nil.
		nickName = et_user_nickname.getText().toString().trim();
		realName = et_user_truename.getText().toString().trim();
		// Because && binds tighter than ||, the empty check only guards the "null" test. Since the
		// other strings are non-empty, the effect is to reject a nickname equal, ignoring case, to
		// null, nil, ', '', " or "", and to let an empty nickname through to the email check.
		if (!TextUtils.isEmpty(nickName)
				&& nickName.equalsIgnoreCase("null")
				|| nickName.equalsIgnoreCase("nil")
				|| nickName.equalsIgnoreCase("''")
				|| nickName.equalsIgnoreCase("'")
				|| nickName.equalsIgnoreCase("\"")
				|| nickName.equalsIgnoreCase("\"\"")) {
			toast.showToast(R.string.nickname_invalidata);
		} else {
			isjudge = judgeEmail();
		}

		return isjudge;
	}

	/***
	 * 提交更改后的数据，成功就关闭此界面
	 */
	private void getData_ChangeUserData() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "userInfo");
		params.put("NickName", nickName);
		params.put("sex", sex);
		params.put("email", email);
		// The account is read from the field at send time, is not validated on this path, and is
		// not saved locally after success.
		params.put("userName", et_user_account.getText().toString());
		params.put("realName", realName);
		params.put("birthday", "");
		params.put("identityCardNo", "");
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/UserWebService.asmx/UpdateUserInfo");
		queue.setWhat(GetDataConfing.what_UpdateUserInfo);
		queue.setParamsNoJson(params);
		// The reply arrives in callBack and is matched by the what code set above.
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// When isOk is false a network error is shown. Otherwise the body must also pass
			// isOkAndCodeIsNot1; if it does not, nothing is saved and the screen stays open.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(UserDataActivity.this,
						entity.getInfo())) {
					if (entity.getWhat() == GetDataConfing.what_UpdateUserInfo) {
						// Saves the values that were sent rather than anything read from the
						// reply, so local storage matches what this screen submitted.
						Utils.saveUserEmail(UserDataActivity.this, email);
						Utils.saveUserNickName(UserDataActivity.this, nickName);
						Utils.saveUserSex(UserDataActivity.this, sex);
						Utils.saveUserRealName(UserDataActivity.this, realName);
						toast.showToast(R.string.change_success);
						setResult(RESULT_OK);
						finish();
					}
				}
			} else {
				ShowGetDataError.showNetError(UserDataActivity.this);
			}
			// Reached on every path of onLoaded, including after finish(), so the loading
			// indicator is dismissed for each reply.
			loadingToast.dismiss();
		};
	};
}
