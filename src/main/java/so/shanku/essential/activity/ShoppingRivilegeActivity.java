/*
 * Lists coupons in one of two modes, chosen by the boolean "msg1" extra. When it is true, the
 * user's coupons are fetched by account and shown read-only with discount flag 1. When it is
 * false, the cart products (JSON in "msg2") are sent with the user account to get the coupons
 * usable for that order. Tapping one of those asks for confirmation and sends it with the address
 * id ("msg3") to CheckUseCoupon, and a reply with a non-empty ActualPayPrice closes the activity.
 * All three requests share one callback that routes by what code and then updates the empty-list
 * view. The overridden finish returns RESULT_OK with the pay price, discount and coupon id, each
 * null unless set.
 */
package so.shanku.essential.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import so.shanku.essential.adapter.UserDiscountAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;

/**
 * 我的特权
 *
 */
public class ShoppingRivilegeActivity extends BaseUIActivity {

    /**
     * Item clicks reach shoppingCartOnItemClick through the itemClick binding.
     */
    @ViewInject(id = R.id.xlistview_discount, itemClick = "shoppingCartOnItemClick")
    private ListView xlistview_discount;
    private UserDiscountAdapter userDiscountAdapter;
    @ViewInject(id = R.id.nodata_layout)
    private LinearLayout nodata_layout;

    /**
     * Local what codes for the cart coupon list (1) and the coupon check (2); the account coupon
     * list uses GetDataConfing.what_GetCouponItemVO instead.
     */
    private final int what_huoqujihe = 1;
    private final int what_tijiao = 2;

    /**
     * These are filled only by a successful coupon check, except couponid, which is set on every
     * item tap even if the user then cancels.
     */
    String ActualPayPrice = null;
    String coupon = null;
    String couponid = null;

    /** 优惠券数据list **/
    private List<JsonMap<String, Object>> data_shopping_exchange_list;

