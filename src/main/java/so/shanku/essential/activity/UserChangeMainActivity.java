/*
 * Security-center screen with entries for changing the phone and the password. Whether
 * Utils.getUserPhone returns a bound phone decides three things: if the password entry is shown,
 * the phone entry's label, and which phone flow opens. onCreate and onRestart both recompute this
 * state, so returning from a binding flow updates the screen.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.utils.Utils;

public class UserChangeMainActivity extends BaseUIActivity {
	
	@ViewInject(id = R.id.linear_change_phone, click = "change_phone_click")
	private LinearLayout linear_change_phone;// 修改手机
	@ViewInject(id = R.id.linear_change_password, click = "change_password_click")
	private LinearLayout linear_change_password;// 修改密码界面

	@ViewInject(id = R.id.tv_changephone)
	private TextView tv_changephone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_change_main);
		//判断是否绑定手机
		String userPhone = Utils.getUserPhone(this);
		// With no phone bound, the password entry is hidden.
		if (TextUtils.isEmpty(userPhone)) {
			linear_change_password.setVisibility(View.GONE);
		} else {
			linear_change_password.setVisibility(View.VISIBLE);
		}
		
		setCenter_title(R.string.my_security_center);	
		judgeIdBind(); // 设置绑定文字

	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//判断是否绑定手机
		String userPhone = Utils.getUserPhone(this);
		// Repeats the onCreate check because the phone may have been bound or changed while this
		// screen was in the background.
		if (TextUtils.isEmpty(userPhone)) {
			linear_change_password.setVisibility(View.GONE);
		} else {
			linear_change_password.setVisibility(View.VISIBLE);
		}
		
		//判断是否绑定手机
		if (TextUtils.isEmpty(userPhone)) {
			linear_change_password.setVisibility(View.GONE);
		} else {
			linear_change_password.setVisibility(View.VISIBLE);
		}
		judgeIdBind();
	}

	public void change_password_click(View view) {
		jumpTo(UserChangePasswordActivity.class);

	}

	public void change_phone_click(View view) {
		// With no phone bound, this opens the second phone screen directly; otherwise it starts
		// with the first.
		if (TextUtils.isEmpty(Utils.getUserPhone(this))) {
			jumpTo(UserChangePhoneSecondActivity.class);
		} else {
			jumpTo(UserChangePhoneFristActivity.class);
		}
	}

	public void judgeIdBind() {
		// 判断用户当前的绑定情况来判断是否显示“修改”2个字
		if (TextUtils.isEmpty(Utils.getUserPhone(this))) {
			tv_changephone.setText(R.string.bind_phone);
		} else {
			tv_changephone.setText(R.string.change_phone);
		}
	}
}
