/*
 * Shows the signed-in user's recipient addresses. The user can add or edit them, delete one with a
 * long press, and, in selection mode, return the chosen one to the caller. onCreate requests the
 * list, and the shared callBack dispatches on each request's what code: list replies fill the
 * adapter, and a delete reply triggers a new fetch. The add and edit screens both start with
 * request code 1, and onActivityResult either fetches again or passes their result through. The
 * chosen row goes back through the finish override, which reads the adapter's selected position
 * and fills msg1 to msg4 on the result intent.
 */
package so.shanku.essential.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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
import so.shanku.essential.adapter.HasClickAdapter;
import so.shanku.essential.adapter.ShoppingUserRecipientAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.MyLoadMoreListView;
import so.shanku.essential.view.WihteRoundCornersDialog;

/**
 * 收货人列表
 *
 */
public class ShoppingUserRecipientActivity extends BaseUIActivity implements AdapterView.OnItemLongClickListener ,AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.s_u_r_lmlv_recipient_list)
    private MyLoadMoreListView lmlv_shouhuaren;
    private ShoppingUserRecipientAdapter adapter_shouhuaren;
    /**
     * Latest list from the server. It is replaced on every fetch and indexed by list position in
     * the click handlers and in finish.
     */
    private List<JsonMap<String, Object>> data_shouhuaren;
    @ViewInject(id = R.id.add_address_layout,click = "add_address_layout_click")
    private LinearLayout add_address_layout;
    /**
     * Id of the last long-pressed row. It is set before the delete dialog opens and read when the
     * delete is confirmed.
     */
    private String addressId;

    /**
     * The msg1 extra. It is compared with "UserActivity" to choose view-only mode, and with
     * addressId to block deleting that address.
     */
    private String activity_parameter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_user_recipient_list);
        setCenter_title(R.string.user_msg);
        // 获取参数
        activity_parameter = getIntent().getStringExtra("msg1");
        getData_ShouHuoRenList();
        lmlv_shouhuaren.setOnItemClickListener(this);
        lmlv_shouhuaren.setOnItemLongClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from both the add button and row taps, so the same handling runs
        // after adding or after editing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 添加成功返回
            if (data_shouhuaren != null && data_shouhuaren.size() >= 1) { //重新获取数据
                getData_ShouHuoRenList();
            } else if ("UserActivity".equals(activity_parameter)) { // 上一个activity是UserActiviy , 重新获取数据
                getData_ShouHuoRenList();
            } else {
                setResult(Activity.RESULT_OK, data);
                mContext.finish();
            }
        }
    }

    /**
     * 返回参数
     */
    @Override
    public void finish() {
        // Runs on every close, including back and the choose button. With no selected row (-1), no
        // result is set here. Example: selecting row 2 puts that row's consignee, phone,
        // consigneeAddress and id into msg1 to msg4.
        if (adapter_shouhuaren != null) {
            int selectPosition = adapter_shouhuaren.getSelectPosition();
            if (selectPosition != -1) {
                // Reuses the launching intent, so any extras it already carried go back with the
                // result.
                Intent intent = getIntent();
                intent.putExtra("msg1", data_shouhuaren.get(selectPosition).getStringNoNull("consignee"));
                intent.putExtra("msg2", data_shouhuaren.get(selectPosition).getStringNoNull("phone"));
                intent.putExtra("msg3", data_shouhuaren.get(selectPosition).getStringNoNull("consigneeAddress"));
                intent.putExtra("msg4", data_shouhuaren.get(selectPosition).getStringNoNull("id"));
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.finish();
    }

    /**
     * 收货人选择
     *
     * @param v
     */
    public void chooiceInfo(View v) {
    }

    /**
     * 设置收货人列表的数据
     *
     * @param data
     */
    private void setAdatper_shouHuoRenList(List<JsonMap<String, Object>> data) {
        // A null parse result is stored but builds no adapter, so the rows already on screen stay
        // visible.
        data_shouhuaren = data;
        if (data_shouhuaren != null) {
            // 如果是根据产看收货人界面过来的传1
            int hideChooseIcon = "UserActivity".equals(activity_parameter) ? 1 : 0;
            // Binds consignee, phone and consigneeAddress to the three text views in that order.
            // The flag, the choose-button id and chooseClickListener drive each row's select
            // button.
            adapter_shouhuaren = new ShoppingUserRecipientAdapter(this, data_shouhuaren, R.layout.item_shopping_user_recipient,
                    new String[]{"consignee", "phone", "consigneeAddress"}, new int[]{R.id.i_s_u_r_i_tv_recipient_name, R.id.i_s_u_r_i_tv_recipient_phone,
                    R.id.i_s_u_r_i_tv_recipient_address}, hideChooseIcon, R.id.i_s_u_r_i_ib_chooice, chooseClickListener);
            lmlv_shouhuaren.setAdapter(adapter_shouhuaren);
        }
    }

    /**
     * 获取收货人数据
     */
    private void getData_ShouHuoRenList() {
        // The shared callBack dismisses this loading toast on both success and failure.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "addressbyuserid");
        // Addresses are looked up by the stored account name.
        params.put("userName", Utils.getUserAccount(this));
        GetDataQueue queue = new GetDataQueue();
        queue.setCallBack(callBack);
        queue.setActionName("/UserWebService.asmx/GetAddresslistByUsername");
        queue.setWhat(GetDataConfing.what_GetAddresslistByUsername);
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);
    }

    /**
     * 删除收货人
     */
    private void getData_deleteShouHuoRen() {
        //如果当前收货地址被选中，提示不能删除
        if (addressId.equals(activity_parameter)) {
            toast.showToast(R.string.address_using);
            return;
        }
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "addressId");
        params.put("Id", addressId);
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/DeleteAddressById");
        queue.setParamsNoJson(params);
        queue.setCallBack(callBack);
        queue.setWhat(GetDataConfing.What_userDeleteAddressById);
        getDataUtil.getData(queue);
    }

    /**
     * Shared by the list and delete requests. The what code set on each queue picks the branch.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (entity.what == GetDataConfing.what_GetAddresslistByUsername) {
                    // A reply that fails ShowGetDataError.isOK leaves the current list unchanged.
                    if (ShowGetDataError.isOK(ShoppingUserRecipientActivity.this, entity.getInfo())) {
                        setAdatper_shouHuoRenList(JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),
                                "Info"));
                    }
                } else if (entity.what == GetDataConfing.What_userDeleteAddressById) {
                    // After a delete, the server's Msg text is shown and the whole list is fetched
                    // again, instead of removing the row locally.
                    toast.showToast(JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"}));
                    getData_ShouHuoRenList();
                }
            } else {
                ShowGetDataError.showNetError(ShoppingUserRecipientActivity.this);
            }
            // Reached on every path, including replies whose what code matches neither branch.
            loadingToast.dismiss();
        }
    };

    public void add_address_layout_click(View v) {
        Intent intent = new Intent(this, ShoppingNewRecipientAddressActivity.class);
        // Request code 1 routes the add screen's result into onActivityResult.
        startActivityForResult(intent, 1);
    }

    // 长按删除此条记录
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The row is not removed yet. Only its id is kept until the dialog is confirmed.
        addressId = data_shouhuaren.get(position).getStringNoNull("id");
        showDialog();
        // Returning true consumes the long press, so onItemClick does not also open the editor.
        return true;
    }

    WihteRoundCornersDialog deleteDialog;
    // 弹出一个删除的对话框
    private void showDialog() {
        // A new dialog is built each time and kept in deleteDialog so the button callback can
        // dismiss it.
        deleteDialog = new WihteRoundCornersDialog(this, R.style.ExitDialogStyle, 2, callBackdialog);
        deleteDialog.setTitletext(R.string.user_like_cancle_delete_address);
        deleteDialog.setMessagetext(R.string.user_like_confirm_cancle_delete_address);
        deleteDialog.setButtonText(R.string.cancel, R.string.ensure);
        deleteDialog.show();
    }

    // 对话框的监听事件
    private WihteRoundCornersDialog.DialogCallBack callBackdialog = new WihteRoundCornersDialog.DialogCallBack() {

        @Override
        public void bttonclick(int index, int what) {
        }

        @Override
        public void bttonclick(int index) {
            // The dialog closes on every button. Only index 2 goes on to the delete request, and
            // any other index just closes it.
            deleteDialog.dismiss();
            switch (index) {
                case 2:
                    getData_deleteShouHuoRen();
                    break;
            }
        }
    };
    private HasClickAdapter.ItemOneViewClickListener chooseClickListener = new HasClickAdapter.ItemOneViewClickListener() {

        @Override
        public void onClick(View v, int position) {
            // Clears isSelect on the previously chosen row before flagging the tapped one, so the
            // earlier choice is not left flagged.
            int selectPosition = adapter_shouhuaren.getSelectPosition();
            if (selectPosition != -1) {
                JsonMap<String, Object> d = (JsonMap<String, Object>) adapter_shouhuaren.getItem(selectPosition);
                d.put("isSelect", false);
            }
            JsonMap<String, Object> d = (JsonMap<String, Object>) adapter_shouhuaren.getItem(position);
            d.put("isSelect", true);
            adapter_shouhuaren.notifyDataSetChanged();
            // Finishing right away sends the tapped row back through the finish override.
            finish();
        }
    };

    /**
     * 编辑收货地址
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens the same screen as the add button, also with request code 1, but prefilled from
        // the tapped row. msg1 carries the row id.
        Intent intent = new Intent(this, ShoppingNewRecipientAddressActivity.class);
        intent.putExtra("msg1", data_shouhuaren.get(i).getString("id"));
        intent.putExtra("userName",data_shouhuaren.get(i).getStringNoNull("consignee"));
        intent.putExtra("phone",data_shouhuaren.get(i).getStringNoNull("phone"));
        intent.putExtra("consigneeAddress",data_shouhuaren.get(i).getStringNoNull("consigneeAddress"));
        // district and city are passed only when the row has an id.
        if (data_shouhuaren.get(i).getString("id")!=null){
            intent.putExtra("msg2", data_shouhuaren.get(i).getString("district"));
            intent.putExtra("msg3", data_shouhuaren.get(i).getString("city"));
        }
        startActivityForResult(intent, 1);

    }
}
