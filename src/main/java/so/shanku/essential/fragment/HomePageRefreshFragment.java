/*
 * Shows a pull-to-refresh list of vendor posts, each built around a first product, and lets the
 * user follow a vendor, collect, share, view pictures or add a product to the cart from a row.
 * Vendor pages come from a paged service through listCallBack, which hands them to setData; that
 * method either replaces the list and builds a fresh adapter or appends, and advances currentPage.
 * Cart and push-message counts go through countCallBack into application-wide storage, and the
 * header badges are redrawn from there. Follow and collect replies arrive in a per-row callback
 * that edits the row's JSON in datas and patches the visible row view in place. The views must be
 * injected in initCompont before listeners, requests or badges are used, and the broadcast
 * receiver registered in onViewCreated is released in onDestroyView.
 */
package so.shanku.essential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.DetailReturnGoodsActivity;
import so.shanku.essential.activity.HistoryPushActivity;
import so.shanku.essential.activity.SelectGoodsParamsActivity;
import so.shanku.essential.activity.ShopCartActivity;
import so.shanku.essential.activity.ShowBigImageActivity;
import so.shanku.essential.adapter.HomePageRefreshAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.MyJsonMapOrList2JsonStrUtils;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.BadgeView;

import telromex.util.used.view.view.XListView;

