/*
 * Lets the user pick a payment method from the server's list and returns it to the caller.
 * onCreate starts the GetPayType request, and its callback stores the list in data_zhifu and
 * builds the adapter with the default entry preselected. Row clicks update selectid and the
 * adapter's highlight. The confirm button's config sends the chosen entry's name, id and index
 * back as msg1 to msg3 and closes the screen. The delivery list is built locally with one default
 * entry and is only logged.
 */
package so.shanku.essential.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.adapter.PaymentListAdapter;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.LogUtil;
import so.shanku.essential.view.GridViewNoScroll;
import so.shanku.essential.view.ListViewNoScroll;

/**
 * 支付和配送页面
 */
public class ShoppingZhifuPeisongWayActivity extends BaseUIActivity {
    /**
     * Both views name list_mlv as their item-click handler, so a tap on either one sets selectid
     * and the payment adapter's highlight.
     */
    @ViewInject(id = R.id.shopping_addorder_gvns_payment, itemClick = "list_mlv")
    private ListViewNoScroll gvns_payment; //支付方式
    private PaymentListAdapter adapter; // 支付方式适配器
    @ViewInject(id = R.id.shopping_addorder_gvns_sendmethod, itemClick = "list_mlv")
    private GridViewNoScroll gvns_sendmethod; // 配送方式
    private List<JsonMap<String, Object>> data_zhifu; // 支付方式数据
    @ViewInject(click = "config", id = R.id.u_i_u_bt_config)
    private Button u_bt_config; // 确定按钮
    /**
     * Index into data_zhifu. It starts at 0, follows the server's IsDefault flag when the list
     * loads, and then list clicks.
     */
    private int selectid = 0;
    private int payid = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_zhifu_peisong_way);
        setCenter_title(R.string.shopping_zhifu_peisong_way_text_payway1);
        getData_zhifupeisong();
        // The delivery choice is one local entry, named by a string resource and flagged as
        // default. It does not come from the server.
        List<JsonMap<String, Object>> ps = new ArrayList<JsonMap<String, Object>>();
        JsonMap<String, Object> m = new JsonMap<String, Object>();
        m.put("Name", getString(R.string.shopping_zhifu_peisong_way_text_def));
        m.put("IsDefault", true);
        ps.add(m);
        setAdapter_peisong(ps);
    }

    /**
     * 列表点击响应
     * @param view
     * @param position
     */
    public void list_mlv(AdapterView<?> parent, View view, int position, long id) {
        // config checks this index against data_zhifu before using it.
        selectid = position;
        adapter.setSelected(position);
    }

    /**
     * 设置支付方式数据
     *
     * @param data
     */
    private void setAdapter_zhifu(List<JsonMap<String, Object>> data) {
        // A null list leaves adapter unset and selectid unchanged.
        if (data != null) {
            adapter = new PaymentListAdapter(this, data);
            gvns_payment.setAdapter(adapter);
            // Every item with IsDefault set is marked in turn, so when several are marked the last
            // one stays highlighted and selected.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getBoolean("IsDefault")) {
                    adapter.setSelected(i);
                    selectid = i;
                }
            }
        }
    }

    /**
     * 设置配送方式数据
     *
     * @param data
     */
    private void setAdapter_peisong(List<JsonMap<String, Object>> data) {
        // Only logs the size. The delivery view gets no adapter here.
        Log.i(TAG, "data.size()=" +data.size());
    }

    /**
     * 获得支付方式数据
     */
    private void getData_zhifupeisong() {
        loadingToast.show();
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/ShoppingCartWebService.asmx/GetPayType");
        // GetPayType is called with no parameters.
        queue.setParams(null);
        queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
            @Override
            public void onLoaded(GetServicesDataQueue entity) {
                if (entity.isOk()) {
                    // data_zhifu is set only here. If the reply fails this check, config does
                    // nothing, because the list stays null.
                    if (ShowGetDataError.isCodeIsNot1(ShoppingZhifuPeisongWayActivity.this, entity.getInfo())) {
                        data_zhifu = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        setAdapter_zhifu(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info"));
                    }
                } else {
                    ShowGetDataError.showNetError(ShoppingZhifuPeisongWayActivity.this);
                }
                loadingToast.dismiss();
            }
        });
        getDataUtil.getData(queue);
    }

    /**
     * 返回支付方式的参数
     */
    public void config(View v) {
        // 数据未加载时不返回
        if (data_zhifu != null && selectid >= 0 && selectid < data_zhifu.size()) {
            // Example: with three methods and the second one clicked, selectid is 1. The result
            // carries that entry's Name and Id, plus 1 as msg3.
            JsonMap<String, Object> selectInfo = data_zhifu.get(selectid);
            Intent intent = new Intent();
            intent.putExtra("msg1", selectInfo.getStringNoNull("Name"));
            intent.putExtra("msg2", selectInfo.getStringNoNull("Id"));
            intent.putExtra("msg3", selectid);
            LogUtil.d(TAG, "selected pay id:" + selectInfo.getStringNoNull("Id"));
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }
}
