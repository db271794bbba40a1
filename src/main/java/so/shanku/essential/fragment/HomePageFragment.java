/*
 * Shows a paged feed of shop posts in a sticky-header list, with a separate header layout above
 * the rows and count badges over the message and cart icons. onViewCreated injects the views, sets
 * up the wrapped list for load-more only, and then requests the first page. Each reply goes
 * through callBack into setData, which either installs a new adapter on the first page or appends
 * to the shared datas list on later pages. currentPage counts the pages already loaded. Row
 * component clicks come back with a position into datas and open product detail, goods option
 * selection or the brand view. The badges are redrawn on resume and whenever the fragment is shown
 * again.
 */
package so.shanku.essential.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperViewList;

import so.shanku.essential.R;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.activity.SelectGoodsParamsActivity;
import so.shanku.essential.adapter.HomePageAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.BadgeView;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.push_msg_iv)
	private ImageView push_msg_iv;// 消息推送

	@ViewInject(R.id.shoppingCart_iv)
	private ImageView shopping_cart_iv;// 购物车

	/**
	 * Inflated separately in initCompont and added as the list's header row, so it scrolls with
	 * the list rather than being part of the fragment layout.
	 */
	private LinearLayout headerView;

	/**
	 * Each badge is attached to its icon in initCompont. The refresh methods set its text and show
	 * it.
	 */
	private BadgeView push_msg_badge;
	private BadgeView shopping_cart_badge;

	@ViewInject(R.id.stick_head_list)
	private StickyListHeadersListView stick_head_list;// 悬停ListView

	/**
	 * The inner list that stick_head_list wraps. Load-more state, its listener and loadComplete
	 * all live on this list, not on the outer view.
	 */
	private WrapperViewList ptr_list;

	private HomePageAdapter shoppingAdapter;

	/**
	 * On the first page this becomes the very list handed to the adapter, and later pages are
	 * appended into it. Click handlers index it with the position the adapter reports.
	 */
	private List<JsonMap<String, Object>> datas;

	/**
	 * Pages already appended. Requests send currentPage + 1, so a value of 0 asks for page 1, and
	 * setData raises it after every handled reply.
	 */
	private int currentPage = 0;// 刷新页数
	private int pageSize = 10;// 一次刷新加载个数

	@ViewInject(R.id.nodata_layout)
	private LinearLayout nodataLayout;// 空界面

	/**
	 * Copied from the application on each cart badge refresh. onClick reads it to decide whether
	 * to show the empty-cart toast.
	 */
	private int shoppingCartNum = 0;
	private int pushMsgNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is only inflated here. All wiring waits for onViewCreated, where the injected
		// fields can be resolved against this view.
		View view = inflater.inflate(R.layout.home_page_layout, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initCompont(view);
		initStickHeaderList();
		setListener();
		// A new view has a new list with no adapter yet, so loading starts again from the first page.
		currentPage = 0;
		getServerDatas();
	}

	private void initStickHeaderList() {// 初始化ListView
		// The header is added here, before any adapter exists, because setData installs the
		// adapter only after the first reply arrives.
		stick_head_list.addHeaderView(headerView);
		stick_head_list.setDrawingListUnderStickyHeader(true);
		stick_head_list.setAreHeadersSticky(true);
		stick_head_list.setHeadBackGroundDrable(getResources().getDrawable(R.color.white));
		stick_head_list.setOnHeaderClickListener(onHeaderClickListener);
		// Pull-to-refresh is disabled on the inner list, so only its load-more gesture fires the
		// listener.
		ptr_list = (WrapperViewList) stick_head_list.getWrappedList();
		ptr_list.setPullLoadEnable(true);
		ptr_list.setPullRefreshEnable(false);
		ptr_list.setXListViewListener(list_loadMoreListener);
	}

	private StickyListHeadersListView.OnHeaderClickListener onHeaderClickListener = new StickyListHeadersListView.OnHeaderClickListener() {

		@Override
		public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky) {

		}
	};

	/**
	 * Routes each component click by its type to a handler that receives the row position. The
	 * FREE_SEND branch does nothing.
	 */
	private HomePageAdapter.ItemCompountClickListener itemCompountClickListener = new HomePageAdapter.ItemCompountClickListener() {

		/**
		 * @param 控件点击监听
		 */
		@Override
		public void itemCompountClick(int itemPosition, Constant.HomeItemCompontType type) {
			if (type == Constant.HomeItemCompontType.SHOPPINGMAIL_LOGO) {
				brandLogo_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.GOODS_IMAGE) {// 商品图片
				goodsImage_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.COLLECT) {// 收藏
				goodsCollect_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.ADD2CART) {// 添加购购物车
				add2Cart_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.SCAN_DETAIL) {// 查看详情
				scanDetail_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.SHARE) {// 分享
				shareBt_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.FREE_SEND) {// 免费配送按钮

			}
		}
	};

	/**
	 * 
	 * @param 分享点击
	 *            itemPosition
	 */
	private void shareBt_click(int itemPosition) {

	}

	/**
	 * 
	 * @param 扫描清单点击
	 *            itemPosition
	 */
	private void scanDetail_click(int itemPosition) {
		// Only the ProductId is passed on to the detail screen, under the key goods_id.
		JsonMap<String, Object> jsonMap = datas.get(itemPosition);
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", jsonMap.getStringNoNull("ProductId"));// 传id给详情界面
		activity.jumpTo(ProductDetailActivity.class, bundle, false);
	}

	/**
	 * @param 添加到购物车
	 * @param itemPosition
	 */
	private void add2Cart_click(int itemPosition) {
		// Reads the product id, its display name and the raw SizeList JSON string from the tapped
		// row, and forwards them unparsed to the option selection screen.
		JsonMap<String, Object> goodsDatas = datas.get(itemPosition);
		String goodsName = goodsDatas.getStringNoNull("SalesName");
		String json_str = goodsDatas.getString("SizeList");
		Intent intent = new Intent(activity, SelectGoodsParamsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goodsDatas.getStringNoNull("ProductId"));
		bundle.putString("color_json_str", json_str);
		bundle.putString("goods_name", goodsName);
		intent.putExtra("bundle_extra", bundle);
		// The request goes through the host activity, so the SELECT_COLOR_SIZE result arrives in
		// that activity's onActivityResult, not in this fragment.
		activity.startActivityForResult(intent, Constant.SELECT_COLOR_SIZE);// 采取Activity回传数据
	}

	/**
	 * @param 收藏按钮点击
	 * @param itemPosition
	 */
	private void goodsCollect_click(int itemPosition) {

	}

	/**
	 * 
	 * @param 商品图片点击
	 *            itemPosition
	 */
	private void goodsImage_click(int itemPosition) {

	}

	/**
	 * @param 品牌图标点击
	 * @param itemPosition
	 */
	private void brandLogo_click(int itemPosition) {

		// The vendor id comes from the row's "id" field, not a ProductId-style key. Navigation
		// itself is left to the host activity.
		String vendorId = datas.get(itemPosition).getStringNoNull("id");
		String vendorName = datas.get(itemPosition).getStringNoNull("ShopName");
		activity.scanBrand_click(vendorId, vendorName);
	}

	/**
	 * onRefresh resets currentPage so the reply replaces the adapter. onLoadMore leaves it
	 * unchanged, so the next page is requested and appended.
	 */
	WrapperViewList.IXListViewListener list_loadMoreListener = new WrapperViewList.IXListViewListener() {

		@Override
		public void onRefresh() {
			currentPage = 0;
			getServerDatas();
		}

		@Override
		public void onLoadMore() {
			getServerDatas();
		}
	};

	// *-----------------------------------------------------------网络访问Start-------------------------------------------------------------*//

	// 获取服务器数据。
	private void getServerDatas() {
		// The loading toast is dismissed at the end of onLoaded on every branch.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		// The user name is sent only when a login exists. Anonymous requests omit the key
		// entirely.
		if (Utils.isHasLogin(activity)) {// 已登录时传递用户名
			params.put("UserName", Utils.getUserAccount(activity));
		}
		// Example: after two pages are loaded, currentPage is 2 and this asks for page 3.
		params.put("currentPage", currentPage + 1);
		params.put("pageSize", pageSize);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/SelectVendorPostList");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		// The what tag lets onLoaded pick out replies to this request.
		queue.setWhat(GetDataConfing.What_SelectVendorPostList);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// There are three outcomes: a good code appends the rows, a bad code only stops
			// loading, and a network failure stops loading and shows the network error. Each path
			// ends the load-more indicator for this request.
			if (entity.isOk()) {
				if (ShowGetDataError.isCodeSuccess(activity, entity.getInfo())) {
					if (entity.what == GetDataConfing.What_SelectVendorPostList) {
						stopload();
						List<JsonMap<String, Object>> data_server = JsonParseHelper.getJsonMap_List_JsonMap(
								entity.getInfo(), "Info");
						setData(data_server);
						validateData(true);
					}
				} else {
					if (entity.what == GetDataConfing.What_SelectVendorPostList) {
						stopload();
						validateData(true);
					}
				}
			} else {
				if (entity.what == GetDataConfing.What_SelectVendorPostList) {
					stopload();
					validateData(false);
				}
				ShowGetDataError.showNetError(activity);
			}
			loadingToast.dismiss();
		}
	};

	// *-----------------------------------------------------------网络访问End-------------------------------------------------------------*//

	/**
	 * 停止加载
	 */
	private void stopload() {
		ptr_list.loadComplete();
	}

	private void setRefreshStatus(boolean isCanPull) {
		ptr_list.setPullLoadEnable(isCanPull);
	}

	/**
	 * Switches to the empty layout only when datas is null or empty. When rows exist it changes
	 * nothing.
	 */
	private void validateData(boolean b) {// 验证显示数据
		if (datas == null || datas.size() == 0) {
			stick_head_list.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setData(List<JsonMap<String, Object>> data_server) {
		// A short page ends paging. For example, 10 rows keep load-more on, while 7 rows (7 % 10 =
		// 7) or 0 rows turn it off and show the load-over toast. A run of exactly full pages ends
		// only when a following request returns a short page.
		if (data_server.size() == 0 || data_server.size() % pageSize != 0) {
			setRefreshStatus(false);
			toast.showToast(R.string.load_over);
		}
		// First page: datas becomes the server list itself and a new adapter is built on it, with
		// the click listener attached after setAdapter. Later pages are appended into that same
		// list, and notifyDataSetChanged redraws the rows.
		if (currentPage == 0) {// 分页
			datas = data_server;
			shoppingAdapter = new HomePageAdapter(activity);
			shoppingAdapter.setDatas(data_server);
			stick_head_list.setAdapter(shoppingAdapter);
			shoppingAdapter.setItemCompountClickListener(itemCompountClickListener);
		} else {
			datas.addAll(data_server);
			shoppingAdapter.notifyDataSetChanged();
		}
		// Incremented for every handled reply, including an empty one.
		currentPage++;
	}

	private void setListener() {
		push_msg_iv.setOnClickListener(this);
		shopping_cart_iv.setOnClickListener(this);
	}

	private void initCompont(View regView) {
		ViewUtils.inject(this, regView);
		// The header is inflated without a parent and injected on its own, because the first
		// inject call only searches the fragment's view tree.
		headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.home_page_header_layout, null);
		ViewUtils.inject(this, headerView);

		push_msg_badge = new BadgeView(getActivity(), push_msg_iv);
		push_msg_badge.setTextSize(10);
		shopping_cart_badge = new BadgeView(getActivity(), shopping_cart_iv);
		shopping_cart_badge.setTextSize(10);
	}

	// 如果是切换回来的时候 刷新这个Fragment的购物车显示
	@Override
	public void onResume() {
		super.onResume();
		// Showing or hiding the fragment does not call onResume, so onHiddenChanged repeats these
		// refreshes.
		refreshPushMsgNum();
		refreshShoppingCartNum();
	}

	private void refreshPushMsgNum() {
		// Counts above 99 show "...". For example, 100 shows "..." and 99 shows "99".
		if (pushMsgNum > 99) {
			push_msg_badge.setText("...");
		} else {
			push_msg_badge.setText(pushMsgNum + "");
		}
		push_msg_badge.show();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {// 不隐藏
			refreshShoppingCartNum();
			refreshPushMsgNum();
		}
	}

	private void refreshShoppingCartNum() {
		// The count is read from the application-wide value each time rather than kept here, so
		// changes made on other screens appear once this runs.
		shoppingCartNum = MyApplication.getInstance().getShopcart_num();
		if (shoppingCartNum > 99) {// 超过99 显示...
			shopping_cart_badge.setText("...");
		} else {
			shopping_cart_badge.setText(shoppingCartNum + "");
		}
		shopping_cart_badge.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.push_msg_iv:// 消息

			break;

		case R.id.shoppingCart_iv:// 购物车
			// Only an empty cart gives feedback here. A nonzero count does nothing.
			if (shoppingCartNum == 0) {// 购物车为空提示
				toast.showToast(R.string.shoppingCart_null);
			}
			break;

		default:
			break;
		}
	}

}
