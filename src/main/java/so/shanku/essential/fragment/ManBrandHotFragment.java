/*
 * Loads a paged list of hot brands, optionally filtered by brand type, into an XListView with
 * pull-to-refresh and load-more. It shows the empty layout when nothing comes back and opens a
 * shop when a row is tapped. A follow-button tap reports its row; the fragment remembers that
 * row's text view and vendor id, and the host activity then queries follow status using this same
 * callBack. The reply updates the view and the app-wide set of followed brands. The two request
 * kinds share one callback and are told apart by their what value.
 */
package so.shanku.essential.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.ShopActivity;
import so.shanku.essential.adapter.ManBrandHotAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;

import telromex.util.used.view.view.XListView;

public class ManBrandHotFragment extends BaseFragment {

	@ViewInject(R.id.xlistview_manbrand)
	private XListView xlistview_manbrand;

	private List<JsonMap<String, Object>> data_DownLoadlist;// 下载到的数据源

	/**
	 * Both this and vendorId are set by attentionChangeCallBack just before the follow query, so
	 * the reply knows which row to update. A second tap before the reply arrives overwrites them.
	 */
	private TextView tv_if_attentioned;

	private String vendorId;

	@ViewInject(R.id.nodata_layout)
	private LinearLayout nodataLayout;// 空界面

	private boolean isFocus;

	private ManBrandHotAdapter manBrandHottAdapter;

	/**
	 * Read from the "goods_id" argument. It is null when no arguments are given and is still sent
	 * as BrandTypeId.
	 */
	private String brandTypeId;

