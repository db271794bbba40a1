/*
 * Shows one push message, passed as JSON in the data extra, and marks it read on the server if it
 * was unread. onCreate fills the title, content and time from that JSON and sets RESULT_OK. An
 * unread message triggers an UpdatePushMessage request and a shopCartNumChange broadcast. When
 * PushType is 1, a link opens the comments screen with the message's P1 and P2 values. The
 * activity also acts as the callback for a GetPushMessageDetails request.
 */
package so.shanku.essential.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.LogUtil;

public class ShowPushInfosActivity extends BaseUIActivity implements GetServicesDataUtil.IGetServicesDataCallBack{

	@ViewInject(id = R.id.push_name)
	private TextView push_name;
	@ViewInject(id = R.id.goods_describe)
	private TextView goods_describe;
	@ViewInject(id = R.id.create_time)
	private TextView create_time;
	@ViewInject(id = R.id.seeCommentsDetail_tv,click = "seeCommentsDetail_tv_click")
	private TextView seeCommentsDetail_tv;
	/**
	 * Parsed push message. The comments link reads it again when tapped.
	 */
	private JsonMap map;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no intent, a server-error toast is shown and the screen closes before any layout is
		// set.
		if (getIntent() == null) {
			toast.showToast(R.string.msg_server_error);
			this.finish();
		} else {
			setContentView(R.layout.show_goodsinfos_layout);
			setCenter_title(R.string.push_detail);
			initViewData();
			// The result is set to OK as soon as the message is shown, so the caller receives it
			// however the user leaves.
			setResult(Activity.RESULT_OK);
		}
	}

	private void initViewData() {
		map =JsonParseHelper.getJsonMap(getIntent().getStringExtra("data"));
		// PushType defaults to 0. A value of 0 hides the comments link, 1 shows it, and any other
		// value keeps the layout's own visibility.
		int pushType = map.getInt("PushType",0);
		if(pushType == 0) {
			seeCommentsDetail_tv.setVisibility(View.GONE);
		}else if (pushType == 1){
			seeCommentsDetail_tv.setVisibility(View.VISIBLE);
		}
		push_name.setText(map.getStringNoNull("Title"));
		// Four tab characters indent the start of the content.
		goods_describe.setText("\t\t\t\t" + (map.getStringNoNull("Content")));
		create_time.setText(map.getString("CreateTime"));
		// 设置已读
		if(!map.getBoolean("IsRead")){
			// Only a message passed in as unread sends the update and the broadcast, so a message
			// passed in as read sends neither.
			setRead(map.getStringNoNull("poId"));
			sendBroadcast(new Intent("shopCartNumChange"));
		}
	}

	/**
	 * 设置消息已读
	 * @param id
	 */
	private void setRead(String id){
		Map<String, Object>params = new HashMap<String, Object>();
		params.put("Params_key","StrTxt");
		params.put("poId",id);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/UpdatePushMessage");
		queue.setParamsNoJson(params);
		queue.setWhat(GetDataConfing.What_GetUpdPushMessage);
		// The reply is only logged, and a failed update is not shown to the user.
		queue.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				LogUtil.d(TAG, entity.getInfo());
			}
		});
		getDataUtil.getData(queue);
	}

	/**
	 * Builds a GetPushMessageDetails request for the PUSHMSGID extra, with this activity as its
	 * callback.
	 */
	private void getGoodsInfs() {
		loadingToast.show();

		Map<String, Object>params = new HashMap<String, Object>();
		params.put("Params_key","StrTxt");
		params.put("PushMessageId",getIntent().getStringExtra("PUSHMSGID"));
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/GetPushMessageDetails");
		queue.setParamsNoJson(params);
		queue.setCallBack(this);
	}

	@Override
	public void onLoaded(GetServicesDataQueue entity) {
		// On success, only the title and time are refreshed from the reply. On failure, the error
		// is shown and the screen closes.
		if (entity.isOk()) {
			// This local map shadows the field, so the comments link keeps using the data from the
			// intent.
			JsonMap<String, Object> map = JsonParseHelper.getJsonMap(entity.getInfo());
			push_name.setText(map.getString("Title"));
			create_time.setText(map.getString("CreateTime"));
		} else {
			ShowGetDataError.showNetError(this);
			this.finish();
		}
		loadingToast.dismiss();
	}
	/**
	 * 查看所有评论
	 * @param view
	 */
	public void seeCommentsDetail_tv_click (View view){
		Intent intent = new Intent(this,FindCommentsActivity.class);
		//商品id
		intent.putExtra("msg1",map.getStringNoNull("P1"));
		//标题
		intent.putExtra("msg2",getString(R.string.find_detail_all_comments));
		//商户ID
		intent.putExtra("msg4",map.getStringNoNull("P2"));
		//TYPE标识
		intent.putExtra("msg3",1);
		setResult(Activity.RESULT_OK);
		jumpTo(intent,true);
	}
}
