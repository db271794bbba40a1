/*
 * Runs the order confirmation screen: it takes the cart total and the selected products' JSON from
 * the launching intent, asks the server for the order defaults, and shows the goods, the prices,
 * the recipient and the payment type. The recipient, payment, coupon and points controls each open
 * a picker or send a server request. Replies come back through one callback, which routes them by
 * their `what` code. Several methods read and rewrite the shared fields ActualPayPrice, couponid,
 * addressId, payId and the point counters, so the order of user actions changes what is shown and
 * sent. Submitting posts on a worker thread to the handler, which opens CommitOrderActivity.
 * Returning from that screen, or receiving a "pay_over" broadcast, finishes this activity with
 * RESULT_OK.
 */
package so.shanku.essential.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.adapter.ShopAddOrderGoodsAdapter;
import so.shanku.essential.getdata.GetData;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.LogUtil;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.ListViewNoScroll;

/**
 * 订单填写
 *
 */
public class ShoppingAddOrderActivity extends BaseUIActivity {

    /**
     * Starts as an adapter over an empty list and is rebound in flushDefInfo to the goods the
     * server returns.
     */
    @ViewInject(id = R.id.s_a_o_lvns_prolist)
    private ListViewNoScroll lvns_proList;

    @ViewInject(click = "coupon_click", id = R.id.s_a_o_ll_youhuiquan)
    private LinearLayout ll_coupon;

    @ViewInject(click = "selectShouHuoRan", id = R.id.s_a_o_ll_shouhuorenxinxi)
    private LinearLayout ll_shouhuoren;
    @ViewInject(id = R.id.s_a_o_et_note)
    private EditText et_note;

    @ViewInject(click = "payandsend", id = R.id.s_a_o_ll_payandsend)
    private LinearLayout ll_payandsend;

    @ViewInject(id = R.id.s_a_o_et_fapiaotaitou)
    private EditText et_fapiao_taitou;

    @ViewInject(id = R.id.s_a_o_tv_totalmoney)
    private TextView tv_qian_yingfujine;
    @ViewInject(id = R.id.s_a_o_tv_tatalpay)
    private TextView tv_qian_yingfuzonge;
    @ViewInject(id = R.id.s_a_o_tv_shangpinprice)
    private TextView tv_qian_shangpin;
    @ViewInject(id = R.id.s_a_o_tv_fanxian)
    private TextView tv_qian_fanxian;
    @ViewInject(id = R.id.s_a_o_tv_yunfei)
    private TextView tv_qian_yunfei;
    @ViewInject(id = R.id.s_a_o_tv_youhuiquan)
    private TextView tv_coupon;

    @ViewInject(id = R.id.s_a_o_tv_privilege_discount)
    private TextView tv_privilege_discount;

    @ViewInject(id = R.id.s_a_o_rg_fapiaoleixing)
    private RadioGroup rg_fapiao_leixing;
    @ViewInject(id = R.id.s_a_o_tv_fapiaoxinxi)
    private TextView tv_fapiao_pugong;//普通发票
    @ViewInject(id = R.id.s_a_o_tv_sendway)
    private TextView tv_peisong;
    @ViewInject(id = R.id.s_a_o_tv_shouhuoren)
    private TextView tv_shouhuren;
    @ViewInject(id = R.id.s_a_o_tv_phone)
    private TextView tv_shouhuren_dianhua;
    @ViewInject(id = R.id.s_a_o_tv_address)
    private TextView tv_shouhuren_dizhi;

    @ViewInject(id = R.id.s_a_o_tv_sendtime)
    private TextView tv_peisong_time;
    @ViewInject(id = R.id.s_a_o_tv_iscall)
    private TextView tv_peisong_checkphone;
    @ViewInject(id = R.id.s_a_o_tv_payway)
    private TextView tv_zhifu;

    @ViewInject(click = "commit_order_click", id = R.id.s_a_o_ib_commitorder)
    private Button ib_tijiao_dingdan;

    @ViewInject(click = "goShoppingCart", id = R.id.s_a_o_tv_backshoppingcart)
    private TextView tv_goshoppingcart;