	private final int what_GetBandHotList = 1;

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				// Both reply kinds pass this code check before being dispatched by what.
				if (ShowGetDataError.isOkAndCodeIsNot1(getActivity(), entity.getInfo())) {
					if (entity.getWhat() == what_GetBandHotList) {
						List<JsonMap<String, Object>> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(),
								"Info");
						setAdatper_singleSortlist(data);
						validateData();
					} else if (entity.getWhat() == GetDataConfing.WHAT_GET_FOCUS_ON) {// 关注状态

						List<JsonMap<String, Object>> jsonMap_List_JsonMap = JsonParseHelper.getJsonMap_List_JsonMap(
								entity.getInfo(), "Info");
						try {
							// Only the first element is read. An empty or absent list throws
							// inside the try, the error is printed, and the view stays as it was.
							boolean isFocus = jsonMap_List_JsonMap.get(0).getBoolean("IsFocus", false);
							if (isFocus) {
								tv_if_attentioned.setSelected(true);
								tv_if_attentioned.setText(R.string.attentioned);
								// Keeps the application's followed-brand set in step with the
								// server answer for this vendor.
								MyApplication.getInstance().addAttendBrands(vendorId);
							} else {
								tv_if_attentioned.setSelected(false);
								tv_if_attentioned.setText(R.string.attention);
								MyApplication.getInstance().removeAttendBrands(vendorId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(getActivity());
			}
			// These run after every reply, follow queries and failures included, so both pull
			// indicators always stop.
			loadingToast.dismiss();
			xlistview_manbrand.stopLoadMore();
			xlistview_manbrand.stopRefresh();
		}
	};

	private int pageSize = 10;
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manbrand, container, false);
		initCompont(view);
		xlistview_manbrand.setXListViewListener(xListLoadMore);
		itemClick();
		Bundle args = getArguments();
		brandTypeId = args != null ? args.getString("goods_id") : null;
		// The first load uses the reset path, so page starts at 0 and the reply installs the
		// adapter.
		getData_BrandList(true);
		return view;
	}

	public void initCompont(View view) {
		ViewUtils.inject(this, view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only after the first page has arrived does this hand the same list back to the adapter
		// and redraw, so rows rebind when the screen returns.
		if (data_DownLoadlist != null && manBrandHottAdapter != null) {
			manBrandHottAdapter.setDatas(data_DownLoadlist);
			manBrandHottAdapter.notifyDataSetChanged();
		}
	}

	XListView.IXListViewListener xListLoadMore = new XListView.IXListViewListener() {
		// 刷新
		@Override
		public void onRefresh() {
			getData_BrandList(true);// false 累加
		}

		// 加载
		@Override
		public void onLoadMore() {
			getData_BrandList(false);
		}
	};

	// ItemClick
	public void itemClick() {
		xlistview_manbrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The index is offset by one because the list reports the first data row at
				// position 1. For example, tapping the first brand gives position 1 and reads
				// index 0.
				bundle.putString("vendor_id", data_DownLoadlist.get(position - 1).getStringNoNull("VendorId"));
				bundle.putString("vendor_name", data_DownLoadlist.get(position - 1).getStringNoNull("ShopName"));
				activity.jumpTo(ShopActivity.class, bundle, false);
			}
		});
	}

	/**
	 * chearAllData true means a fresh load from page 1, which empties the current rows and resets
	 * paging. false requests the next page for appending.
	 */
	private void getData_BrandList(boolean chearAllData) {
		loadingToast.show();
		if (chearAllData) {
			// The list is emptied in place: the adapter holds this same list, so the rows it shows
			// and the rows the click handlers index stay one list until the reply replaces it.
			if (data_DownLoadlist != null) {
				data_DownLoadlist.clear();
			}
			if (manBrandHottAdapter != null) {
				manBrandHottAdapter.notifyDataSetChanged();
			}
			page = 0;
			// Both gestures are re-enabled because a previous short page may have turned load-more
			// off.
			xlistview_manbrand.setPullRefreshEnable(true);
			xlistview_manbrand.setPullLoadEnable(true);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("UserInfoId", Utils.getUserId(getActivity()));
		params.put("BrandTypeId", brandTypeId);
		// Example: after one page, page is 1 and this asks for page 2.
		params.put("currentPage", page + 1);
		params.put("pageSize", pageSize);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/VendorWebService.asmx/GetBandHotList");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_GetBandHotList);
		getDataUtil.getData(queue);
	}

	private void validateData() {
		if (data_DownLoadlist == null || data_DownLoadlist.isEmpty()) {
			nodataLayout.setVisibility(View.VISIBLE);
			xlistview_manbrand.setVisibility(View.GONE);
		} else {
			nodataLayout.setVisibility(View.GONE);
			xlistview_manbrand.setVisibility(View.VISIBLE);
		}
	}

	private void setAdatper_singleSortlist(List<JsonMap<String, Object>> data) {
		// Same rule as the home feed: a page that is empty or not a multiple of pageSize ends
		// load-more, here without a toast.
		if (data.size() == 0 || data.size() % pageSize != 0) {
			// 如果网络请求回来的数据个数不满10个就不显示加载更多
			xlistview_manbrand.setPullLoadEnable(false);
		}

		if (page == 0) {// 为0刷新下载集合 重先设置 >0 累加data_DownLoadlist.addAll(data)
			// The server list itself becomes the data source, and a new adapter is built around it
			// with the follow callback.
			data_DownLoadlist = data;
			manBrandHottAdapter = new ManBrandHotAdapter(getActivity(), data_DownLoadlist, attentionChangeCallBack);
			xlistview_manbrand.setAdapter(manBrandHottAdapter);
			manBrandHottAdapter.notifyDataSetChanged();
			xlistview_manbrand.invalidateViews();
		} else {
			data_DownLoadlist.addAll(data);// 累加数据
			manBrandHottAdapter.notifyDataSetChanged();
		}
		// Raised for every handled list reply, including an empty one.
		page++;
	}

	private ManBrandHotAdapter.ItemAttentionChange attentionChangeCallBack = new ManBrandHotAdapter.ItemAttentionChange() {

		@Override
		public void onStatusChange(int position, TextView tv_if_attention) {
			tv_if_attentioned = tv_if_attention;
			// Unlike the row click, the position is used as a direct index, as the adapter reports
			// it.
			vendorId = data_DownLoadlist.get(position).getStringNoNull("VendorId");
			// Without a login, no query is sent and the host activity opens the login screen
			// instead.
			if (Utils.isHasLogin(getActivity())) {
				activity.getDate_GetFocusOn(callBack, vendorId, getActivity());
			} else {
				activity.gotoLogin();
			}
		}
	};

	// 再次回到本页时通知数据改变
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// This runs on both hide and show, and rebinds only once data and adapter exist.
		if (data_DownLoadlist != null && manBrandHottAdapter != null) {
			manBrandHottAdapter.setDatas(data_DownLoadlist);
			manBrandHottAdapter.notifyDataSetChanged();
		}
	}
}
