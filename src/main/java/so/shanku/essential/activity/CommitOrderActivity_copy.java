/*
 * Runs payment for an order given as JSON in the "msg2" extra: onCreate reads order number,
 * product name, actual pay price and "selectpayid", and gopaytype starts Alipay, UnionPay or
 * WeChat by that id. UnionPay and WeChat need a prepay number from the shop web service first;
 * callBack2 handles both replies, told apart by what codes 100 and 101, then starts the UnionPay
 * plugin or sends a WeChat PayReq. Results come back through the Alipay callback, onActivityResult
 * or the "payresult" broadcast, and end in paysuccess or payfailure, which store resultCode in the
 * order JSON and open OrderResultActivity.
 */
package so.shanku.essential.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Confing;
import so.shanku.essential.utils.LogUtil;
import so.shanku.essential.utils.WeixiPay;

public class CommitOrderActivity_copy extends BaseActivity {
	public final String TAG = this.getClass().getSimpleName();
	private int selectid = 0;
	private String tn;
	/**
	 * Starts as Alipay; onCreate replaces it with "selectpayid" (Alipay again if missing),
	 * gopaytype branches on it, and onDestroy checks it to know whether a receiver was registered.
	 */
	private int payid = Confing.ZHIFUBAO_PAYID;
	private String orderNum;
	private String productName;
	private String totalPrice;
	private String orderJson;
	private UsedMobileSecurePayHelper helper;
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private PayReq req;
	/**
	 * Handed as-is to UPPayAssistEx.startPay as its mode.
	 */
	private String mMode = "00";
	private int retryNum = 0;
	private String prepayId;
	/**
	 * Set to true only by the "确定" button of the plugin dialog, then sent on by payfailure as the
	 * "msg2" extra.
	 */
	private boolean isInstallUnionPayPlugin = false;

	/*** 银联支付插件未安装 */
	public static final int PLUGIN_NOT_INSTALLED = -1;
	/*** 银联支付插件需要更新 */
	public static final int PLUGIN_NEED_UPGRADE = 2;
	/*** 银联支付插件无需更新 */
	public static final int PLUGIN_VALID = 0;