    /**
     * Coupon toggle read by coupon_click: 0 means no coupon is applied, so a tap opens the picker;
     * 1 means one is applied, so a tap cancels it. The two flushJieSuanqingdan overloads set it.
     */
    int flog = 0;//是否计算优惠 0表示未计算  1表示计算优惠

    /**
     * Request methods turn an empty value back into "0" before sending it.
     */
    private String addressId = "0";//地址ID如果没有传‘0’

    /**
     * Parsed from selectProJson and sent as the cart list in the default-info, address and coupon
     * requests and in the submit.
     */
    private List<JsonMap<String, Object>> selectProduct;
    /**
     * Goods list returned by the server for display, as opposed to the selection passed in.
     */
    private List<JsonMap<String, Object>> orderGoodsList;
    private String selectProJson;

    /**
     * Two-decimal format used when points change the payable amount, e.g. 95.5 becomes "95.50".
     */
    DecimalFormat fmt = new DecimalFormat("0.00");
    /**
     * "0" means no coupon. It is set from the coupon picker result and reset to "0" when the
     * coupon is cancelled.
     */
    String couponid = "0";//优惠券ID
    /**
     * Amount payable. Server replies and the coupon result overwrite it, a points discount
     * subtracts from it, and resetting points adds the discount back.
     */
    private double ActualPayPrice;

    /**
     * flushDefInfo sets both point counters from RemainingPoint. After a points check only the
     * available count drops, and the submit sends the difference as SubtractPoint.
     */
    private float jifen_num_available = 0;//当前可用分
    private float jifen_num_totle = 0;//可用总分
    /**
     * Money discount for the points used, sent as SubtractMoney and subtracted from
     * ActualPayPrice.
     */
    private float jifen_youhui = 0;//优惠

    @ViewInject(id = R.id.jifen_availble_tv)
    private TextView jifen_availble_tv;//可用分
    @ViewInject(id = R.id.jifen_ed)
    private EditText jifen_ed;//使用积分输入
    @ViewInject(id = R.id.s_a_o_tv_jifen_duihuan)
    private TextView jifen_youhui_tv;//积分优惠
    @ViewInject(click = "select_jifen_bt_click",id = R.id.select_jifen_bt)
    private Button select_jifen_bt;//积分兑换

    /**
     * Payment type id, taken from the defaults or the payment picker. commit_order_click refuses
     * to submit while it is empty.
     */
    private String payId;
    /**
     * Registered for "pay_over" in onCreate and unregistered in onDestroy. When it fires, this
     * screen closes with RESULT_OK.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mContext.setResult(RESULT_OK);
            mContext.finish();
        }
    };
    //当前提交订单的请求码
    private int commit_request = 100;
    // 提交订单是否成功，如果失败，就设置为false
    private boolean isCommitedSuccess = false;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_shopping_add_order);

        setCenter_title(R.string.shopping_add_order_title);

        //数据初始
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. It is appended unformatted, so 12.5 shows as
        // money sign plus "12.5" until the server reply reformats it.
        double zongjia = intent.getDoubleExtra("msg1", 0);
        selectProJson = intent.getStringExtra("msg2");
        selectProduct = JsonParseHelper.getList_JsonMap(selectProJson);
        // The adapter needs a non-null list before the server reply arrives, which is why this is
        // created before setAdapter_porList.
        orderGoodsList = new ArrayList<JsonMap<String, Object>>();

        // 设置商品列表的适配器
        setAdapter_porList();
        tv_qian_shangpin.setText(this.getString(R.string.money_sign) + zongjia);
        tv_qian_fanxian.setText(this.getString(R.string.money_sign) + "0");
        jifen_youhui_tv.setText(this.getString(R.string.money_sign) + "0.00");
        tv_qian_yunfei.setText(this.getString(R.string.money_sign) + "0");

        tv_qian_yingfujine.setText(this.getString(R.string.money_sign) + zongjia);
        tv_qian_yingfuzonge.setText(this.getString(R.string.money_sign) + zongjia);
        tv_privilege_discount.setText(this.getString(R.string.money_sign) + "0");

        //通过数据请求实体类请求网络数据
        getData_getDefInfo();
        //适配发票信息是输入发票
        et_fapiao_taitou.setText("");
        // Any sender of "pay_over" can close this screen while it is alive.
        registerReceiver(broadcastReceiver,
                new IntentFilter("pay_over"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Codes stamped on each queued request so that onLoaded can tell the replies apart.
     */
    private final int what_tijiao = 1;
    private final int what_getdefinfo = 2;
    private final int what_cancelcoupon = 3;//取消优惠券
    private final int what_getJifen = 4;//获取积分与使用积分计算金额
    private final int what_changeAddress = 5;//改变收货地址

