/*
 * Shows a product's option groups from the launching intent, lets the user pick one value per
 * group, and asks the server for the current price and stock after each pick. onCreate reads the
 * bundle, builds one LayoutProductInfoParams2 per group into both goods_params and pips, then
 * shows the initial selection, price and stock state. A click joins the selected value Ids into a
 * comma-separated spec and posts it. One shared callBack dispatches on the what code, either to
 * flushMsg or to finishing the screen after an add-to-cart.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.LayoutProductInfoParams2;

/**
 * 更新购买价格和是否有货
 */
public class SelectGoodsParamsActivity extends BaseActivity {

    @ViewInject(id=R.id.select_goods_params_tv)
    private TextView select_goods_params_tv;             //显示已选择的参数

    @ViewInject(click="add_cart_tv_click",id= R.id.add_cart_tv)
    private TextView add_cart_tv;                    //添加购物车

    @ViewInject(id=R.id.goods_price_tv)
    private TextView goods_price_tv;                    //商品价格


    @ViewInject(id=R.id.goods_params)
    private LinearLayout goods_params;

    //参数
    private List<JsonMap<String, Object>> colorJsonMap;

    /**
     * Starts as the bundle's goods_price and is replaced by ShowPrice in flushMsg, so it always
     * holds the last price shown.
     */
    private String goodsPrice;
    private String goodsId;
    private String goodsName;
    /**
     * Kept in the same order as the children of goods_params; setParamsView must fill it before
     * either selection string is built.
     */
    private List<LayoutProductInfoParams2> pips;//所有参数视图的集合，便于以后取值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_goods_params_layout);

        // The launching intent must carry this bundle with the keys read below; color_json_str is
        // parsed into a list of groups, each read for Name and svLst.
        Bundle bundle=getIntent().getBundleExtra("bundle_extra");
        colorJsonMap = JsonParseHelper.getList_JsonMap(bundle.getString("color_json_str"));
        goodsId = bundle.getString("goods_id");
        goodsName = bundle.getString("goods_name");
        goodsPrice = bundle.getString("goods_price");

        // Must run before the title is set below, because getProductParamsSelectTitle reads pips.
        setParamsView();

