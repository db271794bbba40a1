/*
 * Shows the user's past push messages in a pull-to-refresh list and fetches them a page at a time
 * from the SelectPushMessage service. onCreate sets up the list and asks for the first page. Each
 * reply goes through callBack, which passes the parsed "Info" list to initData, then hides the
 * loading indicator, stops the list animations and switches the empty-state layout. currentPage,
 * data and his_push_adapter are shared by the request, the callback, refresh and item clicks.
 * Opening a message uses the entry's index as the request code, so onActivityResult can mark that
 * entry read.
 */
package so.shanku.essential.activity;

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
import so.shanku.essential.adapter.His_Push_Adapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;

import telromex.util.used.view.view.XListView;

/**
 * <br>
 * 历史推送列表
 */
public class HistoryPushActivity extends BaseUIActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	@ViewInject(id = R.id.history_push)
	private XListView		history_push_lv;

	@ViewInject(id = R.id.nodata_layout)
	private LinearLayout	nodata_layout;

	private His_Push_Adapter	his_push_adapter;
	private List<JsonMap<String, Object>>	data;

	/**
	 * Sent with each request, and also used as the size of a full page when deciding whether
	 * another page may exist.
	 */
	private int				pageSize		= 10;
	/**
	 * Counts the pages already loaded. The request asks for currentPage + 1, so the service
	 * numbers pages from 1.
	 */
	private int				currentPage		= 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.history_push_layout);
		setCenter_title(R.string.msg, true);

		history_push_lv.setPullRefreshEnable(true);
		history_push_lv.setPullLoadEnable(false);
		history_push_lv.setOnItemClickListener(this);
		history_push_lv.setXListViewListener(this);
		history_push_lv.setPageSize(pageSize);

		getHistoryData();
	}

	/**
	 * 请求历史推送
	 * */
	private void getHistoryData() {
		loadingToast.show();
		String userId = Utils.getUserId(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("UserId", userId);
		params.put("pageSize", pageSize);
		// For example, the first load has currentPage 0 and asks for page 1; after a full first
		// page it asks for page 2.
		params.put("currentPage", currentPage + 1);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectPushMessage");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(GetDataConfing.What_SelectPushMessage);
		getDataUtil.getData(queue);
	}

	/** 停止刷新和加载 */
	private void stopLoad() {
		history_push_lv.stopLoadMore();
		history_push_lv.stopRefresh();
	}

	/** 初始化数据 */
	private void initData(List list) {
		// On the first page the reply replaces data and a new adapter is built. Later pages are
		// appended to the existing list and adapter.
		if (currentPage == 0) {
			data = list;
			his_push_adapter = new His_Push_Adapter(this);
			his_push_adapter.setDatas(data);
			history_push_lv.setAdapter(his_push_adapter);
		} else {
			data.addAll(list);
			his_push_adapter.setDatas(data);
			his_push_adapter.notifyDataSetChanged();
		}
		// A non-empty reply whose size is a multiple of pageSize counts as full and enables
		// load-more. With pageSize 10, 10 items move currentPage from 0 to 1. 7 items disable
		// load-more, and after the first page they also show the "no more data" toast.
		if (list.size() % pageSize == 0 && list.size() != 0) {
			currentPage++;
			history_push_lv.setPullLoadEnable(true);
		} else {
			if (currentPage != 0)
				toast.showToast(R.string.xlistview_no_more_data);
			history_push_lv.setPullLoadEnable(false);
		}
	}

	/** 刷新界面 */
	private void invalidateDatas() {
		if (data == null || data.size() == 0) {
			nodata_layout.setVisibility(View.VISIBLE);
			history_push_lv.setVisibility(View.GONE);
		} else {
			nodata_layout.setVisibility(View.GONE);
			history_push_lv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The clicked position is reduced by one to index data. The same index becomes the request
		// code that onActivityResult uses to find the entry.
		bundle.putSerializable("data", data.get(position - 1).toJson());
		Intent intent = new Intent(this, ShowPushInfosActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, position - 1);
	}

	@Override
	public void onRefresh() {
		// 首次加载失败时列表和适配器尚未创建
		if (data != null)
			data.clear();
		// The adapter is detached and currentPage reset before requesting again, so the reply
		// takes initData's first-page branch and builds a fresh adapter.
		history_push_lv.setAdapter(null);
		history_push_lv.setPullLoadEnable(false);
		if (his_push_adapter != null)
			his_push_adapter.setDatas(null);
		currentPage = 0;
		getHistoryData();
	}

	@Override
	public void onLoadMore() {
		getHistoryData();
	}

	/** 数据返回回调 */
	private GetServicesDataUtil.IGetServicesDataCallBack	callBack	= new GetServicesDataUtil.IGetServicesDataCallBack() {

														@Override
														public void onLoaded(GetServicesDataQueue entity) {
															if (entity.isOk()) {
																if (ShowGetDataError.isOK(HistoryPushActivity.this, entity.getInfo())) {
																	List<JsonMap<String, Object>> list = JsonParseHelper
																			.getJsonMap_List_JsonMap(entity.getInfo(),
																					"Info");
																	initData(list);
																}
															} else {
																ShowGetDataError.showNetError(HistoryPushActivity.this);
															}
															// These run on success and on failure, so the
															// indicator, the list animations and the empty-state
															// view are always updated.
															loadingToast.dismiss();
															stopLoad();
															invalidateDatas();
														}
													};

	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		// requestCode is the data index passed by onItemClick. The entry is marked read whatever
		// resultCode the message screen returns.
		this.data.get(requestCode).put("IsRead", true);
		his_push_adapter.setDatas(this.data);
		his_push_adapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	};
}