    /**
     * Receives only the result of the order submit posted by getData_tijiao. Its what values are
     * resource ids. The Handler is created during activity construction, so it runs on the main
     * thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so that every outcome, including failures, clears the loading
            // indicator shown by getData_tijiao.
            loadingToast.dismiss();
            switch (msg.what) {
                case R.id.msgResultSuccess:
                    resultSuccess(msg);
                    break;
                case R.id.msgResultFailure:
                    toast.showToast(getString(R.string.msg_load_data_failure));
                    break;
                case R.id.msgTimeOut:
                    toast.showToast(getString(R.string.msg_timeout));
                    break;
                case R.id.msgNetNotConnected:
                    toast.showToast(getString(R.string.msg_net_not_connected));
                    break;
                case R.id.msgServerError:
                    toast.showToast(getString(R.string.msg_server_error));
                    break;
            }
        }

        // Continues only when the check passes and Info is a non-empty map. It then adds the
        // chosen payment id and the product names, notifies the cart and opens the payment page.
        private void resultSuccess(Message msg) {
            String mString = msg.obj.toString();
            if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, mString)) {
                JsonMap<String, Object> info = JsonParseHelper.getJsonMap_JsonMap(mString,
                        "Info");

                if (info.size() == 0) {
                    ShowGetDataError.showNetError(ShoppingAddOrderActivity.this);
                } else {
                    JsonMap<String, Object> order = info;
                    //跳转到支付
                    order.put("selectpayid", payId);
                    String proListStr = "";
                    // Each name is followed by a comma, so goods "A" and "B" give "A,B,".
                    for (JsonMap<String, Object> jsonMap : orderGoodsList) {
                        proListStr += jsonMap.getStringNoNull("ProductSaleName")
                                + ",";
                    }
                    order.put("productName", proListStr);
                    sendShopCartNumChangeBroadCast();
                    goCommited(order);
                }
            }
        }
    };

    /**
     * 请求回调
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        // Routes each reply by its what code. A failed request of any kind shows the network
        // error, and the loading indicator is dismissed after every branch.
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (what_tijiao == entity.what) {
                    if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, entity.getInfo())) {
                        List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");

                        if (info.size() == 0) {
                            ShowGetDataError.showNetError(ShoppingAddOrderActivity.this);
                        } else {
                            JsonMap<String, Object> order = info.get(0);
                        }
                    }
                } else if (what_getdefinfo == entity.what) {
                    if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, entity.getInfo())) {
                        flushDefInfo(JsonParseHelper.getJsonMap_JsonMap(entity.getInfo(), "Info"));
                    }
                } else if (entity.what == what_getJifen) {
                    // The points reply is parsed straight into flushJifenAndPrice.
                    flushJifenAndPrice(JsonParseHelper.getJsonMap_JsonMap(entity.getInfo(), "Info"));
                } else if (what_cancelcoupon == entity.what) {
                    if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, entity.getInfo())) {
                        List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        // An empty Info list leaves the screen unchanged.
                        if (info.size() > 0)
                            flushJieSuanqingdan(info.get(0));
                    }
                } else if (what_changeAddress == entity.getWhat()) {//修改收货人
                    if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingAddOrderActivity.this, entity.getInfo())) {
                        List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        if (info.size() > 0)
                            flushBottomView(info.get(0));
                    }
                }
            } else {
                ShowGetDataError.showNetError(ShoppingAddOrderActivity.this);
            }
            loadingToast.dismiss();
        }
    };


    /**
     * Request 1 is the recipient picker, returning name, phone, address and id in msg1 to msg4.
     * request_payType returns the payment name and id. Request 3 is the coupon picker, returning
     * the price, the discount and the coupon id as strings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String shouhuoren = data.getStringExtra("msg1");
                String dianhua = data.getStringExtra("msg2");
                String dizhi = data.getStringExtra("msg3");
                addressId = data.getStringExtra("msg4");
                // The new addressId is sent to the server before the labels are refreshed, so the
                // reply can recompute the payable amount and freight.
                changeReceiverAddress();
                flushShouHuoRen(shouhuoren, dianhua, dizhi);
            } else if (requestCode == request_payType) {
                String zhifu = data.getStringExtra("msg1");
                payId = data.getStringExtra("msg2");
                flushpayandsend(zhifu);
            } else if (requestCode == 3) {
                String Price = data.getStringExtra("msg1");
                // A null price means no coupon was chosen. Double.valueOf throws if either string
                // is not numeric.
                if (Price != null) {
                    // This local shadows the field; the field is set inside flushJieSuanqingdan.
                    double ActualPayPrice = Double.valueOf(data.getStringExtra("msg1"));
                    double Coupon = Double.valueOf(data.getStringExtra("msg2"));
                    couponid = data.getStringExtra("msg3");//获取优惠券Id
                    flushJieSuanqingdan(ActualPayPrice, Coupon);
                }
            }
        }
        // Checked outside the RESULT_OK test, so any return from the payment page closes this
        // screen.
        if (requestCode == commit_request) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Asks for a recalculation with the current coupon and the new address. flushBottomView
     * handles the reply through what_changeAddress.
     */
    private void changeReceiverAddress() {
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("Params_key", "addorder");// 调用方式
        params.put("userAccount", Utils.getUserAccount(mContext));// 用户账号
        params.put("ShoppingCartList", selectProduct);
        couponid = TextUtils.isEmpty(couponid) ? "0" : couponid;
        params.put("couponItemId", couponid);// 优惠券id
        addressId = TextUtils.isEmpty(addressId) ? "0" : addressId;

        params.put("addressId", addressId);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/CheckUseCoupon");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(what_changeAddress);

        getDataUtil.getData(queue);

    }

