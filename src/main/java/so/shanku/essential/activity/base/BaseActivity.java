/*
 * Base screen that sets up the shared context, the application object and the request helper in
 * onCreate, then offers navigation helpers and the requests many screens share. Each network
 * helper builds a parameter map carrying the key entry and the current user id. It hands the map
 * to post, which wraps it with an action name, a what code and the caller's callback in a
 * GetDataQueue and gives it to getDataUtil; results come back only through that callback.
 * Navigation helpers pass extras under msg1 and msg2, or a bundle under Utils.BUNDLE_EXTRA, and
 * finish this screen only when asked.
 */
package so.shanku.essential.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import aym.activity.AAAAcitivty;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.getservicesdata.GetServicesDataUtil.IGetServicesDataCallBack;
import so.shanku.essential.activity.ApplyReturnGoodsActivity;
import so.shanku.essential.activity.DoReturnGoodsActivity;
import so.shanku.essential.activity.NoLoginActivity;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.activity.ScanRejectReasonActivity;
import so.shanku.essential.activity.ShopActivity;
import so.shanku.essential.activity.UrlWebviewActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.utils.Utils;

/**
 * 所有界面的基类：联网、提示、跳转以及各界面共用的请求（关注品牌、收藏商品、订单操作）
 */
public class BaseActivity extends AAAAcitivty {

