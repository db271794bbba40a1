/*
 * Shopping-cart screen that loads the user's cart, shows it in a list grouped by brand, and sends
 * selection, quantity and delete requests to the cart web service. The cart is held in `datas`: a
 * top-level "ShoppingCartList" of brand entries, each with its own nested "ShoppingCartList" of
 * goods carrying "Id", "Amount", "IsCheck" and "isEnable". Every request uses the single
 * `callBack`. A load, or any of the three selection or quantity updates, replaces `datas` with the
 * returned "Info" map and rebuilds the list; a delete triggers a fresh load. Checkout collects the
 * checked goods and hands them and the total to the order screen.
 */
package so.shanku.essential.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.adapter.ShopCartAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;

/**
 * 购物车Activity
 */
public class ShopCartActivity extends BaseUIActivity implements ShopCartAdapter.OnItemClickListener {
    @ViewInject(click = "totle_selected_cb_click", id = R.id.totle_selected_cb)
    private TextView totle_selected_cb;
    @ViewInject(id = R.id.goods_list)
    private ListView goods_list;
    @ViewInject(id = R.id.nodata_layout)
    private LinearLayout nodata_layout;
    @ViewInject(id = R.id.totle_money_tv)
    private TextView totle_money;
    @ViewInject(click = "ensure_order_tv_click", id = R.id.ensure_order_tv)
    private TextView ensure_order_tv;

