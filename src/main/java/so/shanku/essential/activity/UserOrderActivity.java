/*
 * Shows the user's orders as a paged XListView and handles the per-order actions raised by
 * UserOrderAdapter. getData_UserOrder requests one page based on the page counter. List replies
 * and order-action replies both return to callBack, which either fills or extends the list or, for
 * an action, reloads from the first page. After each list reply the callback resets the loading
 * indicator, the empty-state view and the list's refresh and load-more states. Paying for an order
 * takes two screen results in turn: a pay-type choice and then CommitOrderActivity, both fed from
 * the order held in jsonMap.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.adapter.UserOrderAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.LogUtil;
import so.shanku.essential.utils.Utils;

import telromex.util.used.view.view.XListView;

public class UserOrderActivity extends BaseUIActivity implements
		UserOrderAdapter.UserOrderItemCompountClickListener {
	// 我的订单

	@ViewInject(id = R.id.xlistview_order)
	private XListView xlistview_order;

	private UserOrderAdapter userOrderAdapter;
	/**
	 * Null before the first reply and again after a reload clears it; invalidateListData treats
	 * null the same as empty.
	 */
	private List<JsonMap<String, Object>> data_OrderList;
	XListView.IXListViewListener xListLoadMore = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// 请求网络获取数据 下拉刷新
			getData_UserOrder(true);

		}

		@Override
		public void onLoadMore() {
			// 请求网络获取数据 上拉加载更多
			getData_UserOrder(false);

		}
	};
	/**
	 * pageSize is sent with each request and is also used to detect the last page. page counts the
	 * pages already shown, so each request asks for page + 1.
	 */
	private int pageSize = 10;
	private int page = 0;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserOrderActivity.this, entity.getInfo())) {
					// 33 is the list request from getData_UserOrder (36 in the search screen). 35, 42 and 44 come from order
					// actions passed this same callback, and each one reloads the list from the
					// first page and returns: the reload's own reply ends its loading and shows the list.
					if (entity.what == GetDataConfing.what_GetOrderByCreateTime || entity.what == GetDataConfing.what_SelectOrdersBySearch) {
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						setAdatper_singleSortlist(data);
                    } else if (entity.what == GetDataConfing.What_GetHistoryUserOrderByPageNum) {
                        List<JsonMap<String, Object>> data = JsonParseHelper
                                .getJsonMap_List_JsonMap(entity.getInfo(),
                                        "Info");
                        setAdatperDataByPageNum(data);
					} else if (entity.what == GetDataConfing.what_UpdateOrdersbyOrderNum) {
						toast.showToast(R.string.shopping_order_option_success);
						getHistoryOders();
						return;
					} else if (entity.what == GetDataConfing.What_ReturnGoodsByOrderNum) {
						getHistoryOders();
						toast.showToast(R.string.shopping_order_option_success);
						return;
					} else if (entity.what == GetDataConfing.What_ConfirmOrdersByOrderNum) {
						getHistoryOders();
						toast.showToast(R.string.shopping_order_option_success);
						return;
					}
				}
			} else {
				ShowGetDataError.showNetError(UserOrderActivity.this);
			}
			// This runs after every other reply, so the empty-state view and the XListView header
			// and footer always reset, even on error.
			loadingToast.dismiss();
			invalidateListData();
			xlistview_order.stopLoadMore();
			xlistview_order.stopRefresh();
		};
	};
	int firstItemPosition = 0;
	// 判断是否需要刷新数据
	private boolean isNeedRefreshData = false;

	@ViewInject(id = R.id.nodata_layout)
	private LinearLayout nodata_layout;
	/**
	 * 搜索布局
	 */
	@ViewInject(id = R.id.linearlayout_search)
	private LinearLayout linearlayout_search;
	/**
	 * 搜索输入框
	 */
	@ViewInject(id = R.id.search_ed)
	private EditText search_ed;
	/**
	 * 搜索取消按钮
	 */
	@ViewInject(id = R.id.tv_search_cancel, click = "search_cancel_click")
	private TextView tv_search_cancel;
	/**
	 * Holds the order that was clicked last. startPay reads OrderNum and RealTotal from it, so it
	 * must still be that order when the pay-type screen returns.
	 */
	JsonMap jsonMap;
	/**
	 * Request codes checked in onActivityResult: 10 for the final payment screen and 20 for the
	 * pay-type choice.
	 */
	int request_pay = 10;
	int request_payType = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order);
		setCenter_title(R.string.user_order);
		// The menu icon opens the separate order search screen through order_search_click.
		setBtn_menu(R.drawable.search, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				order_search_click();
			}
		});
		search_ed.setHint(R.string.search_all_order);
		xlistview_order.setXListViewListener(xListLoadMore);
		// 请求网络获取数据
		getData_UserOrder(true);

	}

	/**
	 * 订单搜索，启动搜索页面
	 */
    public void order_search_click() {
        jumpTo(UserOrderSearchActivity.class);
	}

    /**
	 * 关闭搜索框
	 * 
	 * @param view
	 */
	public void search_cancel_click(View view) {
		// Shows the title bar again and hides the search layout.
		titleLayout.setVisibility(View.VISIBLE);
		linearlayout_search.setVisibility(View.GONE);
	}

	/**
	 * 获取订单列表
	 */
	void getData_UserOrder(boolean chearAllData) {
		loadingToast.show();
		// 请求网络获取数据
		if (chearAllData) {
			// A clearing load sets page back to 0 so the reply rebuilds the adapter. It also
			// switches load-more back on, because an earlier short page may have turned it off.
			data_OrderList = null;
			if (userOrderAdapter != null) {
				userOrderAdapter.notifyDataSetChanged();
			}
			page = 0;
			xlistview_order.setPullRefreshEnable(true);
			xlistview_order.setPullLoadEnable(true);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "orderCreateTime");
		params.put("userName", Utils.getUserAccount(this));
		// For example, after a clear this asks for page 1; after two pages are shown it asks for
		// page 3.
		params.put("currentPage", page + 1);
		params.put("pageSize", pageSize);
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/ShoppingCartWebService.asmx/GetOrderByCreateTime");
		queue.setWhat(GetDataConfing.what_GetOrderByCreateTime);
		queue.setParamsNoJson(params);
		// setSearch runs after the default queue and params are built, so an override can change
		// them just before sending.
		setSearch(queue, params);
		getDataUtil.getData(queue);
	}

	/** 订单搜索（UserOrderSearchActivity）在此把列表请求换成按关键字搜索 */
	void setSearch(GetDataQueue queue, Map<String, Object> params) {
	}

	/**
	 * A reply that is empty or not a multiple of pageSize turns load-more off. With pageSize 10, a
	 * reply of 10 keeps it on, while 7 or 0 turns it off; a last page of exactly 10 keeps it on
	 * until the next request returns 0.
	 */
	private void setAdatper_singleSortlist(
			List<JsonMap<String, Object>> dataList) {
		// 设置数据
		if (dataList.size() == 0 || (dataList.size() % pageSize != 0)) {
			xlistview_order.setPullLoadEnable(false);
		}

		// page 0 means the first page after a clear, so a new adapter is built on the reply list
		// and given the item listener. Later pages are appended to that same list. page then
		// advances, for example from 0 to 1, so the next load-more asks for page 2.
		if (page == 0) {
			data_OrderList = dataList;
			userOrderAdapter = new UserOrderAdapter(this, data_OrderList);
			xlistview_order.setAdapter(userOrderAdapter);
			userOrderAdapter.setUserOrderItemCompountClickListener(this);
		} else {
			data_OrderList.addAll(dataList);
			userOrderAdapter.notifyDataSetChanged();
		}
		page++;
	}

	/**
	 * Shows the reply as the whole list with a new adapter each time and leaves page unchanged,
	 * unlike setAdatper_singleSortlist.
	 */
	private void setAdatperDataByPageNum(
			List<JsonMap<String, Object>> dataList) {
		if (dataList.size() == 0 || (dataList.size() % pageSize != 0)) {
			xlistview_order.setPullLoadEnable(false);
		}
		data_OrderList = dataList;
		userOrderAdapter = new UserOrderAdapter(this, data_OrderList);
		xlistview_order.setAdapter(userOrderAdapter);
		userOrderAdapter.setUserOrderItemCompountClickListener(this);
	}

	private void getHistoryOders() {
		// 网络请求生成数据
		getData_UserOrder(true);
	}

	private void invalidateListData() {
		// 数据集合为空时隐藏列表，显示无数据布局
		if (data_OrderList == null || data_OrderList.size() <1) {
			xlistview_order.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		}
		else {
			xlistview_order.setVisibility(View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is set by most order clicks, so coming back from order detail, payment or an
		// order action reloads the list from page 1.
		if (isNeedRefreshData) {
			getHistoryOders();
		}
	}

	@Override
	public void userOrderItemCompountClick(final int position,
			Constant.UserOrderItemType userOrderItemType) {
		// position indexes the adapter's list, the orders shown, even while a reload has cleared
		// data_OrderList.
		jsonMap = (JsonMap) userOrderAdapter.getItem(position);
		final String orderNum = jsonMap.getStringNoNull("OrderNum");
		// Defaults to reloading on return. The logistics, brand and reject-reason branches clear
		// it, and nothing here clears it after a reload, so it stays set until one of those
		// clicks.
		isNeedRefreshData = true;
		if (userOrderItemType == Constant.UserOrderItemType.SEELogistics) {
			//查看物流
			isNeedRefreshData = false;
			seeLogistics(orderNum);//查看物流
		} else if (userOrderItemType == Constant.UserOrderItemType.SEE_DETAIL) {
			//查看订单
			seeOrderDetail(
					orderNum,
					jsonMap.getStringNoNull("VendorId"));
		} else if (userOrderItemType == Constant.UserOrderItemType.SEE_BRAND) {//进入品牌街
            isNeedRefreshData = false;
            scanBrand_click(jsonMap.getStringNoNull("VendorId"),
                    jsonMap.getStringNoNull("VendorName"));
        }else if (userOrderItemType == Constant.UserOrderItemType.SCAN_REJECT_REASON) {//查看拒绝原因
            isNeedRefreshData = false;
            scanRejectReason(orderNum);
        }
		else if (userOrderItemType == Constant.UserOrderItemType.CANCEL_ORDER) {//取消订单
			getData_Cancel_Order(orderNum, callBack);
		} else if (userOrderItemType == Constant.UserOrderItemType.ORDER_CONFIRM) {//确认收货
			goodsReceiveConfirm(orderNum, callBack);
		} else if (userOrderItemType == Constant.UserOrderItemType.FUND_RETURN) {//退款
			getFundReturn(orderNum,callBack);
		} else if (userOrderItemType == Constant.UserOrderItemType.GOODS_RETURN) {//退货
			getGoodsReturn(orderNum,callBack);
        }
        else if (userOrderItemType == Constant.UserOrderItemType.GOTO_PAY) {//去支付点击事件
            LogUtil.d(TAG, "userOrderItemCompountClick SEE_DETAIL");
            // Asks for a pay type first. The choice comes back through onActivityResult under
            // request_payType and continues into startPay using jsonMap.
            Intent intent = new Intent(UserOrderActivity.this, ShoppingZhifuPeisongWayActivity.class);
            intent.putExtra("msg1", 1);
            startActivityForResult(intent, request_payType);
        } else if (userOrderItemType == Constant.UserOrderItemType.DO_GOODS_RETURN) {
            doGoodsReturn(orderNum,jsonMap.getStringNoNull("VendorId"));
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. A finished final payment (request_pay) does nothing
		// here, so refreshing the list is left to onRestart.
		if (RESULT_OK == resultCode) {
			if (requestCode == request_pay) {
			}// 普通支付成功
			else if (requestCode == request_payType) {
				// The chosen pay type id arrives as the msg2 string extra.
				LogUtil.d(TAG, "onActivityResult:" + request_payType);
				// 获取支付方式返回的数据
				startPay(data.getStringExtra("msg2"));
			}
		}
	}

	/***
	 * 提交订单界面支付
	 */
	public void startPay( final String payTypeId) {
		LogUtil.d(TAG, "startPay");
		toast.showToast(R.string.start_pay);
		JsonMapOrListJsonMap2JsonUtil<String, Object> util = new JsonMapOrListJsonMap2JsonUtil<String, Object>();
		// Builds the payment payload sent to CommitOrderActivity as JSON in msg2: OrderNum and
		// RealTotal (as ActualPayPrice) from the clicked order, a fixed product name, and the
		// chosen pay type id.
		JsonMap<String, Object> orderdata = new JsonMap<String, Object>();
			orderdata.put("OrderNum",
					jsonMap.getStringNoNull("OrderNum"));
			orderdata.put("productName",
					"商品名称");
			orderdata.put("ActualPayPrice",
					jsonMap.getStringNoNull("RealTotal"));
		orderdata.put("selectpayid", payTypeId);
		Intent intent = new Intent(UserOrderActivity.this, CommitOrderActivity.class);
		intent.putExtra("msg1", 2);
		intent.putExtra("msg2", util.map2Json(orderdata));
		startActivityForResult(intent, request_pay);
	}

	private void seeOrderDetail(String orderNum,
			String vendorId) {
        Intent intentOrderDetail = new Intent(UserOrderActivity.this,
                UserOrderDetailActivity.class);
        // The order number goes in msg1 and the vendor id in msg2.
        intentOrderDetail.putExtra("msg1", orderNum);
        intentOrderDetail.putExtra("msg2", vendorId);
        jumpTo(intentOrderDetail, false);

	}
}