public class HomePageRefreshFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Number of pages already merged into datas; requests ask for currentPage + 1, so 0 means the
	 * next reply replaces the list rather than appending.
	 */
	private int currentPage = 0;
	private int pageSize = 9;
	/**
	 * Row data shared by the adapter and every click handler, which index it by the adapter
	 * position; it stays null until the first successful page arrives.
	 */
	private List<JsonMap<String, Object>> datas;

	private HomePageRefreshAdapter homePageRefreshAdapter;
	@ViewInject(R.id.push_msg_iv)
	private ImageView push_msg_iv;
	@ViewInject(R.id.shoppingCart_iv)
	private ImageView shopping_cart_iv;
	/**
	 * Cached copy of the application-wide cart count, read by onClick to decide whether the cart
	 * screen may open.
	 */
	private int shoppingCartNum = 0;
	private int pushMsgNum = 0;
	private BadgeView shopping_cart_badge;
	private BadgeView push_msg_badge;
	private ImageView logo_iv;

	private BadgeView testBadeView;

	@ViewInject(R.id.home_title_layout)
	private LinearLayout headerView;
	@ViewInject(R.id.ptr_list)
	private XListView ptr_list;

	@ViewInject(R.id.nodata_layout)
	private LinearLayout nodataLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.homepage_refresh_layout, container,
				false);
	}

	@Override
	public void onDestroyView() {
		try {
			// Unregistering a receiver that was never registered throws, so the catch covers the
			// case where registration in onViewCreated failed.
			activity.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Injection must come first: setListener, the badges and every callback dereference the
		// injected views.
		initCompont(view);
		setListener();
		getServerDatas();
		getShopCartNum();
		getGetPushMessageCount();
		try {
			// Pairs with the unregister in onDestroyView, so the receiver lives exactly as long as
			// this view.
			activity.registerReceiver(broadcastReceiver, new IntentFilter(
					"shopCartNumChange"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	// 获取推送消息条数
	private void getGetPushMessageCount() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("UserInfoId", Utils.getUserId(activity));

		GetDataQueue queue = new GetDataQueue();
		// Shares countCallBack with the cart request; the two replies are told apart by the what
		// code, not by the callback.
		queue.setCallBack(countCallBack);
		queue.setActionName("/UserWebService.asmx/GetPushMessageCount");
		queue.setWhat(GetDataConfing.What_GetPushMessageCount);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	// 返回购物车数量
	private void getShopCartNum() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("UserAccount", Utils.getUserAccount(activity));

		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(countCallBack);
		queue.setActionName("/ShoppingCartWebService.asmx/GetShoppingCartCount");
		queue.setWhat(GetDataConfing.What_GetShoppingCartCount);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private void initCompont(View regView) {
		ViewUtils.inject(this, regView);

		View view = new View(activity);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		params.height = getResources().getDimensionPixelSize(
				R.dimen.titlebar_height);
		view.setLayoutParams(params);

		// Only pull-down refresh starts enabled; load-more is switched on later by setData when a
		// reply looks like a full page.
		ptr_list.setPullRefreshEnable(true);
		ptr_list.setPullLoadEnable(false);

		// Badges are attached to the injected header icons and get their text from
		// refreshPushMsgNum and refreshShoppingCartNum.
		push_msg_badge = new BadgeView(getActivity(), push_msg_iv);
		push_msg_badge.setTextSize(10);

		shopping_cart_badge = new BadgeView(getActivity(), shopping_cart_iv);
		shopping_cart_badge.setTextSize(10);

	}

	/** 加关注 */
	private void add2Attention(int itemPosition) {
		// The vendor id is the row-level id, not a product id.
		String vendorId = datas.get(itemPosition).getStringNoNull("id");// 商家id
		MyGetServicesDataCallBack myGetServicesDataCallBack = new MyGetServicesDataCallBack();
		// The position travels with the callback so the reply can update the same row in datas and
		// on screen.
		myGetServicesDataCallBack.setItemPosition(itemPosition);
		activity.getDate_GetFocusOn(myGetServicesDataCallBack, vendorId,
				activity);
	}

	/** 分享按钮点击 */
	private void shareBt_click(int itemPosition) {
		// Sharing always uses the first product of the row and its first picture; a row with an
		// empty ProductList or picture list throws here.
		JsonMap<String, Object> jsonMap_temp = datas.get(itemPosition)
				.getList_JsonMap("ProductList").get(0);
		String shareLogo = jsonMap_temp.getList_JsonMap("ProductPicList")
				.get(0).getStringNoNull("Path");
		String shareTitle = jsonMap_temp.getStringNoNull("SalesName");
		String shareContent = jsonMap_temp.getStringNoNull("describe");
		// Only a relative path is built here; showShareCompont receives it as is.
		String shareUrl = "Product/Index?productId="
				+ jsonMap_temp.getStringNoNull("ProductId");

		MyApplication.getInstance().showShareCompont(activity, shareLogo,
				shareUrl, shareTitle, shareContent);
	}

	/** 加入购物车 */
	private void add2Cart_click(int itemPosition) {
		JsonMap<String, Object> productInfo_jsonMap = datas.get(itemPosition)
				.getList_JsonMap("ProductList").get(0);

		// Stock below 1 stops both paths, so neither the direct add nor the spec picker opens for
		// a sold-out product.
		if (productInfo_jsonMap.getInt("Stock") < 1) {
			toast.showToast(R.string.product_sales_over);
		} else {
			String goodsId = productInfo_jsonMap.getStringNoNull("ProductId");
			String goodsName = productInfo_jsonMap.getStringNoNull("SalesName");
			String goodsPrice = productInfo_jsonMap.getStringNoNull("Price");

			// Products without specs go straight to the server; products with specs hand their raw
			// SpecLst JSON to the picker screen, which receives IsSelectStock as msg1.
			if (productInfo_jsonMap.getList_JsonMap("SpecLst").isEmpty()) {
				add2Cart(goodsId, goodsName);
			} else {
				String json_str = productInfo_jsonMap.getString("SpecLst");

				Intent intent = new Intent(activity,
						SelectGoodsParamsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("msg1",
						productInfo_jsonMap.getInt("IsSelectStock"));
				bundle.putString("color_json_str", json_str);
				bundle.putString("goods_id", goodsId);
				bundle.putString("goods_name", goodsName);
				bundle.putString("goods_price", goodsPrice);

				intent.putExtra("bundle_extra", bundle);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);

			}
		}
	}

	// 加入购物车
	private void add2Cart(String goodsId, String goodsName) {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "addShopping");
		params.put("UserAccount", Utils.getUserAccount(activity));
		params.put("proId", goodsId);
		params.put("proName", goodsName);
		// The spec string is empty because this path is only taken when SpecLst is empty, and the
		// quantity is fixed at one.
		params.put("speStr", "");
		params.put("Amount", 1);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/AddShoppingCart");
		queue.setParamsNoJson(params);
		queue.setCallBack(listCallBack);
		queue.setWhat(GetDataConfing.What_AddShoppingCart);// 加入购物车

		getDataUtil.getData(queue);
	}

	/** 商品收藏点击 */
	private void goodsCollect_click(int itemPosition) {
		String goodsId = datas.get(itemPosition).getList_JsonMap("ProductList")
				.get(0).getStringNoNull("ProductId");
		activity.changeGoodsCollect(goodsId,
				new MyGetServicesDataCallBack(itemPosition));
	}

	/** 商品大图查看 */
	private void goodsImage_click(int itemPosition, int picPosition) {
		// The whole picture list is passed as a JSON string together with the tapped index, so the
		// big-image screen can page through all pictures starting at that one.
		String pic_jsonStr = datas.get(itemPosition)
				.getList_JsonMap("ProductList").get(0)
				.getStringNoNull("ProductPicList");
		Bundle bundle = new Bundle();
		bundle.putString("image_json_str", pic_jsonStr);
		bundle.putInt("image_position", picPosition);
		activity.jumpTo(ShowBigImageActivity.class, bundle, false);
	}

	/** 品牌logo被点击 */
	private void brandLogo_click(int itemPosition) {
		String vendorId = datas.get(itemPosition).getStringNoNull("id");
		String vendorName = datas.get(itemPosition).getStringNoNull("ShopName");
		activity.scanBrand_click(vendorId, vendorName);
	}

	private void getServerDatas() {
		// Dismissed at the end of listCallBack on every outcome.
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("UserInfoId", Utils.getUserId(activity));
		// The server page is 1-based: with currentPage 0 the first request asks for page 1, after
		// one merge it asks for page 2.
		params.put("currentPage", currentPage + 1);
		params.put("pageSize", pageSize);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/SelectVendorPostList");
		queue.setParamsNoJson(params);
		queue.setCallBack(listCallBack);
		queue.setWhat(GetDataConfing.What_SelectVendorPostList);
		getDataUtil.getData(queue);
	}

	/**
	 * One instance per click, holding the list position of the row that triggered a follow or
	 * collect request; the no-argument form relies on setItemPosition before use.
	 */
	private class MyGetServicesDataCallBack implements GetServicesDataUtil.IGetServicesDataCallBack {

		private int itemPosition;

		public MyGetServicesDataCallBack() {
			super();
		}

		public MyGetServicesDataCallBack(int itemPosition) {
			super();
			this.itemPosition = itemPosition;
		}

		public int getItemPosition() {
			return itemPosition;
		}

		public void setItemPosition(int itemPosition) {
			this.itemPosition = itemPosition;
		}

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isCodeSuccess(activity, entity.getInfo())) {
					// The reply's first Info entry carries the new follow state and vendor id; the
					// activity is told first, then the visible row is patched, and any parse or
					// view error is printed and ignored.
					if (entity.what == GetDataConfing.WHAT_GET_FOCUS_ON) {// 添加或者取消关注
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						try {
							boolean isFocus = data.get(0).getBoolean("IsFocus",
									false);
							String vendorId = data.get(0).getStringNoNull(
									"VendorId");

							activity.updateAttentionStatues(vendorId, isFocus);
							updateAttentionStatueByCompount(ptr_list,
									itemPosition, isFocus);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (entity.what == GetDataConfing.What_productAddUserAttention) {// 操作商品收藏
						JsonMap<String, Object> jsonMap = JsonParseHelper
								.getJsonMap(entity.getInfo());
						try {
							String msg = jsonMap.getString("Msg");
							// The reply is matched against two string resources: the first means
							// now collected, the second means no longer collected; any other
							// message changes nothing.
							if (msg.equals(getString(R.string.programe_like_s))) {
								// The data edit must precede the view patch, because
								// updateCollectionStatuesByCompount reads FocusOnNum back from
								// datas to show the new count.
								updateCollectionStatues(itemPosition, true);
								// Marks the row for the adapter's animation and redraws all rows;
								// the uncollect branch skips this and only patches the single
								// view.
								homePageRefreshAdapter
										.setAnimPosition(itemPosition);
								homePageRefreshAdapter.notifyDataSetChanged();

								updateCollectionStatuesByCompount(ptr_list,
										itemPosition, true);
							} else if (msg.equals(getString(R.string.programe_like_n))) {
								updateCollectionStatues(itemPosition, false);

								updateCollectionStatuesByCompount(ptr_list,
										itemPosition, false);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(activity);
			}
			// Runs for every reply, including failed ones, so a loading dialog shown elsewhere
			// does not stay up.
			loadingToast.dismiss();
		}
	}

	/** 只刷新指定项的视图，不刷新全部 */
	private void updateCollectionStatuesByCompount(XListView ptr_list,
			int itemPosition, boolean isCollected) {
		// Only the row's current view is touched; when no view is returned the change still lives
		// in datas and appears on the next bind.
		View child_itemView = ptr_list
				.getChildViewAtPosition(itemPosition);
		if (child_itemView != null) {
			RelativeLayout listItem = (RelativeLayout) child_itemView;
			TextView collection_tv = null;
			try {
				// Walks the row layout by fixed child indices 0, 4, 2, 0 to reach the collect
				// counter; any cast failure leaves collection_tv null and the row unchanged.
				collection_tv = (TextView) ((LinearLayout) ((LinearLayout) (((LinearLayout) listItem
						.getChildAt(0)).getChildAt(4))).getChildAt(2))
						.getChildAt(0);// 收藏
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (collection_tv != null) {
				ArrayList<JsonMap<String, Object>> jsonMaps = (ArrayList<JsonMap<String, Object>>) datas
						.get(itemPosition).getList_JsonMap("ProductList");

				JsonMap<String, Object> productInfo_jsonMap = jsonMaps.get(0);

				collection_tv.setSelected(isCollected);
				collection_tv.setText(productInfo_jsonMap
						.getStringNoNull("FocusOnNum"));
			}
		}
	}

	/** 只刷新指定项的视图，不刷新全部 */
	private void updateAttentionStatueByCompount(XListView ptr_list,
			int itemPosition, boolean isSelected) {
		View child_itemView = ptr_list
				.getChildViewAtPosition(itemPosition);
		if (child_itemView != null) {
			LinearLayout listItem = (LinearLayout) child_itemView;
			// Reaches the follow button as child 3 of the row's first child; a cast failure here
			// propagates to the try block in onLoaded.
			TextView item = (TextView) ((LinearLayout) listItem.getChildAt(0))
					.getChildAt(3);
			if (item != null) {
				item.setSelected(isSelected);
				if (isSelected)
					item.setText(R.string.attentioned);
				else
					item.setText(R.string.attention);
			}
		}
	}

	/** 修改收藏状态 */
	private void updateAttentionStatue(int itemPosition, boolean isFocus) {
		JsonMap<String, Object> jsonMap_temp = datas.get(itemPosition);

		datas.remove(jsonMap_temp);
		ArrayList<JsonMap<String, Object>> jsonMaps = (ArrayList<JsonMap<String, Object>>) jsonMap_temp
				.getList_JsonMap("ProductList");

		JsonMap<String, Object> productInfo_jsonMap = jsonMaps.get(0);
		jsonMaps.remove(0);

		int collectionNum = Integer.parseInt(productInfo_jsonMap
				.getStringNoNull("FocusOnNum"));
		if (isFocus) {
			collectionNum++;
		} else {
			collectionNum--;
		}

		productInfo_jsonMap.put("FocusOnNum", collectionNum);
		productInfo_jsonMap.put("isCollection", isFocus);// 是否收藏

		jsonMaps.add(0, productInfo_jsonMap);

		jsonMap_temp.put("ProductList", new MyJsonMapOrList2JsonStrUtils<String, Object>()
				.listJsonMap2Json(jsonMaps));

		datas.add(itemPosition, jsonMap_temp);

		homePageRefreshAdapter.setDatas(datas);
	}

	/** 修改收藏状态 */
	private void updateCollectionStatues(int itemPosition, boolean isCollected) {
		// Removes the row and its first product, edits the product, then reinserts both at their
		// old indices so the list order is kept.
		JsonMap<String, Object> jsonMap_temp = datas.get(itemPosition);

		datas.remove(jsonMap_temp);
		ArrayList<JsonMap<String, Object>> jsonMaps = (ArrayList<JsonMap<String, Object>>) jsonMap_temp
				.getList_JsonMap("ProductList");

		JsonMap<String, Object> productInfo_jsonMap = jsonMaps.get(0);
		jsonMaps.remove(0);

		// Example: FocusOnNum "12" with isCollected true becomes 13, with false 11; a non-numeric
		// count throws and the caller's catch swallows it.
		int collectionNum = Integer.parseInt(productInfo_jsonMap
				.getStringNoNull("FocusOnNum"));
		if (isCollected) {
			collectionNum++;
		} else {
			collectionNum--;
		}

		productInfo_jsonMap.put("FocusOnNum", collectionNum);
		productInfo_jsonMap.put("isCollection", isCollected);// 是否收藏

		jsonMaps.add(0, productInfo_jsonMap);

		// The edited product list is written back under ProductList as the JSON form produced by
		// listJsonMap2Json.
		jsonMap_temp.put("ProductList", new MyJsonMapOrList2JsonStrUtils<String, Object>()
				.listJsonMap2Json(jsonMaps));

		datas.add(itemPosition, jsonMap_temp);

		// Hands the edited list to the adapter without a redraw; the caller decides whether to
		// notify.
		homePageRefreshAdapter.setDatas(datas);

	}

	private GetServicesDataUtil.IGetServicesDataCallBack listCallBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isCodeSuccess(activity, entity.getInfo())) {
					// A successful page ends the loading spinner, merges the rows, and shows the
					// empty layout if nothing has been loaded.
					if (entity.what == GetDataConfing.What_SelectVendorPostList) {// 首页商品列表
						stopload();
						List<JsonMap<String, Object>> data_server = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						setData(data_server);
						validateData(true);
					} else if (entity.what == GetDataConfing.What_AddShoppingCart) {// 加入购物车
						String msg = JsonParseHelper.getJsonMap(entity.getInfo())
								.getString("Msg");
						toast.showToast(msg);
						// The application-wide cart count is bumped locally instead of being
						// fetched again, then the badge is redrawn from it.
						MyApplication.getInstance().addShopCartNum();
						refreshShoppingCartNum();
					}
				} else {
					// A page reply whose code is not successful still stops the spinner and falls
					// back to the empty layout if the list is empty, without showing an error.
					if (entity.what == GetDataConfing.What_SelectVendorPostList) {// 不提示错误信息，停止加载
						stopload();
						validateData(true);
					}
				}
			} else {
				if (entity.what == GetDataConfing.What_SelectVendorPostList) {
					stopload();
					validateData(false);
				}
				// The network error is shown for every failed request, while only the page request
				// also resets the list state.
				ShowGetDataError.showNetError(activity);
			}
			loadingToast.dismiss();
		}
	};

	/**
	 * Bound to the empty layout; it shows the list again and repeats the three startup requests.
	 */
	View.OnClickListener tryAgain = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ptr_list.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			getServerDatas();
			getShopCartNum();
			getGetPushMessageCount();
		}
	};

	private GetServicesDataUtil.IGetServicesDataCallBack countCallBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// Replies that fail the network or code check are dropped silently, keeping the
			// previous badge values.
			if (entity.isOk()
					&& ShowGetDataError.isCodeSuccess(activity,
							entity.getInfo())) {
				if (entity.what == GetDataConfing.What_GetShoppingCartCount) {
					// Both counts come from the Count field of the first Info entry; an empty Info
					// array throws here.
					int num = JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(), "Info")
							.get(0).getInt("Count");
					// The count is stored in the application object so other screens and
					// refreshShoppingCartNum read the same value.
					MyApplication.getInstance().setShopcart_num(num);
					refreshShoppingCartNum();
				} else if (entity.what == GetDataConfing.What_GetPushMessageCount) {
					int num = JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(), "Info")
							.get(0).getInt("Count");
					MyApplication.getInstance().setPushMsgCount(num);
					refreshPushMsgNum();
				}
			}
			loadingToast.dismiss();
		}
	};

	private void stopload() {
		ptr_list.loadComplete();
	}

	private void setRefreshStatus(boolean isCanPull) {
		ptr_list.setPullLoadEnable(isCanPull);
	}

	/**
	 * 验证数据，如果数据为空，则显示没有合适的数据显示
	 */
	private void validateData(boolean isSuccess) {
		// Only an empty or never-loaded list switches to the no-data layout; a non-empty list is
		// left visible even after a failed load-more.
		if (datas == null || datas.size() == 0) {
			ptr_list.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.VISIBLE);
			nodataLayout.setOnClickListener(tryAgain);
		}
	}

	private void setData(List<JsonMap<String, Object>> data_server) {
		// Load-more is enabled only when the reply size is a nonzero multiple of pageSize + 1:
		// with pageSize 9, a reply of 10 enables it, while 9 or 0 disables it.
		if (data_server.size() != 0
				&& (data_server.size() % (pageSize + 1)) == 0) {
			setRefreshStatus(true);
		} else {
			setRefreshStatus(false);
		}

		// A first page or a pull-down refresh replaces datas and builds a new adapter, so both
		// listeners must be attached again to that adapter.
		if (currentPage == 0) {

			datas = data_server;
			homePageRefreshAdapter = new HomePageRefreshAdapter(activity);
			homePageRefreshAdapter.setDatas(data_server);

			ptr_list.setAdapter(homePageRefreshAdapter);
			homePageRefreshAdapter
					.setItemCompountClickListener(itemCompountClickListener);
			homePageRefreshAdapter
					.setGoodsPicItemClickListener(goodsPicItemClickListener);
		} else {
			// Later pages append to the existing list and only notify the adapter.
			datas.addAll(data_server);
			homePageRefreshAdapter.notifyDataSetChanged();
		}
		// Advanced on both paths, so the next request asks for the following page.
		currentPage++;
	}

	private HomePageRefreshAdapter.ItemCompountClickListener itemCompountClickListener = new HomePageRefreshAdapter.ItemCompountClickListener() {

		@Override
		public void itemCompountClick(int itemPosition, Constant.HomeItemCompontType type) {
			if (type == Constant.HomeItemCompontType.SHOPPINGMAIL_LOGO) {// 品牌logo点击
				brandLogo_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.ATTENTION) {
				add2Attention(itemPosition);
			} else if (type == Constant.HomeItemCompontType.COLLECT) {// 收藏
				goodsCollect_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.ADD2CART) {// 加入购物车
				add2Cart_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.SCAN_DETAIL) {// 查看所有商品
				// Opens the detail screen with the first product's id as msg1 and the shop name as
				// msg2.
				JsonMap<String, Object> jsonMap_temp = datas.get(itemPosition);
				String goodsId = jsonMap_temp.getList_JsonMap("ProductList")
						.get(0).getStringNoNull("ProductId");
				Intent intent = new Intent(activity,
						DetailReturnGoodsActivity.class);
				intent.putExtra("msg1", goodsId);
				intent.putExtra("msg2",
						jsonMap_temp.getStringNoNull("ShopName"));
				activity.jumpTo(intent, false);
			} else if (type == Constant.HomeItemCompontType.SHARE) {// 分享
				shareBt_click(itemPosition);
			} else if (type == Constant.HomeItemCompontType.FREE_SEND) {

			}
		}
	};

	private HomePageRefreshAdapter.GoodsPicItemClickListener goodsPicItemClickListener = new HomePageRefreshAdapter.GoodsPicItemClickListener() {

		@Override
		public void goodsPicItemClick(int itemPosition,
				Constant.HomeItemCompontType type, int picPosition) {
			if (type == Constant.HomeItemCompontType.GOODS_IMAGE) {
				goodsImage_click(itemPosition, picPosition);
			} else if (type == Constant.HomeItemCompontType.RECOMMANDOODS) {
				// For recommended goods the picture position indexes ProductList, selecting which
				// product of the row was tapped.
				String goodsId = datas.get(itemPosition)
						.getList_JsonMap("ProductList").get(picPosition)
						.getStringNoNull("ProductId");
				activity.scanDetail_click(goodsId);
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs whenever the fragment becomes visible again, so counts and rows reflect changes
		// made on other screens.
		refreshDatas();
	};

	/** 刷新数据 */
	private void refreshDatas() {
		try {

			// Cached counts are shown at once from the application object; the requests below then
			// replace them when their replies arrive.
			refreshShoppingCartNum();
			refreshPushMsgNum();

			getShopCartNum();
			getGetPushMessageCount();

			// Rebinds the adapter to the current list so edits made through
			// updateCollectionStatues are drawn; before the first page loads there is nothing to
			// bind.
			if (datas != null && homePageRefreshAdapter != null) {
				homePageRefreshAdapter.setDatas(datas);
				homePageRefreshAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshPushMsgNum() {
		pushMsgNum = MyApplication.getInstance().getPushMsgCount();
		// Counts above 99 show "...": 150 shows "...", 42 shows "42".
		if (pushMsgNum > 99) {
			push_msg_badge.setText("...");
		} else {
			push_msg_badge.setText("" + pushMsgNum);
		}
		push_msg_badge.show();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding or showing the fragment refreshes the same way onResume does.
		refreshDatas();
	}

	public void refreshShoppingCartNum() {
		shoppingCartNum = MyApplication.getInstance().getShopcart_num();
		if (shoppingCartNum > 99) {
			shopping_cart_badge.setText("...");
		} else {
			shopping_cart_badge.setText(shoppingCartNum + "");
		}
		shopping_cart_badge.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_msg_iv:// 历史消息
			activity.jumpTo(HistoryPushActivity.class);
			break;
		case R.id.shoppingCart_iv:// 购物车
			// Uses the last cached count, so until a count above zero has been loaded the cart
			// screen is not opened and a toast is shown.
			if (shoppingCartNum == 0) {
				toast.showToast(R.string.shoppingCart_null);
			} else {
				activity.jumpTo(ShopCartActivity.class);
			}

			break;

		default:
			break;
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "shopCartNumChange" broadcast makes both badge counts refetch from the server.
			getShopCartNum();
			getGetPushMessageCount();
		}
	};

	private void setListener() {
		push_msg_iv.setOnClickListener(this);
		shopping_cart_iv.setOnClickListener(this);

		ptr_list.setXListViewListener(list_loadMoreListener);
	}

	XListView.IXListViewListener list_loadMoreListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Resetting the page to 0 makes the reply replace the list in setData instead of
			// appending.
			currentPage = 0;
			getServerDatas();
		}

		@Override
		public void onLoadMore() {
			// Requests the page after the last merged one; it is only reachable while setData has
			// load-more enabled.
			getServerDatas();
		}
	};
}