    /**
     * Rebuilt by `flushDatas` on every response that carries a cart, so it always matches the
     * current `datas`.
     */
    private ShopCartAdapter shopCartAdapter;
    /**
     * Latest cart from the server, or null before the first successful load. The click handlers
     * index into it by the adapter's brand `position` and goods `index`.
     */
    private JsonMap datas;
    /**
     * Set just before sending a visitor to login, so that returning to this screen reloads the
     * cart for the account that is now logged in.
     */
    private boolean isRequestData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopcart_layout);
        setCenter_title(R.string.shopcart);
        setBtn_menu(R.drawable.delete_txt, getData_deleteToUserCart);
        getServerData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * `onRestart` runs before `onStart`, so the flag is checked here before `onStart` clears it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isRequestData) {
            getServerData();
            isRequestData = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the flag on every start, including the first one, so only a restart right after
        // `gotoLogin` triggers a reload.
        isRequestData = false;
    }

    /**
     * 获取服务器返回的数据
     */
    private void getServerData() {
        // Loads the whole cart for the current account; the reply arrives in `callBack` under
        // `What_ShoppingCartByUserAccountList`.
        loadingToast.show();
        // Wipes the previous cart and redraws before the request, so stale goods and totals are
        // not shown while loading.
        if (datas != null && datas.size() > 0) {
            datas.clear();
            flushDatas(datas);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("UserAccount", Utils.getUserAccount(this));
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/ShoppingCartByUserAccountList");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_ShoppingCartByUserAccountList);
        getDataUtil.getData(queue);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sent after every successful response so that other screens can refresh their cart count.
     */
    private void sendShopCartNumChangeBroadCast() {
        Intent intent = new Intent("shopCartNumChange");
        sendBroadcast(intent);
    }

    /**
     * 验证数据，是否显示没有数据的ui
     */
    private void validateData() {
        // Runs after every response, including failures, so a failed first load shows the no-data
        // layout.
        if (datas == null || datas.size() == 0) {
            nodata_layout.setVisibility(View.VISIBLE);
            goods_list.setVisibility(View.GONE);
        } else {
            goods_list.setVisibility(View.VISIBLE);
            nodata_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示刷新数据
     *
     * @param dataServers 数据
     */
    @SuppressWarnings("unchecked")
    private void flushDatas(JsonMap dataServers) {
        // Takes the total from "TotalPrice" and formats it into the `totle_money` string resource.
        totle_money.setText(String.format(getString(R.string.totle_money), StringUtil.getFormatMoney(dataServers.getStringNoNull("TotalPrice"))));
        List<JsonMap<String, Object>> goodsList = dataServers.getList_JsonMap("ShoppingCartList");
        // Creates a new adapter on each refresh instead of updating the old one, and registers
        // this activity again as its item listener.
        shopCartAdapter = new ShopCartAdapter(this);
        shopCartAdapter.setDatas(goodsList);
        goods_list.setAdapter(shopCartAdapter);
        shopCartAdapter.setOnItemClickListener(this);
        // The select-all control shows its state from the cart-wide "CheckendThree" flag sent by
        // the server, not from any local count.
        totle_selected_cb.setSelected(dataServers.getBoolean("CheckendThree"));

        // Must run after `datas` has been assigned, because it parses the total from `datas`, not
        // from the argument.
        setEnsure_order_tv();
    }

    /**
     * 全选按钮点击事件
     *
     * @param view
     */
    public void totle_selected_cb_click(View view) {
        // Position -1 is never read, because type 0 selects the whole-cart branch. Before the first
        // successful load, datas is null and the button does nothing, as the delete button does.
        if (datas != null) {
            selectBrandStauChange(-1, 0);
        }
    }

    /**
     * 提交订单
     *
     * @param view
     */
    public void ensure_order_tv_click(View view) {
        // 金额
        if (totleMoney < 0.01) {
            toast.showToast(R.string.shopingcart_empty);
        } else {
            // If the user is a visitor, checkout is stopped and `isRequestData` makes the cart
            // reload after login.
            boolean isVisitor = Utils.getUserLoginStyle(this);
            if (isVisitor) {
                isRequestData = true;
                gotoLogin();
            } else {
                // Walks every brand's goods. Only checked items go into `orderList`, and a checked
                // item whose "isEnable" is false blocks the order.
                boolean isAllValidate = true;
                List<JsonMap<String, Object>> brandGoodsList = datas.getList_JsonMap("ShoppingCartList");
                List<JsonMap<String, Object>> orderList = new ArrayList<JsonMap<String, Object>>();
                for (JsonMap<String, Object> map : brandGoodsList) {
                    List<JsonMap<String, Object>> goodsList = map.getList_JsonMap("ShoppingCartList");
                    for (JsonMap<String, Object> jsonMap : goodsList) {
                        boolean isCheck = jsonMap.getBoolean("IsCheck");
                        if (isCheck) {
                            orderList.add(jsonMap);
                            boolean isEnable = jsonMap.getBoolean("isEnable");
                            if (!isEnable) {
                                isAllValidate = false;
                                // `break` only leaves the current brand's goods loop. Later brands
                                // are still scanned, but `isAllValidate` stays false.
                                break;
                            }
                        }
                    }
                }
                if (isAllValidate) {
                    JsonMapOrListJsonMap2JsonUtil<String, Object> util =
                            new JsonMapOrListJsonMap2JsonUtil<String, Object>();
                    Intent intent = new Intent(this, ShoppingAddOrderActivity.class);
                    // The order screen receives the parsed total as "msg1" and the checked goods,
                    // as a JSON array string, as "msg2". Request code 1 leads to a reload in
                    // `onActivityResult` when the order screen returns `RESULT_OK`.
                    intent.putExtra("msg1", totleMoney);
                    intent.putExtra("msg2", util.listJsonMap2Json(orderList));
                    startActivityForResult(intent, 1);
                } else {
                    toast.showToast(R.string.shopcart_container_invalidate);
                }
            }
        }
    }

    /**
     * 刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen returning `RESULT_OK` reloads the cart, whatever the request code is.
        if (resultCode == RESULT_OK) {
            getServerData();
        }
    }

    /**
     * 总金额
     */
    private double totleMoney;

    /**
     * 设置总金额
     */
    public void setEnsure_order_tv() {
        // Keeps `totleMoney` in step with the displayed total. On a parse failure the submit
        // button is disabled and `totleMoney` keeps its previous value (0 before any successful
        // parse).
        try {
            totleMoney = Double.parseDouble(datas.getStringNoNull("TotalPrice"));
            ensure_order_tv.setEnabled(true);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ensure_order_tv.setEnabled(false);
        }
    }

    /**
     * 删除购物车中的商品
     */
    private void deleteShopGoods() {
        // Sends the comma-joined ids built by the delete button in `orderIdList`. On success the
        // callback reloads the cart, because this reply is not treated as a cart.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "shoppingId");
        params.put("SptrId", orderIdList);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/DeleteShoppingCart");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(GetDataConfing.What_shoppingDeleteShoppingCartProduct);
        getDataUtil.getData(queue);
    }

    /**
     * Dispatches adapter clicks. `position` is the brand row, and `index` is the goods row inside
     * that brand where it applies.
     */
    @Override
    public void onItemClick(int position, Constant.ShopCartItemCompontType shopCartitemType, int index) {
        if (shopCartitemType == Constant.ShopCartItemCompontType.SELECT_GOODS_BRAND) {
            // 选择品牌
            selectBrandStauChange(position, 1);
        } else if (shopCartitemType == Constant.ShopCartItemCompontType.SELECT_GOODS_ITEM) {
            // 选择商品
            selectStauChange(position, index);
        } else if (shopCartitemType == Constant.ShopCartItemCompontType.ADD_NUM) {
            // 加数量
            goodsNumChange(position, shopCartitemType, index);
        } else if (shopCartitemType == Constant.ShopCartItemCompontType.SUB_NUM) {
            // 减数量
            goodsNumChange(position, shopCartitemType, index);
        } else if (shopCartitemType == Constant.ShopCartItemCompontType.NUM_EDIT) {
            // 编辑数量
            showEditNumDialog(position, shopCartitemType, index);
        } else if (shopCartitemType == Constant.ShopCartItemCompontType.CLICK_GOODS_ITEM) {
            // 单个商品详情
            showGoodsDetail(position, index);
        } else if (shopCartitemType == Constant.ShopCartItemCompontType.CLICK_BRAND_NAME) {
            // 品牌
            showBrandDetail(position, index);
        }
    }

    /**
     * 显示品牌详情
     *
     * @param position
     * @param index
     */
    private void showBrandDetail(int position, int index) {
        // Opens the brand page from the brand entry's "VendorId" and "ShopName"; `index` is not
        // used.
        List<JsonMap<String, Object>> goodsList = datas.getList_JsonMap("ShoppingCartList");
        JsonMap<String, Object> jsonMap = goodsList.get(position);
        String vendorId = jsonMap.getStringNoNull("VendorId");
        String vendorName = jsonMap.getStringNoNull("ShopName");
        scanBrand_click(vendorId, vendorName);
    }

    /**
     * 显示商品详情
     *
     * @param position
     * @param index
     */
    private void showGoodsDetail(int position, int index) {
        List<JsonMap<String, Object>> goodsList = datas.getList_JsonMap("ShoppingCartList");
        // Two-level lookup: the brand at `position`, then its goods at `index`. Opens the product
        // page with "ProductId".
        JsonMap<String, Object> jsonMap = goodsList.get(position).getList_JsonMap("ShoppingCartList").get(index);
        Bundle bundle = new Bundle();
        bundle.putString("goods_id", jsonMap.getStringNoNull("ProductId"));
        jumpTo(ProductDetailActivity.class, bundle, false);
    }

    /**
     * 选择状态改变
     *
     * @param position 点击item的位置
     * @param type     1为单个品牌，否则为全部商品
     */
    private void selectBrandStauChange(int position, int type) {
        // With type 1 the request covers every goods id in one brand. With any other type it
        // covers every goods id in the whole cart.
        List<JsonMap<String, Object>> brandGoodsList = datas.getList_JsonMap("ShoppingCartList");
        List<JsonMap<String, Object>> orderList = new ArrayList<JsonMap<String, Object>>();
        int isCheck;
        if (type == 1) {
            List<JsonMap<String, Object>> goodsList = brandGoodsList.get(position).getList_JsonMap("ShoppingCartList");
            // Sends the brand's current "CheckendTheSecond" state as 1 or 0. For example, a
            // checked brand with goods 3 and 4 sends `CheckendVO` [{id:3},{id:4}] with `Check` 1.
            isCheck = brandGoodsList.get(position).getBoolean("CheckendTheSecond") ? 1 : 0;
            for (JsonMap<String, Object> map : goodsList) {
                String orderId = map.getStringNoNull("Id");
                JsonMap<String, Object> jsonMap = new JsonMap<String, Object>();
                jsonMap.put("id", orderId);
                orderList.add(jsonMap);
            }
        } else {
            // The whole-cart branch uses the cart-wide "CheckendThree" flag in place of the brand
            // flag.
            isCheck = datas.getBoolean("CheckendThree") ? 1 : 0;
            for (JsonMap<String, Object> map : brandGoodsList) {
                List<JsonMap<String, Object>> goodsList = map.getList_JsonMap("ShoppingCartList");
                for (JsonMap<String, Object> map2 : goodsList) {
                    String orderId = map2.getStringNoNull("Id");
                    JsonMap<String, Object> jsonMap = new JsonMap<String, Object>();
                    jsonMap.put("id", orderId);
                    orderList.add(jsonMap);
                }
            }
        }

        // up shoppingcart item status by userifo
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("userAccount", Utils.getUserAccount(this));
        params.put("CheckendVO", orderList);
        // The reply comes back as a full cart under `What_UpdateShoppingCartCheckend` and replaces
        // `datas`.
        params.put("Check", isCheck);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/UpdateShoppingCartCheckend");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_UpdateShoppingCartCheckend);
        getDataUtil.getData(queue);
    }

    private TextView tv_price, tv_pronum;
    private EditText et_product_pronum;
    private ImageView iv_pronum_jian, iv_pronum_jia, bt_quxiao, bt_queding;
    private Dialog editNumDialog;
    /**
     * Shared by the dialog's plus, minus and confirm listeners; it holds the last value parsed
     * from or written to the text field.
     */
    int pronum;
    /**
     * Goods id of the dialog's item (or of the last plus/minus row). The confirm listener reads it
     * when the user taps OK, not when the dialog opens.
     */
    private String orderId;

    /**
     * 数量编辑
     *
     * @param position 点击item的位置
     */
    private void showEditNumDialog(int position, Constant.ShopCartItemCompontType shopCartitemType, int index) {
        List<JsonMap<String, Object>> goodsList = datas.getList_JsonMap("ShoppingCartList");
        JsonMap<String, Object> jsonMap = goodsList.get(position).getList_JsonMap("ShoppingCartList").get(index);
        // Stored in the field because the anonymous listeners below need it after this method has
        // returned.
        orderId = jsonMap.getStringNoNull("Id");

        editNumDialog = new Dialog(this, R.style.ShopDialogStyle);
        // Outside taps do not close the dialog, but the back key does, through
        // `setCancelable(true)`.
        editNumDialog.setCanceledOnTouchOutside(false);
        editNumDialog.setCancelable(true);

        View view = getLayoutInflater().inflate(R.layout.item_shoppingcart_editnum, null);
        et_product_pronum = (EditText) view.findViewById(R.id.i_s_et_product_pronum);
        iv_pronum_jian = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jian);
        iv_pronum_jia = (ImageView) view.findViewById(R.id.i_s_iv_pronum_jia);
        bt_quxiao = (ImageView) view.findViewById(R.id.i_s_bt_quxiao);
        bt_queding = (ImageView) view.findViewById(R.id.i_s_bt_queding);
        tv_pronum = (TextView) view.findViewById(R.id.i_s_tv_pronum);
        tv_price = (TextView) view.findViewById(R.id.i_s_tv_price);

        editNumDialog.setContentView(view);

        tv_price.setText(StringUtil.getFormatMoneyWithSign(jsonMap.getStringNoNull("ProductPrice")));
        et_product_pronum.setText(jsonMap.getStringNoNull("Amount"));
        // The dialog shows only the unit price and the editable amount.
        tv_pronum.setVisibility(View.GONE);
        editNumDialog.show();

        iv_pronum_jia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An empty field is ignored, as the confirm button does.
                if ("".equals(et_product_pronum.getText().toString())) {
                    return;
                }
                // Plus raises the amount by one up to `MAX_NUM`. At 999 the value stays 999, and a
                // typed 1500 also stays 1500 because it is not below the cap.
                pronum = Integer.parseInt(et_product_pronum.getText().toString());
                if (pronum < MAX_NUM) {
                    pronum += 1;
                }
                show();
            }
        });

        iv_pronum_jian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The text field is parsed on every click, so the buttons start from whatever the
                // user has typed; an empty field is ignored.
                if ("".equals(et_product_pronum.getText().toString())) {
                    return;
                }
                pronum = Integer.parseInt(et_product_pronum.getText().toString());
                // Minus stops at 1, so 1 stays 1. Values above 1 drop by one.
                if (pronum > 1) {
                    pronum -= 1;
                }
                show();
            }
        });

        bt_quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                editNumDialog.cancel();
            }
        });

        bt_queding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Confirm applies only a non-empty value above 0. A typed value above `MAX_NUM` is
                // not clamped here.
                if (!"".equals(et_product_pronum.getText().toString())) {
                    pronum = Integer.parseInt(et_product_pronum.getText().toString());
                    if (pronum > 0) {
                        editNumDialog.cancel();
                        updateGoodsNum(pronum, orderId);
                    }
                }
            }
        });
    }

    /**
     * Writes `pronum` back into the dialog's text field after a plus or minus click.
     */
    public void show() {
        et_product_pronum.setText("" + pronum);

    }

    /**
     * Upper bound used by both the row buttons and the dialog buttons; the lower bound 1 is
     * hard-coded beside it.
     */
    private static final int MAX_NUM = 999;// 最大数量999

    /**
     * 数量改变
     *
     * @param position
     */
    private void goodsNumChange(int position, Constant.ShopCartItemCompontType shopCartitemType, int index) {
        List<JsonMap<String, Object>> goodsList = datas.getList_JsonMap("ShoppingCartList");
        JsonMap<String, Object> jsonMap = goodsList.get(position).getList_JsonMap("ShoppingCartList").get(index);
        // Row buttons keep the amount within 1..`MAX_NUM`. For example, "Amount" 999 with plus, or
        // 1 with minus, returns early and sends no request.
        int num = jsonMap.getInt("Amount");
        if (shopCartitemType == Constant.ShopCartItemCompontType.ADD_NUM) {
            if (num >= MAX_NUM) {
                return;
            }
            num++;
        } else {
            if (num <= 1) {
                return;
            }
            num--;
        }
        // Also overwrites the shared `orderId` field before sending the update.
        orderId = jsonMap.getStringNoNull("Id");
        updateGoodsNum(num, orderId);
    }

    /**
     * 更新商品的数目
     *
     * @param num
     * @param orderId
     */
    private void updateGoodsNum(int num, String orderId) {
        // The reply is a full cart under `What_shoppingUpdateShoppingCartProductAmountById`; it
        // replaces `datas` and redraws the list and total.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "updateAmount");
        params.put("Id", orderId);
        params.put("Amount", num);
        params.put("userName", Utils.getUserAccount(this));
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(GetDataConfing.What_shoppingUpdateShoppingCartProductAmountById);
        getDataUtil.getData(queue);
    }

    /**
     * 选中状态改变
     *
     * @param position 点击item的位置
     */
    private void selectStauChange(int position, int index) {
        List<JsonMap<String, Object>> goodsList = datas.getList_JsonMap("ShoppingCartList");
        // Toggles a single item. Unlike the brand and select-all requests, it sends no "Check"
        // value and uses the list-checkend action.
        String orderId = goodsList.get(position).getList_JsonMap("ShoppingCartList").get(index).getStringNoNull("Id");

        List<JsonMap<String, Object>> orderList = new ArrayList<JsonMap<String, Object>>();
        JsonMap<String, Object> jsonMap = new JsonMap<String, Object>();
        jsonMap.put("id", orderId);
        orderList.add(jsonMap);

        // up shoppingcart item status by userifo
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("userAccount", Utils.getUserAccount(this));
        // The goods id goes inside a one-element list because the request expects a list of {id}
        // maps.
        params.put("CheckendVO", orderList);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/UpdateShoppingCartListCheckend");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_UpdateShoppingCartListCheckend);
        getDataUtil.getData(queue);
    }

    /**
     * Single completion handler for all requests; `entity.what` tells them apart.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                // These four request types all return the complete cart under "Info", so any of
                // them can replace `datas` directly.
                if (entity.what == GetDataConfing.What_ShoppingCartByUserAccountList || entity.what == GetDataConfing.What_UpdateShoppingCartListCheckend || entity.what == GetDataConfing.What_shoppingUpdateShoppingCartProductAmountById || entity.what == GetDataConfing.What_UpdateShoppingCartCheckend) {
                    JsonMap<String, Object> dataServers = JsonParseHelper.getJsonMap_JsonMap(entity.getInfo(), "Info");
                    datas = dataServers;
                    flushDatas(dataServers);
                } else if (entity.what == GetDataConfing.What_shoppingDeleteShoppingCartProduct) {
                    // A delete reply holds no cart, so the cart is fetched again; that fetch shows
                    // the loading toast again and comes back through this same callback.
                    getServerData();
                }
                // 刷新购物车数量
                sendShopCartNumChangeBroadCast();
            } else {
                // On failure `datas` is left unchanged, and only an error message is shown.
                ShowGetDataError.showNetError(mContext);
            }
            // 显示没有数据的ui
            validateData();
            // Dismissed on every response, success or failure.
            loadingToast.dismiss();
        }
    };
    /**
     * Comma-separated ids of the checked goods, built by the delete button and read by
     * `deleteShopGoods`.
     */
    String orderIdList = "";
    private View.OnClickListener getData_deleteToUserCart = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (datas != null) {
                List<JsonMap<String, Object>> brandGoodsList = datas.getList_JsonMap("ShoppingCartList");
                // Reset on each tap so that ids from an earlier tap are not sent again.
                orderIdList = "";
                for (JsonMap<String, Object> map : brandGoodsList) {
                    List<JsonMap<String, Object>> goodsList = map.getList_JsonMap("ShoppingCartList");
                    for (JsonMap<String, Object> jsonMap : goodsList) {
                        boolean isCheck = jsonMap.getBoolean("IsCheck");
                        if (isCheck) {
                            String orderId = jsonMap.getStringNoNull("Id");
                            // Each id is put in front of the list with a trailing comma. For
                            // example, ids 5 then 7 give "5," and then "7,5,".
                            orderIdList = orderId + "," + orderIdList;
                        }
                    }
                }

                // 删除
                if (!TextUtils.isEmpty(orderIdList)) {
                    // Cuts at the last comma to drop the trailing one, so "7,5," becomes "7,5". If
                    // nothing is checked the string stays empty and no dialog opens.
                    orderIdList = orderIdList.substring(0, orderIdList.lastIndexOf(","));
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.shopping_prompt);
                    builder.setMessage(R.string.shopping_confirm_delete);
                    // The positive button, labelled with the cancel string, only closes the
                    // dialog.
                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // The negative button, labelled with the ensure string, starts the delete
                    // request.
                    builder.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteShopGoods();
                        }
                    });
                    builder.show();
                }
            }
        }
    };
}
