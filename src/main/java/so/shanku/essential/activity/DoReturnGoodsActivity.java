/*
 * Lets the user submit the courier name and waybill number for returning an order, after showing
 * the vendor's return address. onCreate reads the order number ("msg1") and vendor id ("msg2")
 * from the intent, makes confirm unclickable and requests the address. One shared callback handles
 * both the address reply and the later submission reply, telling them apart by the what code. When
 * an address arrives, confirm becomes clickable; confirming checks both inputs, posts them with
 * the order number, and on success shows a toast and closes the screen. Tapping the receiver's
 * phone dials the number kept from the address.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class DoReturnGoodsActivity extends BaseUIActivity {

    @ViewInject(id = R.id.tv_order_num)
    private TextView orderNum_tv;
    @ViewInject(id = R.id.express_ed)
    private EditText express_ed;
    @ViewInject(id = R.id.express_num_ed)
    private EditText express_num_ed;
    @ViewInject(id = R.id.return_goods_ed)
    private EditText return_goods_ed;
    @ViewInject(click = "btn_confirm_click", id = R.id.btn_confirm)
    private Button confirm_bt;
    @ViewInject(id = R.id.receiver_name_tv)
    private TextView receiver_name_tv;
    @ViewInject(click = "receiver_tel_tv_click", id = R.id.receiver_tel_tv)
    private TextView receiver_tel_tv;
    @ViewInject( id = R.id.receiver_address_tv)
    private TextView receiver_address_tv;
    /**
     * Used only as the vendorId parameter of the return-address request.
     */
    private String vendorId;

    private String order_num_str;
    /**
     * Set by setAddressData from "Phone", or from "Tel" when that is empty; null until an address
     * arrives, and dialed by receiver_tel_tv_click.
     */
    String phoneStr;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.do_return_layout);
        setCenter_title(R.string.do_goods_return);
        order_num_str =  getIntent().getStringExtra("msg1");
        orderNum_tv.setText(order_num_str);
        vendorId =  getIntent().getStringExtra("msg2");
        // Blocks submission until the address reply holds at least one entry; the callback makes
        // it clickable again.
        confirm_bt.setClickable(false);
        getReturnAddress();
    }

    /**
     * 获取商家退货地址
     */
    private void getReturnAddress(){
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("vendorId", vendorId);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetReturnAddress");
        queue.setCallBack(callBack);
        queue.setParamsNoJson(params);
        queue.setWhat(GetDataConfing.What_GetReturnAddress);
        getDataUtil.getData(queue);
    }

    /**
     * 获取物流方式(本地数组)
     */
    private void getExpressInfos(){
        // Builds a spinner-style adapter over the R.array.express_data string array with the
        // platform dropdown layout.
        ArrayAdapter<String>  adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.express_data));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * 确认按钮
     */
    public void btn_confirm_click(View v){
        //提交退货物流信息
        String express_str = express_ed.getText().toString();
        // The courier name is checked before the waybill number. The first empty field gets focus
        // and a toast, and nothing is sent.
        if(TextUtils.isEmpty(express_str)){
            express_ed.requestFocus();
            toast.showToast(R.string.input_express_way);
            return;
        }
        String express_num_str = express_num_ed.getText().toString();
        if(TextUtils.isEmpty(express_num_str)){
            express_num_ed.requestFocus();
            toast.showToast(R.string.input_express_num);
            return;
        }
        loadingToast.show();
        // Replaces the loading text with the uploading message; the callback dismisses it.
        loadingToast.update(R.string.fill_return_uploading);

        // Form parameters send the order number, the courier name as expressName and the waybill
        // as waybillNo.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("orderNum", order_num_str);
        params.put("expressName", express_str);
        params.put("waybillNo", express_num_str);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/ReturnSaleGoods");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_ReturnSaleGoods);
        getDataUtil.getData(queue);
    }

    /**
     * 请求回调接口...
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            // A transport failure for either request shows a network error and leaves the screen
            // open.
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(mContext, entity.getInfo())) {
                    if (entity.what == GetDataConfing.What_ReturnSaleGoods) {//退货请求数据 加载完毕 退出当前页面
                        toast.showToast(R.string.fill_return_reason_success);
                        // The screen closes only after the server accepts the return; a failed
                        // reply keeps the entered data for another try.
                        finish();
                    }else if(entity.what == GetDataConfing.What_GetReturnAddress){
                        List<JsonMap<String, Object>> jsonList = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        // Only the first address in "Info" is used; with none (the shop has no
                        // return address) the fields stay empty and confirm stays disabled.
                        if (jsonList.size() > 0) {
                            setAddressData(jsonList.get(0));
                            confirm_bt.setClickable(true);
                        }
                    }
                }
            } else {
                ShowGetDataError.showNetError(mContext);
            }
            // Dismissed for both request kinds and on every outcome, matching each
            // loadingToast.show.
            loadingToast.dismiss();
        }
    };

    private void setAddressData(JsonMap json){
        // The address text comes from the "ssq" field and the receiver name from "LinkMan".
        receiver_address_tv.setText(json.getStringNoNull("ssq"));
        receiver_name_tv.setText(json.getStringNoNull("LinkMan"));
        phoneStr = json.getStringNoNull("Phone");
        // With "Phone" empty and "Tel" set, the Tel number is shown and later dialed; with both
        // empty, the view shows an empty string.
        if(TextUtils.isEmpty(phoneStr))
        {
            phoneStr =  json.getStringNoNull("Tel");
            receiver_tel_tv.setText(phoneStr);

        }else{
            receiver_tel_tv.setText(phoneStr);
        }

    }
    public void receiver_tel_tv_click(View v){
        // Dials whatever setAddressData stored; before an address arrives phoneStr is still null.
        startTelPhone(phoneStr);
    }
}