    private String selectProJson;
    private String addressId;
    private List<JsonMap<String, Object>> selectProduct; // 被选中的产品

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_discount);
        setCenter_title(R.string.discount_coupon);

        Intent intent = getIntent();

        // Without the extra, the default false selects the cart mode.
        boolean isDis_Exch = intent.getBooleanExtra("msg1", false);

        if (isDis_Exch) {
            getData_Discount();

        } else {
            selectProJson = intent.getStringExtra("msg2");
            addressId = intent.getStringExtra("msg3");
            // The parsed product list is sent as ShoppingCartList in both the coupon list request
            // and the coupon check.
            selectProduct = JsonParseHelper.getList_JsonMap(selectProJson);
            getData_getDefInfo(); // 获取可用优惠券

        }
    }

    // 弹出对话框：确认兑换
    public void exchange_show(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.shopping_prompt); // "提示"
        builder.setMessage(R.string.s_y_i_tv_confirm_youhuiquan); // "您确定要使用该优惠券吗？");
        // The positive slot carries the cancel label and only closes the dialog; the confirm
        // action sits in the negative slot below.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() { // "取消"
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() { // "确定"
                    public void onClick(DialogInterface dialog, int which) {
                        loadingToast.show();

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("Params_key", "addorder");
                        params.put("userAccount", Utils.getUserAccount(mContext));
                        params.put("ShoppingCartList", selectProduct);
                        params.put("couponItemId", id);
                        // A null or non-numeric addressId is caught and leaves 0. For example,
                        // "12" sends 12, while null throws NumberFormatException and sends 0.
                        int addressIdInt = 0;
                        try {
                            addressIdInt = Integer.parseInt(addressId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        params.put("addressId", addressIdInt);

                        GetDataQueue queue = new GetDataQueue();
                        queue.setActionName("/ShoppingCartWebService.asmx/CheckUseCoupon");
                        queue.setCallBack(callBack);
                        queue.setParamsNoJson(params);
                        queue.setWhat(what_tijiao);
                        getDataUtil.getData(queue);

                    }
                });
        builder.show();

    }

    @SuppressWarnings("unchecked")
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @SuppressWarnings("rawtypes")
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (what_huoqujihe == entity.what) {
                    List<JsonMap<String, Object>> data = JsonParseHelper
                            .getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                    // Unlike the check branch, this one parses the reply without the
                    // isOkAndCodeIsNot1 check.
                    setAdatper_exchange_show(data);

                } else if (what_tijiao == entity.what) {
                    if (ShowGetDataError.isOkAndCodeIsNot1(ShoppingRivilegeActivity.this, entity.getInfo())) {
                        List<JsonMap<String, Object>> data = JsonParseHelper
                                .getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        if (data.size() > 0) {
                            JsonMap<String, Object> jm = data.get(0);
                            // Only a non-empty ActualPayPrice closes the screen; an empty one
                            // leaves the list open for another choice.
                            if (!"".equals(jm.getStringNoNull("ActualPayPrice"))) {
                                ActualPayPrice = jm.getStringNoNull("ActualPayPrice");
                                coupon = jm.getStringNoNull("CouponDiscountMoney");

                                // Calls the overridden finish below, which packs the results into
                                // the result intent.
                                finish();
                            }
                        }
                    }

                } else if (entity.what == GetDataConfing.what_GetCouponItemVO) {
                    List<JsonMap<String, Object>> data = JsonParseHelper
                            .getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                    setDiscount_show(data);

                }

            } else {
                ShowGetDataError.showNetError(ShoppingRivilegeActivity.this);
            }
            loadingToast.dismiss();
            // Runs after every reply, including network errors and a check that just called
            // finish. A list that was never loaded stays null and so shows the no-data layout.
            invalidateListData();
        }
    };

    /**
     * 优惠券兑换 展示
     */
    private void setAdatper_exchange_show(List<JsonMap<String, Object>> data) {

        // The list is kept so that item taps and invalidateListData index the same data the
        // adapter shows.
        data_shopping_exchange_list = data;
        userDiscountAdapter = new UserDiscountAdapter(this, data);
        xlistview_discount.setAdapter(userDiscountAdapter);

    }

    /**
     * 优惠展示
     */
    private void setDiscount_show(List<JsonMap<String, Object>> data) {

        data_shopping_exchange_list = data;
        userDiscountAdapter = new UserDiscountAdapter(this, data);
        // Flag 1 puts the adapter in its display-only discount form, and the list is made
        // non-clickable and non-focusable.
        userDiscountAdapter.setDiscountflag(1);
        xlistview_discount.setAdapter(userDiscountAdapter);
        xlistview_discount.setClickable(false);
        xlistview_discount.setFocusable(false);
    }

    /**
     * 获取可用优惠券
     **/
    private void getData_getDefInfo() {
        loadingToast.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "addorder"); // 获取可用优惠券
        params.put("userAccount", Utils.getUserAccount(this));
        params.put("ShoppingCartList", selectProduct);

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO");
        queue.setCallBack(callBack);
        queue.setWhat(what_huoqujihe);
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);
    }

    /**
     * Public entry for the read-only mode, which queries coupons by user name.
     */
    public void getData_Discount() {
        loadingToast.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("UserName", Utils.getUserAccount(this));

        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetCouponItemVO");
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.what_GetCouponItemVO);
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);

    }

    /** 优惠列表为空时 显示提示布局 **/
    private void invalidateListData() {
        // A null list (no list reply yet, or a failed one) and an empty list both show the hint
        // layout and the toast.
        if (data_shopping_exchange_list == null || data_shopping_exchange_list.size() < 1) {

            xlistview_discount.setVisibility(View.GONE);
            nodata_layout.setVisibility(View.VISIBLE);
            toast.showToast(R.string.no_rivilege); // 您还没有特权

        } else {
            xlistview_discount.setVisibility(View.VISIBLE);
            nodata_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Reuses the launching intent, so its original extras go back as well, with "msg1" to
        // "msg3" overwritten by the result strings.
        Intent intent = getIntent();
        intent.putExtra("msg1", ActualPayPrice);
        intent.putExtra("msg2", coupon);
        intent.putExtra("msg3", couponid);
        setResult(RESULT_OK, intent);
        super.finish();

    }

    public void shoppingCartOnItemClick(AdapterView<?> parent, View view, final int position, long id) {
        try {
            // A tap before any list has loaded throws on the null list; the catch only prints it,
            // so nothing happens. A record without "Id" gives an empty coupon id.
            couponid = data_shopping_exchange_list.get(position).getStringNoNull("Id");
            exchange_show(couponid); // 优惠局兑换
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
