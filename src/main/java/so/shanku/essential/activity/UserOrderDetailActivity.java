/*
 * Shows one order's details, loaded from the server by the order number in Intent extra "msg1",
 * and lets the user act on that order; extra "msg2" holds the vendor id used for returns to the
 * supplier. getData_OrderDetail sends the request, and the shared callBack routes the reply by its
 * what code: a detail reply goes to setOrderDetail, which fills the labels, money fields and item
 * list and shows only the action buttons the server flags. Cancel, refund, return and receipt
 * clicks go to inherited helpers with the same callBack, and a successful update reply closes the
 * screen. Paying opens CommitOrderActivity for a result, and isRequestServerData decides whether
 * onRestart reloads the order.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.adapter.ItemOrderAdapter;
import so.shanku.essential.adapter.PopPaymentAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.LogUtil;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.view.ListViewNoScroll;

/**
 * 个人中心的 订单详情
 */
public class UserOrderDetailActivity extends BaseUIActivity {

    @ViewInject(id = R.id.tv_order_style)
    private TextView tv_order_style;
    @ViewInject(id = R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewInject(id = R.id.tv_create_time)
    private TextView tv_create_time;

    @ViewInject(id = R.id.tv_order_name)
    private TextView tv_order_name;
    @ViewInject(id = R.id.tv_order_phone)
    private TextView tv_order_phone;
    @ViewInject(id = R.id.tv_order_address)
    private TextView tv_order_address;

    @ViewInject(click = "pay_style_layout_click", id = R.id.pay_style_layout)
    private LinearLayout pay_style_layout;
    @ViewInject(id = R.id.tv_pay_style)
    private TextView tv_pay_style;

    @ViewInject(id = R.id.tv_pay_createtime)
    private TextView tv_pay_createtime;

    @ViewInject(click = "reject_reason_tv_click", id = R.id.reject_reason_tv)
    private TextView reject_reason_tv;

    @ViewInject(id = R.id.s_a_o_et_note)
    private TextView s_a_o_et_note;

    @ViewInject(id = R.id.listview_order_detail, itemClick = "listview_order_detail_click")
    private ListViewNoScroll listview_order_detail;

    @ViewInject(id = R.id.tv_all_money)
    private TextView tv_all_money;
    @ViewInject(id = R.id.tv_yunfei)
    private TextView tv_yunfei;
    @ViewInject(id = R.id.tv_discount_money)
    private TextView tv_discount_money;

    @ViewInject(id = R.id.tv_need_topay)
    private TextView tv_need_topay;

    @ViewInject(click = "iv_pay_cancel_click", id = R.id.tv_order_cancel)
    private TextView tv_order_cancel;
    @ViewInject(id = R.id.tv_order_detail)
    private TextView tv_order_detail;
    @ViewInject(click = "goPay_click", id = R.id.tv_order_pay)
    private TextView tv_order_pay;

    @ViewInject(click = "tv_fund_return_click", id = R.id.tv_fund_return)
    private TextView tv_fund_return;

    @ViewInject(click = "tv_goods_return_click", id = R.id.tv_goods_return)
    private TextView tv_goods_return;

    @ViewInject(click = "tv_seeLogistics_click", id = R.id.tv_goods_wuliu)
    private TextView tv_goods_wuliu;

    @ViewInject(click = "tv_goods_receive_confirm_click", id = R.id.tv_goods_receive_confirm)
    private TextView tv_goods_receive_confirm;

    @ViewInject(click = "tv_do_goods_return_click", id = R.id.tv_do_goods_return)
    private TextView tv_do_goods_return;

    @ViewInject(id = R.id.linear_to_pay)
    private LinearLayout linear_to_pay;

    /**
     * Payment options from the GetPayType reply; the pop-up list reads an Id from this list by
     * clicked position, so it must match the rows given to that list's adapter.
     */
    private List<JsonMap<String, Object>> data_peisong;

    public PopupWindow popupWindow;// 支付方式
    private ListView pop_payType_lv;

    /**
     * Filled by setOrderDetail from "OrderDetailVOList" and given to ItemOrderAdapter; item clicks
     * index into this same list, so row positions and list indexes line up.
     */
    private List<JsonMap<String, Object>> dataList;   // 服务器请求的ListView数据
    /**
     * Cleared by the payment-type and reject-reason clicks and set back to true in onRestart, so
     * it skips exactly one reload.
     */
    private boolean isRequestServerData = true;   // 是否请求服务器数据，防止跳转其他Activity时，在回调方法重复请求服务器

    /**
     * Request codes that onActivityResult compares against requestCode to tell a payment result
     * from a payment-type choice.
     */
    int request_pay = 1;// 去支付
    int request_payType = 2;// 支付方式

    /**
     * Set from the order's "PayTypeId" on each detail load, replaced by the payment-type picker
     * result, and sent to checkout as "selectpayid".
     */
    private String payTypeId;// 支付类型Id
    private String vendorId;   // 退货的供货商Id

    /**
     * Read from extra "msg1" in onCreate and used as the key for every request and action in this
     * screen.
     */
    private String orderNum;   // 订单编号
    /**
     * Set from the order's "RealTotal" in setOrderDetail, so it stays null until the detail has
     * loaded; startPay sends it as "ActualPayPrice".
     */
    private String totlePrice;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_order_detail);
        setCenter_title(R.string.orderdetail);
        // Both extras are read before the request starts, because getData_OrderDetail sends
        // orderNum as its parameter.
        orderNum = getIntent().getStringExtra("msg1");
        vendorId = getIntent().getStringExtra("msg2");
        getData_OrderDetail();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the detail on every return except from the payment-type and reject-reason
        // screens, whose clicks clear isRequestServerData first; the flag is set back here.
        if (isRequestServerData) {
            getData_OrderDetail();
        }
        isRequestServerData = true;
    }


    /**
     * 确认收货 按钮点击事件
     *
     * @param view
     */
    public void tv_goods_receive_confirm_click(View view) {
        goodsReceiveConfirm(orderNum, callBack);
    }

    /**
     * 查看物流
     *
     * @param view
     */
    public void tv_seeLogistics_click(View view) {
        seeLogistics(orderNum);
    }

    /**
     * 取消订单
     *
     * @param view
     */
    public void iv_pay_cancel_click(View view) {
        getData_Cancel_Order(orderNum, callBack);
    }

    /**
     * 前去支付
     *
     * @param view
     */
    public void goPay_click(View view) {
        startPay();
    }

    /**
     * 退款
     *
     * @param view
     */
    public void tv_fund_return_click(View view) {
        getFundReturn(orderNum, callBack);
    }

    /**
     * 退货
     *
     * @param view
     */
    public void tv_goods_return_click(View view) {
        getGoodsReturn(orderNum, callBack);
    }

    /**
     * 给供货商退货
     *
     * @param view
     */
    public void tv_do_goods_return_click(View view) {
        doGoodsReturn(orderNum, vendorId);
    }

    // 取消订单， 确认收货,退款,退货,给供货商退货 的回调方法
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            // isOk false is treated as a network failure and only shows the net error;
            // isOkAndCodeIsNot1 is the second check a reply must pass before it is routed.
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(UserOrderDetailActivity.this, entity.getInfo())) {
                    if (entity.what == GetDataConfing.what_GetOrderByOrderNum) {// 获取订单详情 的回调方法
                        // The order arrives as a list under "Info"; setOrderDetail reads only its
                        // first element.
                        List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        setOrderDetail(data);
                    } else if (entity.what == GetDataConfing.what_UpdateOrdersbyOrderNum) {
                        // Each successful update ends the same way: a success toast, then the
                        // screen closes, so the previous screen becomes visible again.
                        toast.showToast(R.string.shopping_order_option_success);
                        mContext.finish();
                    } else if (entity.what == GetDataConfing.What_ReturnGoodsByOrderNum) {
                        toast.showToast(R.string.shopping_order_option_success);
                        mContext.finish();
                    } else if (entity.what == GetDataConfing.What_ConfirmOrdersByOrderNum) {
                        toast.showToast(R.string.shopping_order_option_success);
                        mContext.finish();
                    }
                }
            } else {
                ShowGetDataError.showNetError(UserOrderDetailActivity.this);
            }
            // Runs on every path, matching the loadingToast.show() done before each request that
            // uses this callback.
            loadingToast.dismiss();
        }
    };

    /**
     * 支付配送
     */
    private void getData_zhifupeisong() {
        // The loader is dismissed in the callback below on success and on failure alike.
        loadingToast.show();
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/GetPayType");
        queue.setParams(null);
        queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                if (entity.isOk()) {
                    if (ShowGetDataError.isCodeIsNot1(mContext, entity.getInfo())) {
                        // The same "Info" list is parsed twice: once kept for the click lookup by
                        // position, and once handed to the adapter.
                        data_peisong = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        setAdapter_zhifu(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
                    }
                } else {
                    // On a failed request the pop-up is closed before the error is shown.
                    popupWindow.dismiss();
                    ShowGetDataError.showNetError(mContext);
                }
                loadingToast.dismiss();
            }
        });
        getDataUtil.getData(queue);
    }

    /**
     * 给支付方式ListView设置Adapter
     *
     * @param data
     */
    private void setAdapter_zhifu(List<JsonMap<String, Object>> data) {
        if (data != null) {
            PopPaymentAdapter adapter = new PopPaymentAdapter(this, data);
            pop_payType_lv.setAdapter(adapter);
        }
    }

    /**
     * 产生支付方式弹窗
     */
    private void showPayChannelPopView() {
        // The pop-up and its list are built once and reused; later calls only show it again if it
        // is not already showing.
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_paytype_layout, null);
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindow.setContentView(view);
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            pop_payType_lv = (ListView) view.findViewById(R.id.pop_payType_lv);
            pop_payType_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the chosen option's Id and goes straight to payment with it.
                    payTypeId = data_peisong.get(position).getStringNoNull("Id");
                    startPay();
                }
            });
            popupWindow.showAtLocation(tv_order_pay, Gravity.NO_GRAVITY, 0, 0);
        } else {
            if (!popupWindow.isShowing()) {
                popupWindow.showAtLocation(tv_order_pay, Gravity.NO_GRAVITY, 0, 0);
            }
        }
    }

    /**
     * 支付
     */
    public void startPay() {
        // Packs the order for CommitOrderActivity as a JSON string: order number, amount due and
        // selected payment id, with a fixed product-name text.
        LogUtil.d(TAG, "startPay");
        toast.showToast(R.string.start_pay);
        JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
        JsonMap<String, Object> orderdata = new JsonMap<String, Object>();
        orderdata.put("OrderNum", orderNum);
        orderdata.put("productName", "商品名称");// CommitOrderActivity里面用到
        orderdata.put("ActualPayPrice", totlePrice);
        orderdata.put("selectpayid", payTypeId);
        Intent intent = new Intent(this, CommitOrderActivity.class);
        // Extra "msg1" = 2 is passed as a mode value; "msg2" carries the JSON built above.
        intent.putExtra("msg1", 2);
        intent.putExtra("msg2", util.map2Json(orderdata));
        // Started with request_pay, so a RESULT_OK reply makes onActivityResult close this screen.
        startActivityForResult(intent, request_pay);
    }

    /**
     * 选择支付方式回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == request_pay) {
                finish();
            } else if (requestCode == request_payType) {
                // For request_payType the picker returns the label in "msg1" and the id in "msg2";
                // e.g. a reply with label L and id 3 shows L and sets payTypeId to "3" without
                // asking the server again.
                String zhifu = data.getStringExtra("msg1");
                payTypeId = data.getStringExtra("msg2");
                tv_pay_style.setText(zhifu);
            }
        }
    }


    /**
     * ListView Item点击，将点击的数据传递给产品详情界面，然后跳转到产品详情界面
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void listview_order_detail_click(AdapterView<?> parent, View view, int position, long id) {
        Intent startIntent = new Intent(this, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        // The product id is put in a Bundle under "goods_id", and that Bundle is sent as extra
        // "bundle_extra".
        bundle.putString("goods_id", dataList.get(position).getStringNoNull("ProductId"));
        startIntent.putExtra("bundle_extra", bundle);
        startActivity(startIntent);
    }

    /**
     * 选择支付方式按钮 点击事件
     *
     * @param view
     */
    public void pay_style_layout_click(View view) {
        // Without clearing the flag, returning from the picker would reload the order, and
        // setOrderDetail would reset payTypeId and the label to the server values, undoing the
        // choice.
        isRequestServerData = false;
        Intent intent = new Intent(this, ShoppingZhifuPeisongWayActivity.class);
        intent.putExtra("msg1", 1);
        startActivityForResult(intent, request_payType);
    }

    /**
     * 查看拒收原因 按钮 点击事件
     *
     * @param view
     */
    public void reject_reason_tv_click(View view) {
        // Returning from the reject-reason view also skips the reload, since nothing about the
        // order changes there.
        isRequestServerData = false;
        scanRejectReason(orderNum);
    }


    /**
     * 获取订单详情
     */
    private void getData_OrderDetail() {
        // Shown here and dismissed by callBack when the reply arrives.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        // The parameter map holds "Params_key" = "OrderNum" and the order number under "orderNum",
        // sent through setParamsNoJson.
        params.put("Params_key", "OrderNum");
        params.put("orderNum", orderNum);
        GetDataQueue queue = new GetDataQueue();
        queue.setCallBack(callBack);
        queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByOrderNum");
        // This what code is how callBack sends the reply to setOrderDetail rather than to one of
        // the update branches.
        queue.setWhat(GetDataConfing.what_GetOrderByOrderNum);
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);
    }

    /**
     * 服务器返回的数据  在一面显示的处理
     *
     * @param data
     */
    public void setOrderDetail(List<JsonMap<String, Object>> data) {
        // Expects at least one element; the screen shows only the first order in the list.
        JsonMap<String, Object> jsonMap = data.get(0);
        // Replaces any earlier payment choice on each reload, which is why picker returns skip the
        // reload.
        this.payTypeId = jsonMap.getStringNoNull("PayTypeId");
        dataList = jsonMap.getList_JsonMap("OrderDetailVOList");
        tv_order_style.setText(jsonMap.getStringNoNull("OrderStatus"));
        tv_order_num.setText(jsonMap.getStringNoNull("OrderNum"));
        tv_create_time.setText(jsonMap.getStringNoNull("CreateTime"));

        tv_order_name.setText(jsonMap.getStringNoNull("Consignee"));
        tv_order_phone.setText(jsonMap.getStringNoNull("Tel"));
        tv_order_address.setText(jsonMap.getStringNoNull("Address"));
        tv_pay_style.setText(jsonMap.getStringNoNull("PayTypeStr"));
        // The view named for pay time shows the order's "PayStatus" value.
        tv_pay_createtime.setText(jsonMap.getStringNoNull("PayStatus"));
        // 备注
        String msg = jsonMap.getStringNoNull("Remark");
        // An empty remark leaves the note view as it was rather than clearing it.
        if (!TextUtils.isEmpty(msg)) {
            s_a_o_et_note.setText(msg);
        }
        // All three amounts pass through StringUtil.getFormatMoneyWithSign, as does the amount due
        // below.
        tv_all_money.setText(StringUtil.getFormatMoneyWithSign(jsonMap.getStringNoNull("ProTotalMoney")));
        tv_yunfei.setText(StringUtil.getFormatMoneyWithSign(jsonMap.getStringNoNull("Freight")));
        tv_discount_money.setText(StringUtil.getFormatMoneyWithSign(jsonMap.getStringNoNull("CouponDiscount")));

        // 应付金额
        totlePrice = jsonMap.getStringNoNull("RealTotal");
        tv_need_topay.setText(StringUtil.getFormatMoneyWithSign(totlePrice));
        // Each flag in "ShowOrderButton" shows one button; a missing flag defaults to false, so
        // that button is hidden (GONE) and takes no space.
        JsonMap<String, Object> optionButtonMap = jsonMap.getJsonMap("ShowOrderButton");
        // 取消订单
        tv_order_cancel.setVisibility(optionButtonMap.getBoolean("IsCancel", false) ? View.VISIBLE : View.GONE);
        // 支付
        tv_order_pay.setVisibility(optionButtonMap.getBoolean("IsPay", false) ? View.VISIBLE : View.GONE);
        // 查看详情
        tv_order_detail.setVisibility(optionButtonMap.getBoolean("IsDetail", false) ? View.VISIBLE : View.GONE);
        // 退款
        tv_fund_return.setVisibility(optionButtonMap.getBoolean("IsRefundMoney", false) ? View.VISIBLE : View.GONE);
        // 退货
        tv_goods_return.setVisibility(optionButtonMap.getBoolean("IsSalesReturn", false) ? View.VISIBLE : View.GONE);
        // 查看物流
        tv_goods_wuliu.setVisibility(optionButtonMap.getBoolean("IsSeeLogistics", false) ? View.VISIBLE : View.GONE);
        // 确认收货
        tv_goods_receive_confirm.setVisibility(optionButtonMap.getBoolean("IsCinfirmReceipt", false) ? View.VISIBLE : View.GONE);
        // 给供货商退货
        tv_do_goods_return.setVisibility(optionButtonMap.getBoolean("IsReturnGoods", false) ? View.VISIBLE : View.GONE);
        // 拒收原因
        reject_reason_tv.setVisibility(optionButtonMap.getBoolean("IsShowReject", false) ? View.VISIBLE : View.GONE);
        // A new adapter is set on every load, so a reload replaces the rows with the fresh
        // dataList.
        listview_order_detail.setAdapter(new ItemOrderAdapter(this, dataList));
        // The payment-type row takes clicks only when the server flags the order as payable; e.g.
        // with IsPay false both the pay button and the picker are disabled.
        pay_style_layout.setClickable(optionButtonMap.getBoolean("IsPay", false));
    }


}
