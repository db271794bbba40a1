/*
 * Shows the user's brand list in one of two modes picked by the "msg1" intent extra: mode 1 loads
 * recently opened brands in one request, and any other value loads followed brands page by page
 * with pull-to-refresh and load-more. Every request goes through the single shared callback, which
 * branches on the request's what code, and follow toggles from the adapter come back through that
 * callback too. brand_Data and userBrandAdapter are the shared list state: the first page replaces
 * them and later pages append to them. validateData then switches between the empty layout and the
 * list.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import so.shanku.essential.adapter.UserBrandAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;

import telromex.util.used.view.view.XListView;

public class UserBrandActivity extends BaseUIActivity {
	/**
	 * Read once in onCreate; a missing extra gives 0, so every value except 1 selects the
	 * followed-brand mode.
	 */
	private int flag = 0;//区分用户品牌和最近打开的品牌 1 为最近浏览的品牌
	@ViewInject(id = R.id.nodata_layout)
	private LinearLayout nodata_layout;

	@ViewInject(id = R.id.attention_more_layout)
	private TextView attention_more_layout;
	
	/**
	 * Attached only in followed-brand mode; refresh restarts from the first page, while load-more
	 * asks for the page after the last one loaded.
	 */
	XListView.IXListViewListener list_loadMoreListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			getData_UserBrand(true); // 刷新部分,重新加载数据
		}

		@Override
		public void onLoadMore() {
			getData_UserBrand(false); // 加载部分,加载数据
		}
	};

	@ViewInject(id = R.id.xlistview_manbrand, itemClick = "xlistview_user_brand_click")
	private XListView xlistview_user_brand;

	private UserBrandAdapter userBrandAdapter;
	private List<JsonMap<String, Object>> brand_Data;

	@SuppressWarnings("unchecked")
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(UserBrandActivity.this,
						entity.getInfo())) {
					// Followed-brand pages go through the paging logic, whereas the recent list
					// below is replaced wholesale.
					if (entity.what == GetDataConfing.what_GetFocusVendorVO) {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						setAdatper_singleSortlist(data);
						validateData();
					}else if (entity.what == GetDataConfing.What_SelectRecentOpenList) {//最近打开的品牌列表
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						setLastestBrandData(data);
						validateData();
					}else if (entity.getWhat() == GetDataConfing.WHAT_GET_FOCUS_ON) {
						//设置成功同时更新本地用户关注图标的状态
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						// An empty or missing Info list makes get(0) throw; the catch prints it
						// and the rows are left as they were.
						try {
							boolean isFocus = data.get(0).getBoolean("IsFocus",
									false);
							String vendorId = data.get(0).getStringNoNull(
									"VendorId");
							if (isFocus) {
								updateAttentionStatues(vendorId, true);
							} else {
								updateAttentionStatues(vendorId, false);
							}
							// Redraws the rows so the changed follow state shows.
							userBrandAdapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(UserBrandActivity.this);
			}
			// Runs after failures and unmatched what codes as well, so the list never stays in its
			// loading state.
			loadingToast.dismiss();
			xlistview_user_brand.stopLoadMore();// 停止加载效果
			xlistview_user_brand.stopRefresh();
		}
	};

	/**
	 * Also decides in setAdatper_singleSortlist whether another page can exist.
	 */
	private int pageSize = 10; // 分页大小
	/**
	 * Counts pages already loaded; requests send page + 1, so after the first response page is 1
	 * and load-more asks for currentPage 2.
	 */
	private int page = 0; // 当前页数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_brand);
		try {
			flag = getIntent().getIntExtra("msg1", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//根据flag判断标题栏和数据
		if(flag==1){
			setCenter_title(R.string.Latest_brand_title);
			// The recent list arrives in one request, so neither pull gesture is offered.
			xlistview_user_brand.setPullLoadEnable(false);
			xlistview_user_brand.setPullRefreshEnable(false);
			getLastestBrand();
		}else{
			setCenter_title(R.string.attention_brand_title);
			// moreBrand ignores its argument and always binds attention_more_layout.
			moreBrand(attention_more_layout);
			xlistview_user_brand.setXListViewListener(list_loadMoreListener);
			getData_UserBrand(true);
		}
		itemClick();
	}
	
	/**
	 * 
	* @Title: getLastestBrand 
	* @Description: 获取最近打开的品牌详情
	 */
	private void getLastestBrand() {
		// Old rows are cleared and redrawn before the request, so stale brands are not shown while
		// reloading.
		loadingToast.show();
		if (brand_Data != null) {
			brand_Data.clear();
			if (userBrandAdapter != null) {
				userBrandAdapter.setDatas(brand_Data);
				userBrandAdapter.notifyDataSetChanged();
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("UserInfoId", Utils.getUserId(this));// 用户id;
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/VendorWebService.asmx/SelectRecentOpenList");
		queue.setWhat(GetDataConfing.What_SelectRecentOpenList);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		//从后台回来，更新最新数据
		if(flag==1){getLastestBrand();}else{ getData_UserBrand(true);}
	}

	public void moreBrand(View view) {
		// 查看更多的监听事件
		attention_more_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserBrandActivity.this.setResult(RESULT_OK);
				finish();
			}
		});

	}

	// listView的点击事件
	@SuppressWarnings("rawtypes")
	public void itemClick() {
		// 在listView中加入一个头部所以position-1 点击区间都正确了
		xlistview_user_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// The tapped vendor's id and shop name are passed on to ShopActivity.
				Bundle bundle = new Bundle();
				//最近打开的品牌只减去列表头部
				if(flag==1){
					// The list has one header row, so a row sits at position-1 in brand_Data.
					bundle.putString("vendor_id", brand_Data.get(position-1).getStringNoNull("id"));
					bundle.putString("vendor_name", brand_Data.get(position-1).getStringNoNull("ShopName"));
				}else{
					bundle.putString("vendor_id", brand_Data.get(position-1).getStringNoNull("id"));
					bundle.putString("vendor_name", brand_Data.get(position-1).getStringNoNull("ShopName"));
				}
				jumpTo(ShopActivity.class, bundle, false);
			}
		});
	}

	// 用户品牌数据
	private void getData_UserBrand(boolean chearAllData) {
		loadingToast.show();
		// 分页
		if (chearAllData) {
			// The list is emptied in place and the adapter notified, so no rows show until the
			// first page arrives.
			if (brand_Data != null) {
				brand_Data.clear();
				if (userBrandAdapter != null) {
					userBrandAdapter.notifyDataSetChanged();
				}
			}
			// Resetting page to 0 makes the next response replace the list and build a new
			// adapter; both pulls are re-enabled because an earlier short page may have turned
			// load-more off.
			page = 0;
			xlistview_user_brand.setPullRefreshEnable(true);
			xlistview_user_brand.setPullLoadEnable(true);
		}

		// 网络连接
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");

		params.put("currentPage", page + 1);
		params.put("pageSize", pageSize);
		params.put("UserInfoId", Utils.getUserId(this));// 用户id;

		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);

		queue.setActionName("/UserWebService.asmx/GetFocusVendorVO");
		queue.setWhat(GetDataConfing.what_GetFocusVendorVO);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	// 数据的验证
	private void validateData() {
		// brand_Data stays null until the first response has been applied.
		if (brand_Data == null || brand_Data.isEmpty()) {
			nodata_layout.setVisibility(View.VISIBLE);
			xlistview_user_brand.setVisibility(View.GONE);
		} else {
			nodata_layout.setVisibility(View.GONE);
			xlistview_user_brand.setVisibility(View.VISIBLE);
		}
	}
	//设置品牌数据最新
	private void setLastestBrandData(List<JsonMap<String, Object>> data) {
		// Every recent-list response builds a new adapter around the new list.
		brand_Data = data;
		userBrandAdapter = new UserBrandAdapter(this, brand_Data, attentionChangeCallBack);
		xlistview_user_brand.setAdapter(userBrandAdapter);		
	}

	// 设置适配器
	private void setAdatper_singleSortlist(List<JsonMap<String, Object>> data) {
		// 数据不足一页时关闭加载更多
		if (data.size() == 0 || data.size() % pageSize != 0) {
			xlistview_user_brand.setPullLoadEnable(false);
		}

		// Only the first page replaces the list and adapter; later pages append to the existing
		// list and just notify.
		if (page == 0) {
			brand_Data = data;
			userBrandAdapter = new UserBrandAdapter(this, brand_Data, attentionChangeCallBack);
			xlistview_user_brand.setAdapter(userBrandAdapter);
		} else {
			brand_Data.addAll(data);
			userBrandAdapter.notifyDataSetChanged();
		}
		// 页数加1
		page++;
	}

	/**
	 * Set to the adapter position of the most recent follow toggle.
	 */
	private int positionId = 0;// 记录当前操作的position

	/**
	 * Indexes brand_Data by the adapter's position without subtracting the header, unlike item
	 * clicks. It passes the shared callback so the reply is handled in onLoaded.
	 */
	private UserBrandAdapter.ItemAttentionChange attentionChangeCallBack = new UserBrandAdapter.ItemAttentionChange() {

		@Override
		public void onStatusChange(int position, TextView tv_if_attention) {
			positionId = position;
			String vendorId = brand_Data.get(position).getStringNoNull("id");// 品牌id
			getDate_GetFocusOn(callBack, vendorId, UserBrandActivity.this);
		}
	};

}