    //对结果信息进行处理
    private void flushJieSuanqingdan(double actualPayPrice, double coupon) {
        this.ActualPayPrice = actualPayPrice;
        tv_privilege_discount.setText(StringUtil.getFormatMoneyWithSignMust("" + coupon));
        tv_qian_yingfuzonge.setText(StringUtil.getFormatMoneyWithSignMust(ActualPayPrice));
        tv_qian_yingfujine.setText(StringUtil.getFormatMoneyWithSignMust(ActualPayPrice));
        tv_coupon.setText(R.string.cancel_rivilege);
        flog = 1;
    }

    /**
     * Refreshes only the payable amount and the freight. The coupon label, flog and couponid keep
     * their values.
     */
    private void flushBottomView(JsonMap jsonMap) {
        ActualPayPrice = jsonMap.getDouble("ActualPayPrice");
        tv_qian_yingfuzonge.setText(StringUtil.getFormatMoneyWithSignMust(ActualPayPrice));
        tv_qian_yingfujine.setText(StringUtil.getFormatMoneyWithSignMust(ActualPayPrice));
        tv_qian_yunfei.setText(StringUtil.getFormatMoneyWithSignMust(jsonMap.getStringNoNull("FreightPrice")));
    }

    /**
     * Undoes a coupon after a cancel reply: the discount shows 0.00, the row shows the coupon
     * label again, and flog and couponid go back to the no-coupon state.
     */
    private void flushJieSuanqingdan(JsonMap<String, Object> data) {
        ActualPayPrice = Double.valueOf(data.getStringNoNull("ActualPayPrice", "0"));
        tv_privilege_discount.setText(StringUtil.getFormatMoneyWithSignMust(0.0));
        tv_qian_yingfuzonge.setText(StringUtil.getFormatMoneyWithSignMust(ActualPayPrice));
        tv_qian_yingfujine.setText(StringUtil.getFormatMoneyWithSignMust(ActualPayPrice));
        tv_coupon.setText(R.string.discount_coupon);
        flog = 0;
        couponid = "0";
    }

