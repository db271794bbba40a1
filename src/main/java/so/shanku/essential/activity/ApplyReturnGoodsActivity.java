/*
 * Lets the user submit a return reason for one order. The order number arrives in the launching
 * intent's msg1 extra and is shown read-only. The confirm click checks the reason and posts the
 * order number and reason to the return-goods action as plain parameters. The callback closes the
 * screen once the server accepts.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;

public class ApplyReturnGoodsActivity extends BaseUIActivity {
	
	@ViewInject(id=R.id.tv_order_num)
	private  TextView orderNum_tv;
	
	@ViewInject(id=R.id.return_goods_ed)
	private  EditText return_goods_ed;
	
	@ViewInject(click="btn_confirm_click",id=R.id.btn_confirm)
	private   Button  confirm_bt;
	
	private String order_num_str; 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_returngoods_layout);
		setCenter_title(R.string.goods_return);
		// The msg1 extra holds the order number; it is kept in a field because the confirm click
		// sends it later.
		order_num_str=getIntent().getStringExtra("msg1");
		orderNum_tv.setText(order_num_str);
	}
	
	public  void  btn_confirm_click(View v){
		
		String returnReason=return_goods_ed.getText().toString();
		// An empty reason stops here with a prompt, so no request or loading toast is started.
		if(TextUtils.isEmpty(returnReason)){
			
			toast.showToast(R.string.input_return_reason);
			return;
		}
		loadingToast.show();
		loadingToast.update(R.string.fill_return_uploading);
		
		Map<String,Object> map=new HashMap<String,Object>();
		// Params_key is set to StrTxt, as in the other plain-parameter requests, alongside the two
		// named values.
		map.put("Params_key", "StrTxt");
		map.put("orderNum", order_num_str);
		map.put("reason", returnReason);
		
		GetDataQueue dataQueue=new GetDataQueue();
	    dataQueue.setActionName("/UserWebService.asmx/ReturnGoodsByOrderNum");
	    dataQueue.setCallBack(callBack);
	    dataQueue.setParamsNoJson(map);
	    dataQueue.setWhat(GetDataConfing.What_ReturnGoodsByOrderNum);
	    getDataUtil.getData(dataQueue);
		
	}
	
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue queue) {

			if (queue.isOk()) {
				if(ShowGetDataError.isOkAndCodeIsNot1(mContext , queue.getInfo())){
					if(queue.what==GetDataConfing.What_ReturnGoodsByOrderNum){
					   toast.showToast(R.string.fill_return_reason_success);
					   // The activity closes only after a successful reply; on any other result it
					   // stays open so the user can try again.
					   finish();
					}
				}
			}else  {
				ShowGetDataError.showNetError(mContext);
			}
			loadingToast.dismiss();
		}
		
	};

}
