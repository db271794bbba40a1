/*
 * Shows why a refund application for an order was rejected. The order number arrives in the msg1
 * extra and is sent to the refund-reject service, and the One field of the first Info entry in the
 * reply is put into the reason text view. The loading toast shown before the request is dismissed
 * in the callback whatever the outcome.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;

/**
 * 订单拒绝原因界面
 */
public class ScanRejectReasonActivity extends BaseUIActivity {

	/** 拒绝原因 */
	@ViewInject(id = R.id.reject_reason_tv)
	private TextView reject_reason_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_reject_reason);
		setCenter_title(R.string.reject_reason);

		// A missing extra passes null as the order number.
		getReason(getIntent().getStringExtra("msg1"));
	}

	/**
	 * 拒绝原因请求
	 */
	private void getReason(String id) {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "OrderNum");
		params.put("orderNum", id);

		GetDataQueue gdq = new GetDataQueue();
		gdq.setCallBack(rejectReasonCallBack);
		gdq.setActionName("/ShoppingCartWebService.asmx/GetUserRefundApplicationReject");
		gdq.setWhat(GetDataConfing.What_GetUserRefundApplicationReject);
		gdq.setParamsNoJson(params);
		getDataUtil.getData(gdq);
	}

	/**
	 * 拒绝请求回调
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack rejectReasonCallBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue gdq) {
			if (gdq.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext, gdq.getInfo())) {
					// Only the refund-reject reply is read here; other what values just reach the
					// dismiss.
					if (gdq.what == GetDataConfing.What_GetUserRefundApplicationReject) {
						// Any exception while reading the reply, such as one from an empty Info
						// list, is caught and printed, and the reason text is left unchanged.
						try {
							List<JsonMap<String, Object>> infoList = JsonParseHelper
									.getJsonMap_List_JsonMap(gdq.getInfo(),
											"Info");
							reject_reason_tv.setText(infoList.get(0).getStringNoNull("One"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			loadingToast.dismiss();
		}
	};

}