    /**
     * 处理默认的信息
     */
    private void flushDefInfo(JsonMap<String, Object> data) {
        // A reply with fewer than four entries shows the network error, but parsing still goes on
        // below.
        if (data.size() < 4) {
            ShowGetDataError.showNetError(this);
        }

        orderGoodsList = data.getList_JsonMap("ShoppingCartList");
        setAdapter_porList();

        // 设置价格
        JsonMap<String, Object> priceInfo = data
                .getJsonMap("ShoppingCartHeaderInfo");
        ActualPayPrice = Double.valueOf(priceInfo.getStringNoNull("ActualPayPrice", "0"));

        // Both counters start equal, so nothing counts as spent until a points check succeeds.
        jifen_num_totle = jifen_num_available = data.getFloat("RemainingPoint");
        jifen_availble_tv.setText("" + jifen_num_available);
        tv_qian_shangpin.setText(StringUtil.getFormatMoneyWithSignMust(priceInfo.getStringNoNull("TotalPrice", "0")));
        tv_qian_fanxian.setText(StringUtil.getFormatMoneyWithSignMust(priceInfo.getStringNoNull("OrderEventDiscountMoney", "0")));
        tv_qian_yunfei.setText(StringUtil.getFormatMoneyWithSignMust(priceInfo.getStringNoNull("FreightPrice", "0")));

        tv_privilege_discount.setText(StringUtil.getFormatMoneyWithSignMust(0.0));
        tv_qian_yingfuzonge.setText(StringUtil.getFormatMoneyWithSignMust(ActualPayPrice));
        tv_qian_yingfujine.setText(StringUtil.getFormatMoneyWithSignMust(ActualPayPrice));

        // 设置收货人信息
        JsonMap<String, Object> shouhuorenInfo = data.getJsonMap("DeliveryAddress");
        this.flushShouHuoRen(shouhuorenInfo.getStringNoNull("consignee"),
                shouhuorenInfo.getStringNoNull("phone"),
                shouhuorenInfo.getStringNoNull("consigneeAddress"));
        // The server's default address replaces whatever addressId held.
        addressId = shouhuorenInfo.getStringNoNull("id");

        // 支付信息
        JsonMap<String, Object> zhifuInfo = data.getJsonMap("GetpayType");
        flushpayandsend(zhifuInfo.getStringNoNull("Name"));

        // The server's default payment type becomes the selection until the picker returns
        // another.
        payId = zhifuInfo.getStringNoNull("Id");
    }

    private void flushShouHuoRen(String shr, String dh, String dz) {
        tv_shouhuren.setText(shr);
        tv_shouhuren_dianhua.setText(dh);
        tv_shouhuren_dizhi.setText(dz);
    }

    private void flushpayandsend(String info) {
        tv_zhifu.setText(info);
    }


    /**
     * Sends the order as JSON in msg2, with msg1 set to 3. Using commit_request lets
     * onActivityResult close this screen when the payment page returns.
     */
    private void goCommited(JsonMap<String, Object> order) {
        LogUtil.d(TAG, "startPay");
        // 首先提交订单，成功之后，跳转去收银台页面。
        toast.showToast(R.string.order_create_success);

        JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();

        Intent intent = new Intent(this,
                CommitOrderActivity.class);
        intent.putExtra("msg1", 3);
        intent.putExtra("msg2", util.map2Json(order));
        startActivityForResult(intent, commit_request);
    }

    /**
     * 设置商品列表的适配器
     */
    private void setAdapter_porList() {
        // A new adapter is built on every call, so reassigning orderGoodsList alone does not
        // refresh the list.
        ShopAddOrderGoodsAdapter adapter = new ShopAddOrderGoodsAdapter(this, orderGoodsList);
        lvns_proList.setAdapter(adapter);
    }