	@SuppressLint("NewApi")
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// The returned code decides the path: -1 (not installed) or 2 (needs upgrade) opens a
		// dialog whose buttons both lead to payfailure; any other code leaves the result to
		// onActivityResult.
		int ret = UPPayAssistEx.startPay(CommitOrderActivity_copy.this, null, null, tn, mode);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			Log.e(TAG, " plugin not found or need upgrade!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(CommitOrderActivity_copy.this, R.style.lightdialog2);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isInstallUnionPayPlugin = true;
					dialog.dismiss();
					payfailure();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					payfailure();
				}
			});
			builder.create().show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new UsedMobileSecurePayHelper(this);
		// Registration happens once here and again inside sendPayReq just before each send.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		req = new PayReq();
		orderJson = getIntent().getStringExtra("msg2");
		// This map is kept for the activity's lifetime and gains resultCode later in paysuccess or
		// payfailure before being serialised.
		orderdata = JsonParseHelper.getJsonMap(orderJson);
		orderNum = orderdata.getStringNoNull("OrderNum");
		productName = orderdata.getStringNoNull("productName");
		totalPrice = orderdata.getStringNoNull("ActualPayPrice");
		payid = orderdata.getInt("selectpayid", Confing.ZHIFUBAO_PAYID);
		LogUtil.d(TAG, orderJson);
		gopaytype();
	}

	private void gopaytype() {
		// Unknown ids reach default and start nothing, so neither result method is ever called.
		switch (payid) {
		case Confing.ZHIFUBAO_PAYID:
			goApliay(orderNum, productName, totalPrice);
			break;
		case Confing.UNION_PAYID:
			goUnionpay(orderNum, productName, totalPrice);
			break;
		case Confing.WEICHAT_PAYID:
			goWeChatpay(orderNum, productName, totalPrice);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the Alipay helper's single true/false outcome and routes it to paysuccess or
	 * payfailure.
	 */
	UsedMobileSecurePayHelper.IPayCallBack callBack = new UsedMobileSecurePayHelper.IPayCallBack() {
		public void payed(boolean isOK) {
			LogUtil.d(TAG, "IPayCallBack " + isOK);
			if (isOK) {
				paysuccess();
			} else {
				payfailure();
			}
		}
	};

	public void goApliay(String orderNum, String productName, String totalPrice) {
		// The price text is parsed as a double, e.g. "8.00" gives 8.0; non-numeric text throws
		// NumberFormatException here and the helper is never called.
		double price = Double.parseDouble(totalPrice);

		helper.play(orderNum, productName, price, callBack);
	}

	/**
	 * Parameters go unused; the request takes orderNum and totalPrice from the fields.
	 */
	public void goUnionpay(String orderNum, String productName, String totalPrice) {
		getData_GetYinLianOrderTradeNum();
	}

	public void goWeChatpay(String orderNum, String productName, String totalPrice) {
		// Registration comes before the prepay request is sent, and onDestroy undoes it only for
		// the WeChat pay id, the one path that gets here.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("payresult");
		myIntentFilter.addAction("launcher");
		registerReceiver(mpayBroadcastReceiver, myIntentFilter);
		getData_GetWeChatPrepayId();

	}

	/**
	 * callBack2 serves both requests and compares entity.what against these codes to pick the
	 * right branch.
	 */
	private final int what_GetYinLianOrderPrePayNum = 100;
	private final int what_GetWeiXinPrePayNum = 101;
	private JsonMap<String, Object> orderdata;

	/**
	 * Posts order number, amount and device IP; the prepay id is read from WeiXinPrePayOrderNum in
	 * the first "Info" entry of the reply.
	 */
	private void getData_GetWeChatPrepayId() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("OrderNum", orderNum);
		params.put("Amount", totalPrice);
		params.put("CreateIp", MyApplication.getInstance().getIP());

		GetDataQueue q = new GetDataQueue();
		q.setActionName("/ShoppingCartWebService.asmx/GetWeiXinPrePayNum");
		q.setParamsNoJson(params);
		q.setWhat(what_GetWeiXinPrePayNum);
		q.setCallBack(callBack2);
		getDataUtil.getData(q);
	}

	/**
	 * Posts order number and amount; YinLianPrePayOrderNum from the first "Info" entry of the
	 * reply is stored in tn.
	 */
	private void getData_GetYinLianOrderTradeNum() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("OrderNum", orderNum);
		params.put("Amount", totalPrice);

		GetDataQueue q = new GetDataQueue();
		q.setActionName("/ShoppingCartWebService.asmx/GetYinLianPrePayNum");
		q.setParamsNoJson(params);
		q.setWhat(what_GetYinLianOrderPrePayNum);
		q.setCallBack(callBack2);
		getDataUtil.getData(q);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack2 = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			LogUtil.d(TAG, entity.getInfo() + "  " + entity.toString());
			// A network failure shows an error and fails the payment, as does a reply flagged as
			// an error by ShowGetDataError. An empty or null "Info" list on a good reply starts
			// nothing and reports nothing. loadingToast is dismissed on every path.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(mContext, entity.getInfo())) {
					if (what_GetYinLianOrderPrePayNum == entity.what) {
						List<JsonMap<String, Object>> list_data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						if (list_data != null && list_data.size() > 0) {
							tn = list_data.get(0).getStringNoNull("YinLianPrePayOrderNum");
							startYinLanPlugin();
						}
					} else if (what_GetWeiXinPrePayNum == entity.what) {

						List<JsonMap<String, Object>> list_data = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						if (list_data != null && list_data.size() > 0) {
							prepayId = list_data.get(0).getStringNoNull("WeiXinPrePayOrderNum");
							// req is refilled with the new prepay id and then sent.
							req = WeixiPay.genPayReq(req, prepayId);
							sendPayReq();
						}
					}
				} else {
					LogUtil.d(TAG, "callBack2 payfailure");
					payfailure();
				}
			} else {
				ShowGetDataError.showNetError(mContext);
				LogUtil.d(TAG, "callBack2 payfailure");
				payfailure();
			}
			loadingToast.dismiss();
		}
	};

	private void startYinLanPlugin() {
		// Without a trade number the plugin is not started; a toast is shown and the payment
		// fails.
		if (TextUtils.isEmpty(tn)) {
			toast.showToast("网络连接失败异常");
			payfailure();
		} else {
			Log.i(TAG, "tn" + tn);
			doStartUnionPayPlugin(this, tn, mMode);
		}
	}

	private void sendPayReq() {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}

	protected BroadcastReceiver mpayBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(TAG, "mpayBroadcastReceiver " + intent.getIntExtra("result", 0));

			// "launcher" is ignored. For "payresult", 0 means success and anything else failure; a
			// missing "result" extra defaults to 0 and so counts as success.
			if ("launcher".equalsIgnoreCase(action)) {
			} else if ("payresult".equalsIgnoreCase(action)) {
				int result = intent.getIntExtra("result", 0);
				if (result == 0) {
					paysuccess();
				} else {
					payfailure();
				}
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "union pay onActivityResult " + requestCode + "  " + resultCode);
		// Only "pay_result" decides the outcome, matched against "success" ignoring case; a null
		// intent fails the payment, and the request and result codes are just logged.
		if (data == null) {
			LogUtil.d(TAG, "union pay data is null");
			payfailure();
		} else {
			Bundle bundle = data.getExtras();
			String str = data.getExtras().getString("pay_result");
			LogUtil.d(TAG, "union pay data is:" + bundle + "pay_result:" + str);
			if (str.equalsIgnoreCase("success")) {
				paysuccess();
			} else {

				payfailure();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Only WeChat pay (9) registered the result receiver, in goWeChatpay.
		if (payid == Confing.WEICHAT_PAYID) {
			unregisterReceiver(mpayBroadcastReceiver);
		}
		super.onDestroy();
	}

	private void paysuccess() {
		// resultCode is 0 on success and 1 in payfailure; the full order map is serialised into
		// the "msg1" extra.
		orderdata.put("resultCode", 0);
		JsonMapOrListJsonMap2JsonUtil<String, Object> map2json = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		Intent intent = new Intent(mContext, OrderResultActivity.class);
		intent.putExtra("msg1", map2json.map2Json(orderdata));
		// Both outcomes return RESULT_OK, so the caller can tell them apart only through the JSON.
		setResult(Activity.RESULT_OK);
		jumpTo(intent, true);
	}

	private void payfailure() {
		orderdata.put("resultCode", 1);
		JsonMapOrListJsonMap2JsonUtil<String, Object> map2json = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		Intent intent = new Intent(this, OrderResultActivity.class);
		intent.putExtra("msg1", map2json.map2Json(orderdata));
		// Passes the plugin-install flag so the result screen receives it.
		intent.putExtra("msg2", isInstallUnionPayPlugin);
		setResult(Activity.RESULT_OK);
		jumpTo(intent, true);

	}

}