	/**
	 * Uses the runtime class name, so each subclass gets its own tag.
	 */
	protected String TAG = getClass().getSimpleName();
	protected Activity mContext;
	protected MyApplication myApplication;
	protected GetServicesDataUtil getDataUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myApplication = MyApplication.getInstance();
		// The helper exists only after onCreate, so a request made earlier would hit a null field;
		// subclasses must call super.onCreate first.
		getDataUtil = new GetServicesDataUtil(this);
	}

	public void jumpTo(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void jumpTo(Class<?> cls, boolean finishSelf) {
		jumpTo(new Intent(this, cls), finishSelf);
	}

	public void jumpTo(Class<?> cls, Bundle bundle, boolean finishSelf) {
		Intent intent = new Intent(this, cls);
		// The whole bundle travels as one extra under Utils.BUNDLE_EXTRA, so the target screen
		// must read that extra, not top-level extras.
		intent.putExtra(Utils.BUNDLE_EXTRA, bundle);
		jumpTo(intent, finishSelf);
	}

	public void jumpTo(Intent intent, boolean finishSelf) {
		// The new screen is started before finish, so it launches while this one is still alive.
		startActivity(intent);
		if (finishSelf) {
			finish();
		}
	}

	/** 清空任务栈后打开 cls（不调用本界面的 finish） */
	public void jumpToAndClearAll(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// CLEAR_TASK works only together with NEW_TASK; the pair empties the task, which removes
		// this screen without calling finish.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void addUnderLine(TextView tv) {
		// setFlags replaces every paint flag, anti-aliasing included, so the next line turns that
		// back on.
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.getPaint().setAntiAlias(true);
	}

	public boolean isHasLogin() {
		return Utils.isHasLogin(this);
	}

	/** 去登录，登录成功后回到当前界面 */
	public void gotoLogin() {
		Intent intent = new Intent(this, NoLoginActivity.class);
		intent.putExtra("msg1", 1);
		startActivity(intent);
	}

	/** 进入品牌街 */
	public void scanBrand_click(String vendorId, String vendorName) {
		Bundle bundle = new Bundle();
		bundle.putString("vendor_id", vendorId);
		bundle.putString("vendor_name", vendorName);
		jumpTo(ShopActivity.class, bundle, false);
	}

	/** 查看商品详情 */
	public void scanDetail_click(String goodsId) {
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goodsId);
		jumpTo(ProductDetailActivity.class, bundle, false);
	}

	/**
	 * Changes only the followed-brand list held in MyApplication and sends nothing. Adding an id
	 * that is already there, or removing one that is absent, changes nothing.
	 */
	public void updateAttentionStatues(String vendorId, boolean focused) {
		if (focused) {
			MyApplication.getInstance().addAttendBrands(vendorId);
		} else {
			MyApplication.getInstance().removeAttendBrands(vendorId);
		}
	}

	/** 关注或取消关注品牌（what 105） */
	public void getDate_GetFocusOn(IGetServicesDataCallBack callBack, String vendorId, Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(GetDataQueue.Params_key, GetDataConfing.Key_Str);
		params.put("UserInfoId", Utils.getUserId(context));
		params.put("VendorId", vendorId);
		post(GetDataConfing.GetAction_GetFocusOn, GetDataConfing.WHAT_GET_FOCUS_ON, params, callBack);
	}

	/** 收藏或取消收藏商品（what 119） */
	public void changeGoodsCollect(String goodsId, IGetServicesDataCallBack callBack) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Uses its own key constant for the Params_key entry instead of Key_Str, unlike the other
		// requests here.
		params.put(GetDataQueue.Params_key, GetDataConfing.Key_productAddUserAttention);
		params.put("UserInfoId", Utils.getUserId(this));
		params.put("ProductId", goodsId);
		post(GetDataConfing.Action_productAddUserAttention, GetDataConfing.What_productAddUserAttention, params, callBack);
	}

	/** 取消订单（what 35） */
	public void getData_Cancel_Order(String orderNum, IGetServicesDataCallBack callBack) {
		post(GetDataConfing.GetAction_UpdateOrdersbyOrderNum, GetDataConfing.what_UpdateOrdersbyOrderNum,
				orderParams(orderNum), callBack);
	}

	/** 确认收货（what 44） */
	public void goodsReceiveConfirm(String orderNum, IGetServicesDataCallBack callBack) {
		post(GetDataConfing.Action_ConfirmOrdersByOrderNum, GetDataConfing.What_ConfirmOrdersByOrderNum,
				orderParams(orderNum), callBack);
	}

	/** 退款（what 42） */
	public void getFundReturn(String orderNum, IGetServicesDataCallBack callBack) {
		post(GetDataConfing.Action_ReturnGoodsByOrderNum, GetDataConfing.What_ReturnGoodsByOrderNum,
				orderParams(orderNum), callBack);
	}

	/** 退货：填写退货原因 */
	public void getGoodsReturn(String orderNum, IGetServicesDataCallBack callBack) {
		// Starts the return-reason screen with the order number under msg1; nothing is posted from
		// here.
		Intent intent = new Intent(this, ApplyReturnGoodsActivity.class);
		intent.putExtra("msg1", orderNum);
		startActivity(intent);
	}

	/** 填写退货物流 */
	public void doGoodsReturn(String orderNum, String vendorId) {
		Intent intent = new Intent(this, DoReturnGoodsActivity.class);
		intent.putExtra("msg1", orderNum);
		intent.putExtra("msg2", vendorId);
		startActivity(intent);
	}

	/** 查看物流 */
	public void seeLogistics(String orderNum) {
		Intent intent = new Intent(this, UrlWebviewActivity.class);
		intent.putExtra("msg1", 2);
		intent.putExtra("msg2", orderNum);
		startActivity(intent);
	}

	/** 查看退货被拒绝的原因 */
	public void scanRejectReason(String orderNum) {
		Intent intent = new Intent(this, ScanRejectReasonActivity.class);
		intent.putExtra("msg1", orderNum);
		startActivity(intent);
	}

	public void startTelPhone(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in and places no call; a null
		// phone becomes the text "tel:null".
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * Shared by cancel, confirm-receipt and refund; the order key is spelt orderNum, lower-case
	 * first, unlike the capitalised keys elsewhere.
	 */
	private Map<String, Object> orderParams(String orderNum) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(GetDataQueue.Params_key, GetDataConfing.Key_Str);
		params.put("UserInfoId", Utils.getUserId(this));
		params.put("orderNum", orderNum);
		return params;
	}

	/**
	 * Builds a new queue for each request and passes params as a plain map through setParamsNoJson
	 * to the helper made in onCreate.
	 */
	private void post(String action, int what, Map<String, Object> params, IGetServicesDataCallBack callBack) {
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName(action);
		queue.setWhat(what);
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
}
