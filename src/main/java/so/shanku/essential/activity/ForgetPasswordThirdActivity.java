/*
 * Final step of password recovery. For an email address passed as "msg1", it fills the result text
 * with a formatted success message; for a phone number it leaves the layout's text as it is. Every
 * way out of the screen returns RESULT_OK, so the earlier steps close too.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.utils.StringUtil;

/**
 * 忘记密码第三页
 */
public class ForgetPasswordThirdActivity extends BaseActivity {
	@ViewInject(click="tv_goto_login_click", id=R.id.tv_goto_login)
	private TextView tv_goto_login;
	@ViewInject(id=R.id.mod_pwd_result_tv)
	private TextView mod_pwd_result_tv;
	@ViewInject(click="fill_view_click",id=R.id.fill_view)
	private LinearLayout fill_view;
	
	private String phoneOrEmail;
	
	public void fill_view_click(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneOrEmail = getIntent().getStringExtra("msg1");
		setContentView(R.layout.activity_forget_password_third);
		// Only email recovery gets the formatted message, which is rendered as HTML.
		if (StringUtil.isEmail(phoneOrEmail)) {
			String formatStr = getString(R.string.email_change_success);
			String msg = String.format(formatStr, phoneOrEmail);
			mod_pwd_result_tv.setText(Html.fromHtml(msg));
		}
		
	}

	/**
	 * Going to login just closes this screen; the overridden finish sends RESULT_OK back through
	 * the chain.
	 */
	public void tv_goto_login_click(View v) {
		finish();
	}
	
	/**
	 * Setting the result here covers both the login button and the outside tap, since both call
	 * finish.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
}