        select_goods_params_tv.setText(getProductParamsSelectTitle());
        goods_price_tv.setText(StringUtil.getFormatMoneyWithSign(goodsPrice));
        // Bundle.getInt returns 0 for a missing key, so an absent msg1 shows the sold-out state.
        int IsSelectStock = bundle.getInt("msg1");                    //有没有货
        if (IsSelectStock > 0) {
            add_cart_tv.setEnabled(true);
            add_cart_tv.setText(R.string.add2cart);
        } else {
            add_cart_tv.setEnabled(false);
            add_cart_tv.setText(R.string.salve_over);
        }
    }
    /**
     * 根据数据初始化参数的项目数量和内容
     */
    private void setParamsView(){
        pips = new ArrayList<LayoutProductInfoParams2>();
        // Clearing the old views while pips is recreated keeps the layout and the list in step if
        // this runs again.
        goods_params.removeAllViews();
        for (JsonMap<String, Object> jsonMap : colorJsonMap) {
            LayoutProductInfoParams2 params = new LayoutProductInfoParams2(this);
            params.setTitle(jsonMap.getStringNoNull("Name"));
            params.setParamsData(jsonMap.getList_JsonMap("svLst"), 0);
            params.setItemClickListener(itemClickListener);

            goods_params.addView(params);
            pips.add(params);
        }
    }
    /**
     * 获取已选定的参数的参数id字符串
     */
    private String getProductParamsSelect(){
        String p="";
        for (LayoutProductInfoParams2 pa : pips) {
            // Only groups with data and a position inside the list count, so a group at -1 adds
            // nothing and the spec can hold fewer Ids than there are groups. For example, picks
            // with Ids 123 and 345 build "123,345,", which is then trimmed.
            if(pa.getData()!=null&&pa.getTv_position()>-1&&pa.getTv_position()<pa.getData().size())
            {
                int selectIndex=pa.getTv_position();
                JsonMap data_Select=pa.getData().get(selectIndex);
                p+=data_Select.getStringNoNull("Id")+",";
            }
        }
        // Drops the trailing comma; with no valid pick the result stays an empty string.
        if(p.length()>0)
            p=p.substring(0, p.length()-1);
        return p;
    }
    /**
     * 获取已选定的参数标题字符串
     */
    private String getProductParamsSelectTitle(){
        String p="";
        for (LayoutProductInfoParams2 pa : pips) {
            // Same checks as getProductParamsSelect, so the title and the spec sent to the server
            // describe the same picks.
            if(pa.getData()!=null&&pa.getTv_position()>-1&&pa.getTv_position()<pa.getData().size())
            {
                int selectIndex=pa.getTv_position();
                JsonMap data_Select=pa.getData().get(selectIndex);
                p+=data_Select.getStringNoNull("Name")+",";
            }
        }
        if(p.length()>0)
            p=p.substring(0, p.length()-1);
        return p;
    }
    private LayoutProductInfoParams2.MyOnItemClickListener itemClickListener=new LayoutProductInfoParams2.MyOnItemClickListener() {

        @Override
        public void itemClick(View tv, int position) {
            // The view and position are not used; the spec is rebuilt from every group's current
            // selection.
            getService_getProudctInfoByByproidandSpec(getProductParamsSelect());//点击之后，需要重新发送一次请求，获取最新的价格和库存了
        }
    };




    public void goods_color_tv_click(View view) {
        // Returns early on an empty list and otherwise does nothing.
        if (colorJsonMap.size() == 0)
            return;
    }

    public void goods_size_tv_click(View view) {
        if (colorJsonMap.size() == 0)
            return;
    }

    public void add_cart_tv_click(View view) {
        add2Cart();// 添加到购物车中
    }

    /**
     * 添加到购物车
     */
    private void add2Cart() {
        // The loading toast is dismissed in callBack.onLoaded once any response arrives.
        loadingToast.show();
        loadingToast.update(R.string.add2cart_ing);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "addShopping");
        params.put("UserAccount", Utils.getUserAccount(this));//用户账号
        params.put("proId", goodsId);//商品ID
        params.put("proName", goodsName);//商品名称
        params.put("speStr",getProductParamsSelect());//选购规格以逗号分隔的规格ID字串:黑,XXL ->  123,345
        // Always adds a quantity of one.
        params.put("Amount", 1);//购买数量
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_AddShoppingCart);
        // The result comes back through callBack under What_AddShoppingCart.
        getDataUtil.getData(queue);
    }
    /**
     * 根据规格获取单个商品的data数据
     */
    private void getService_getProudctInfoByByproidandSpec(String spec) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "ProIdandSpec");
        // The key is userName, but the value comes from Utils.getUserId.
        params.put("userName", Utils.getUserId(mContext));// 用户ID
        params.put("proId", goodsId);//商品ID
        params.put("Spec", spec);//选购规格以逗号分隔的规格ID字串:黑,XXL ->  123,345
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ProudctWebService.asmx/GetProductByproidandSpec");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_proudctInfoByByproidandSpec);
        getDataUtil.getData(queue);
    }

    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            // A failed request only shows the network error; a response with a bad code is handled
            // by isCodeSuccess. In every case the toast is dismissed at the end.
            if (entity.isOk()) {
                if (ShowGetDataError.isCodeSuccess(mContext, entity.getInfo())) {
                    switch (entity.what) {
                        case GetDataConfing.What_AddShoppingCart:
                            toast.showToast(R.string.add2cart_success);
                            // Closes the screen and then increments the app-wide cart count.
                            finish();
                            MyApplication.getInstance().addShopCartNum();
                            break;
                        case GetDataConfing.What_proudctInfoByByproidandSpec:
                            // Takes the first entry of the "Info" list; an empty list leaves the
                            // price and stock as they were.
                            List<JsonMap<String, Object>> infos = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                            if (!infos.isEmpty()) {
                                flushMsg(infos.get(0));
                            }
                            break;
                    }
                }
            } else {
                ShowGetDataError.showNetError(mContext);
            }
            loadingToast.dismiss();
        }
    };

    private void flushMsg(JsonMap info) {
        goodsPrice = info.getStringNoNull("ShowPrice");
        boolean has_product = false;
        // Any Stock above zero enables the button; for example, 3 shows add2cart, while 0 or less
        // disables it and shows salve_over.
        if (info.getInt("Stock") > 0)
            has_product = true;
        if (has_product) {
            add_cart_tv.setEnabled(true);
            add_cart_tv.setText(R.string.add2cart);
        } else {
            add_cart_tv.setEnabled(false);
            add_cart_tv.setText(R.string.salve_over);
        }
        // The title is rebuilt from pips so that it matches the spec just requested.
        select_goods_params_tv.setText(getProductParamsSelectTitle());//显示已选定的参数
        goods_price_tv.setText(StringUtil.getFormatMoneyWithSign(goodsPrice));
    }

}