    /**
     * 选择收货人
     */
    public void selectShouHuoRan(View v) {
        // Passes the current addressId to the picker. Its result returns under request code 1.
        Intent intent = new Intent(this, ShoppingUserRecipientActivity.class);
        intent.putExtra("msg1", addressId);
        startActivityForResult(intent, 1);
    }

    /**
     * 选择支付与配送
     */
    int request_payType = 2;

    public void payandsend(View v) {
        Intent intent = new Intent(this, ShoppingZhifuPeisongWayActivity.class);
        // The picker's result comes back under request_payType and is handled in onActivityResult.
        intent.putExtra("msg1", 1);
        startActivityForResult(intent, request_payType);
    }

    /**
     * 去购物车
     */
    public void goShoppingCart(View v) {
        // Leaves without creating an order, returning to the cart screen beneath.
        finish();
    }

    /**
     * 提交订单点击
     */
    public void commit_order_click(View v) {
        // Both a recipient and a payment type are required. The invoice title may be empty.
        if (TextUtils.isEmpty(addressId) || TextUtils.isEmpty(payId)) {
            toast.showToast(R.string.shopping_add_order_payisnull);
        } else {
            getData_tijiao(et_fapiao_taitou.getText().toString());
        }
    }

    /**
     * 提交信息
     */
    private void getData_tijiao(final String fapiaotaitou) {
        // Stays visible until the handler gets the post result.
        loadingToast.show();
        // ===post提交===
        // userName：用户账号
        // addressId：地址Id
        // invoiceTitle：发票抬头
        // payTypeId：支付Id
        // shoppingCartList：[]
        // couponItemId：0
        // remark：留言备注

        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        String httpUrl = "http://service.shop.example//ShoppingCartWebService.asmx/AddOrderDetail";
                        // The fields are read on the worker thread when it runs. SubtractPoint is
                        // the total minus the available points, e.g. 500 - 300 = 200 points spent.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("userName",
                                Utils.getUserAccount(mContext));
                        params.put("addressId", addressId);
                        params.put("invoiceTitle", fapiaotaitou);
                        params.put("payTypeId", payId);
                        params.put("shoppingCartList", selectProduct);
                        params.put("couponItemId", couponid);
                        params.put("SubtractMoney",jifen_youhui);
                        params.put("SubtractPoint",jifen_num_totle-jifen_num_available);
                        params.put("remark", et_note.getText().toString());
                        List<NameValuePair> param = new ArrayList<NameValuePair>();
                        // The whole map is serialized by Gson into one form field rather than sent
                        // as separate fields.
                        param.add(new BasicNameValuePair("addorderdetail",
                                new Gson().toJson(params)));
                        // The response is delivered through handler to the main thread, where
                        // resultSuccess continues the flow.
                        GetData.doPost(handler, httpUrl, param, 1);
                    }
                }).start();
    }

    private void sendShopCartNumChangeBroadCast() {
        // Announces that the cart contents changed, so receivers of "shopCartNumChange" can
        // refresh.
        Intent intent = new Intent("shopCartNumChange");
        sendBroadcast(intent);
    }

    //请求订单信息
    private void getData_getDefInfo() {
        // Loads the order defaults for the selected products. The reply reaches flushDefInfo
        // through what_getdefinfo.
        loadingToast.show();

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("Params_key", "StrTxt");// 调用方式
        params.put("userAccount", Utils.getUserAccount(this));// 用户账号
        params.put("ShoppingCartList", selectProduct);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/AddOrderInformation");
        queue.setCallBack(callBack);

		queue.setWhat(what_getdefinfo);
		queue.setParamsNoJson(params);

		getDataUtil.getData(queue);
	}

    //获取积分并显示到主界面
    private void flushJifenAndPrice(JsonMap<String, Object> jsonMap) {
        // Changing the label away from the exchange text makes the next button tap reset the
        // points instead of applying them.
        select_jifen_bt.setText(R.string.input_jifen);//更改兑换按钮的显示
        jifen_num_available = jsonMap.getFloat("RemainingPoint");//可用分
        jifen_youhui = jsonMap.getFloat("Remainingmoney");//返回的优惠金额
        //app金额数据更新
        try {
            // Deducts the discount from the current payable, e.g. 100.00 with a discount of 5
            // gives 95.00. Only the payable label is updated; the total label keeps its old value.
            ActualPayPrice -= jifen_youhui;
            tv_qian_yingfujine.setText(this.getString(R.string.money_sign) + fmt.format(ActualPayPrice));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        jifen_availble_tv.setText("" + jsonMap.getFloat("RemainingPoint"));
        jifen_youhui_tv.setText(this.getString(R.string.money_sign) + jifen_youhui);
    }


    //优惠券点击
    public void coupon_click(View v) {
        // With no coupon applied, the picker gets the products' JSON and the address id, and its
        // result returns under request code 3. Otherwise the applied coupon is cancelled.
        if (flog == 0) {
            Intent intent = new Intent(this, ShoppingRivilegeActivity.class);
            //传递数据
            intent.putExtra("msg2", selectProJson);
            intent.putExtra("msg3", TextUtils.isEmpty(addressId) ? "0" : addressId);
            startActivityForResult(intent, 3);
        } else if (flog == 1) {
            cancelCoupon();
        }
    }

    //注销优惠券
    private void cancelCoupon() {
        // Sends coupon id "0" with the current cart and address so the server recomputes the price
        // without a coupon. The reply goes to flushJieSuanqingdan through what_cancelcoupon.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("Params_key", "addorder");// 调用方式
        params.put("userAccount", Utils.getUserAccount(mContext));// 用户账号
        params.put("ShoppingCartList", selectProduct);
        params.put("couponItemId", "0");// 优惠券id
        addressId = TextUtils.isEmpty(addressId) ? "0" : addressId;
        params.put("addressId", addressId);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/CheckUseCoupon");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(what_cancelcoupon);

        getDataUtil.getData(queue);
    }

    //使用积分
    public void select_jifen_bt_click(View view) {
        TextView select_bt_tv = ((TextView) view);
        // The button label is the mode switch: showing the exchange text means apply points, and
        // any other text means undo them.
        if (select_bt_tv.getText().toString().equals(getString(R.string.exchange))) {
            String jifen = jifen_ed.getText().toString().trim();
            if (TextUtils.isEmpty(jifen)) {
                toast.showToast(R.string.input_jifen);
            } else {
                int jifenInt = Integer.parseInt(jifen);
                // The request is compared with the locally known available points, e.g. with 300
                // available, an entry of 350 shows the limit message and sends nothing.
                if (jifenInt > jifen_num_available) {
                    toast.showToast(R.string.input_jifen_max);
                } else {
                    cal_jifen(jifenInt);
                }
            }
        } else {
            //直接重置界面  操作要求:可用分还原  使用积分显示为0  app上的金额优惠为0
            resetJifenAndPrice();
            select_jifen_bt.setText(R.string.exchange);
        }

    }
    //重置界面显示
    private void resetJifenAndPrice() {
        //可用积分加上显示
        jifen_num_available = jifen_num_totle;
        // Undoes cal_jifen locally, without a server call: available points return to the total
        // loaded by flushDefInfo.
        jifen_availble_tv.setText(""+jifen_num_available);
        //app的优惠金额为0
        ActualPayPrice+=jifen_youhui;
        // The price must be restored before the discount is zeroed, e.g. 95.00 + 5 gives back
        // 100.00. Reversing these steps would add 0.
        tv_qian_yingfujine.setText(this.getString(R.string.money_sign) + fmt.format(ActualPayPrice));
        jifen_youhui = 0;
        jifen_youhui_tv.setText(this.getString(R.string.money_sign) +jifen_youhui);//积分兑换
    }

    //处理请求的积分
    private void cal_jifen(int jifenInt) {
        // Sends only the account and the point count, without the cart. The server's reply reaches
        // flushJifenAndPrice through what_getJifen.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("Params_key", "addorder");// 调用方式
        params.put("userAccount", Utils.getUserAccount(mContext));// 用户账号
        params.put("Point", jifenInt);// 使用积分

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/CheckUsePoint");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(what_getJifen);

        getDataUtil.getData(queue);
    }


}
