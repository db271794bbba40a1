/*
 * Collects feedback text and an optional phone number and posts them to the add-opinion action.
 * The confirm button is bound by annotation to feed_back_confirm_click, which checks the text,
 * shows the loading indicator and queues the request. The callback then dismisses the indicator
 * whatever the result, and closes the screen only when the server reports success.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import so.shanku.essential.utils.Utils;

/**
 * 意见反馈
 */
public class UserFeedBackActivity extends BaseUIActivity {

	@ViewInject(id = R.id.et_feedback)
	private EditText et_feedback;
	@ViewInject(id = R.id.et_leave_phone)
	private EditText et_leave_phone;
	@ViewInject(id = R.id.btn_feed_back_confirm, click = "feed_back_confirm_click")
	private Button btn_feed_back_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_feed_back);
		setCenter_title(R.string.my_feedback);
	}

	/**
	 * This name and its View parameter must match the click attribute on btn_feed_back_confirm,
	 * because the binding is made from that string.
	 */
	public void feed_back_confirm_click(View view) {
		String content = et_feedback.getText().toString().trim();
		// Whitespace-only input trims to empty, so it shows the hint and sends nothing.
		if (TextUtils.isEmpty(content)) {
			toast.showToast(R.string.input_feedback_msg);
			return;
		}
		// Shown before the request is queued; the callback below dismisses it.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(GetDataQueue.Params_key, GetDataConfing.Key_Str);
		params.put("UserInfoId", Utils.getUserId(this));
		params.put("Content", content);
		// The phone box is optional, so an empty trimmed string is sent as is.
		params.put("Phone", et_leave_phone.getText().toString().trim());
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName(GetDataConfing.GetAction_AddUserOpinion);
		queue.setWhat(GetDataConfing.what_AddUserOpinion);
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// Only when isOkAndCodeIsNot1 accepts the returned info does the screen show the
				// success text and close; otherwise it stays open.
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext, entity.getInfo())) {
					toast.showToast(R.string.change_success);
					finish();
				}
			} else {
				ShowGetDataError.showNetError(mContext);
			}
			// Runs after either branch, including after finish, so the indicator never stays up.
			loadingToast.dismiss();
		}
	};
}
