/*
 * Shows one shop's page: a header with the shop banner, logo, follow button, description, an
 * auto-scrolling strip of hot products, and below it a paged product grid split into a man list
 * and a woman list. getServerData reads the shop id from the intent and calls getShopDetail, and
 * the detail reply in callBack drives refreshShopDetail. That method picks which list to show from
 * the two counts and requests the first product page, while later pages come from the grid's
 * load-more listener. Every request goes through the single callBack, which branches on the
 * request's what code. A Timer ticks the hot-product pager through a Handler until onDestroy stops
 * it.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.adapter.HotGoodsAdapter;
import so.shanku.essential.adapter.RelationGoodsAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.Utils;

import telromex.util.used.view.view.gridview.PLA_AdapterView;
import telromex.util.used.view.view.gridview.XGridView;

/***
 * 商店页
 * 
 */
public class ShopActivity extends BaseUIActivity implements
		PLA_AdapterView.OnItemClickListener {
	@ViewInject(R.id.shop_name_logo)
	private ImageView shop_name_logo;
	@ViewInject(R.id.attention_tag_iv)
	private TextView attention_tag_iv;
	@ViewInject(R.id.hot_goods_layout)
	private LinearLayout hot_goods_layout;
	@ViewInject(R.id.shop_bg_iv)
	private ImageView shop_bg_iv;
	@ViewInject(R.id.manType_tv)
	private TextView manType_tv;
	@ViewInject(R.id.womanType_tv)
	private TextView womanType_tv;
	@ViewInject(R.id.view_ind_layout)
	private LinearLayout view_ind_layout;

	/**
	 * Created only when the detail reply has hot products, so it stays null for shops without any.
	 */
	private HotGoodsAdapter hotGoodsAdapter;
	@ViewInject(R.id.shop_hot_goods_vp)
	private ViewPager shop_hot_goods_vp;
	@ViewInject(R.id.shop_discri)
	private TextView shop_discri;

	@ViewInject(R.id.all_product)
	private TextView all_product;

	@ViewInject(R.id.shop_man_or_woman)
	private LinearLayout shop_man_or_woman;

	/**
	 * Injected through a different annotation from the header fields; addHeadView dereferences it
	 * right after setContentView, so it must already be bound by then.
	 */
	@net.tsz.afinal.annotation.view.ViewInject(id = R.id.shop_goods_xgv)
	private XGridView shop_goods_xgv;

	/**
	 * Shared by both lists; setData replaces it with a new instance each time a first page
	 * arrives, so its data list is swapped rather than refilled.
	 */
	private RelationGoodsAdapter productDetailAdapter;

	private String vendorId;

	/**
	 * Holds the same parsed detail map as brandDatas; detail_more_click reads its "id".
	 */
	private JsonMap shopIntroductMsg;
	private JsonMap brandDatas;
	private List<JsonMap<String, Object>> hotGoodsDatas;

	private String vendorName;
	/**
	 * Each side keeps its own cached rows and paging state, so switching tabs can rebind a cached
	 * list instead of asking the server again.
	 */
	private List<JsonMap<String, Object>> manDatas = new ArrayList<JsonMap<String, Object>>();
	private List<JsonMap<String, Object>> womanDatas = new ArrayList<JsonMap<String, Object>>();

	/**
	 * Count of pages already loaded per side; the request sends this plus one, because the
	 * server's pages start at 1.
	 */
	private int manCurrentPage = 0, womanCurrentPage = 0;
	/**
	 * Cleared by validateData once a short or empty page arrives, and restored to true only by
	 * getServerData.
	 */
	private boolean manCanLoadMore = true, womanCanLoadMore = true;

	private int pageSize = 10;
	/**
	 * Which side the grid currently shows: 1 is the man list, and any other value, set to 2 here,
	 * is the woman list.
	 */
	private int typeId = 1;

	private Timer timer;

	private FulstTimerTask timerTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shoplayout);
		addHeadView();
		setBtn_menu(R.drawable.share, shareMenuListener);

		// The shop comes from the launching intent's "bundle_extra" bundle; onNewIntent goes
		// through the same path.
		getServerData(getIntent());
	}

	private void getServerData(final Intent intent) {
		Bundle bundle = intent.getBundleExtra("bundle_extra");
		vendorId = bundle.getString("vendor_id");
		vendorName = bundle.getString("vendor_name");

		setCenter_title(vendorName);
		// Reset to the man side and empty, first-page lists for every new shop; refreshShopDetail
		// may switch it to 2 once the counts are known.
		typeId = 1;
		manDatas = new ArrayList<JsonMap<String, Object>>();
		womanDatas = new ArrayList<JsonMap<String, Object>>();
		manCurrentPage = womanCurrentPage = 0;
		manCanLoadMore = womanCanLoadMore = true;
		// Binds the just-emptied man list so the grid does not keep showing the previous shop's
		// products while the new detail loads.
		setAdatper_data();

		getShopDetail();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 接收新的商铺信息
		getServerData(intent);
	}

	/***
	 * 设置tab选中状态
	 * */
	private void setSelection(int typeId) {
		this.typeId = typeId;
		if (typeId == 1) {
			manType_tv.setSelected(true);
			womanType_tv.setSelected(false);
		} else {
			manType_tv.setSelected(false);
			womanType_tv.setSelected(true);
		}
	}

	@OnClick(R.id.manType_tv)
	public void manType_tv_click(final View v) {
		// Tapping the tab that is already selected does nothing, so the list is not rebound or
		// fetched again.
		if (typeId == 1)
			return;

		setSelection(1);

		// Only an empty side is fetched from page 1, and the load-more flag is set from that
		// side's last known state first. A side that already has rows is rebound from cache.
		if (manDatas == null || manDatas.size() == 0) {

			manCurrentPage = 0;
			setRefreshStatus(manCanLoadMore);
			getRelationGoods();
		} else
			setAdatper_data();
	}

	@OnClick(R.id.womanType_tv)
	public void womanType_tv_click(final View v) {
		if (typeId == 2)
			return;

		setSelection(2);

		if (womanDatas == null || womanDatas.size() == 0) {
			womanCurrentPage = 0;
			setRefreshStatus(womanCanLoadMore);
			getRelationGoods();
		} else
			setAdatper_data();
	}

	@OnClick(R.id.detail_more)
	public void detail_more_click(final View v) {
		// Depends on shopIntroductMsg, which is set only after the detail reply; taps before it do
		// nothing.
		if (shopIntroductMsg == null)
			return;
		Intent intent = new Intent(this, ShopIntroductionActivity.class);
		intent.putExtra("msg1", shopIntroductMsg.getStringNoNull("id"));
		startActivity(intent);
	}

	@OnClick(R.id.attention_tag_iv)
	public void attention_tag_iv_click(final View v) {
		// Sends the shared callBack, whose WHAT_GET_FOCUS_ON branch reads the server's IsFocus
		// flag and sets the button from it.
		getDate_GetFocusOn(callBack, vendorId, this);// 关注商铺
	}

	/**
	 * Swaps both the rows and the pull-to-load flag to the current side, so load-more stays off
	 * for a side that has run out even after switching tabs.
	 */
	private void setAdatper_data() {

		if (typeId == 1) {
			shop_goods_xgv.setPullLoadEnable(manCanLoadMore);
			productDetailAdapter.setDatas(manDatas);
		} else {
			shop_goods_xgv.setPullLoadEnable(womanCanLoadMore);
			productDetailAdapter.setDatas(womanDatas);
		}
		productDetailAdapter.notifyDataSetChanged();
	}

	private void addHeadView() {
		final View headView = getLayoutInflater().inflate(
				R.layout.shop_head_layout, null);
		// Binds the @ViewInject fields that live in the header layout, such as the logo, tabs and
		// pager, to views inside headView.
		ViewUtils.inject(this, headView);
		// The header scrolls with the grid as its first row, which is why onItemClick shifts
		// positions.
		shop_goods_xgv.addHeaderView(headView);

		// 初始化适配器
		productDetailAdapter = new RelationGoodsAdapter(this);
		productDetailAdapter.setDatas(manDatas);
		shop_goods_xgv.setAdapter(productDetailAdapter);

		shop_goods_xgv.setPullRefreshEnable(false);// 不允许下拉
		shop_goods_xgv.setPullLoadEnable(true); // 允许加载更多

		shop_goods_xgv.setOnItemClickListener(this);// 添加item点击事件

		shop_goods_xgv.setXListViewListener(loadMoreListener);// 加载更多的刷新

	}

	/***
	 * 上拉加载更多的监听
	 * */
	private XGridView.IXListViewListener loadMoreListener = new XGridView.IXListViewListener() {
		// 刷新
		@Override
		public void onRefresh() {
		}

		// 加载更多
		@Override
		public void onLoadMore() {

			// Fetches the next page of whichever side typeId names; the page number comes from
			// that side's counter.
			getRelationGoods();
		}
	};

	/***
	 * 获取详情信息
	 * */
	private void getShopDetail() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");

		// The user id is sent only when logged in, so the reply's follow state can reflect the
		// current user.
		if (Utils.isHasLogin(this))
			params.put("UserInfoId", Utils.getUserId(this));

		params.put("VendorId", vendorId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/VendorWebService.asmx/GetVendorDetails");
		queue.setParamsNoJson(params);

		queue.setCallBack(callBack);
		queue.setWhat(GetDataConfing.What_GetVendorDetails);
		getDataUtil.getData(queue);
	}

	/***
	 * 获取商铺的商品列表
	 * */
	private void getRelationGoods() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");

		// Example: with manCurrentPage 0 this asks for page 1; setData then raises the counter to
		// 1, so the next load-more asks for page 2.
		if (typeId == 1)
			params.put("currentPage", manCurrentPage + 1);
		else
			params.put("currentPage", womanCurrentPage + 1);

		params.put("pageSize", pageSize);

		params.put("VendorId", vendorId);
		params.put("TypeId", typeId);

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/VendorWebService.asmx/SelectVendorProductList");
		queue.setParamsNoJson(params);

		queue.setCallBack(callBack);
		queue.setWhat(GetDataConfing.What_SelectVendorProductList);
		getDataUtil.getData(queue);
	}

	/***
	 * 获取详情后更新UI
	 * */
	private void refreshShopDetail(JsonMap shopDetail) {
		this.brandDatas = shopDetail;
		// 商铺名字
		vendorName = shopDetail.getStringNoNull("ShopName");
		setCenter_title(vendorName);
		// 背景图片
		String backImge = shopDetail.getStringNoNull("BackGroundImage");

		// Uses a bitmap already held in the application's map when one exists, and otherwise loads
		// the image through ImageLoader with the shop background options.
		if (MyApplication.getInstance().getBitmapHashMap()
				.containsKey(backImge)) {
			shop_bg_iv.setImageBitmap(MyApplication.getInstance()
					.getBitmapHashMap().get(backImge));
		} else
			ImageLoader.getInstance().displayImage(backImge, shop_bg_iv,
					MyApplication.getInstance().getShopBgOption(),
					new ImageLoaderBitmapCallBack());

		// 商铺logo
		String brandLogoPic = shopDetail.getStringNoNull("brandChaLogo");
		// The logo is loaded only when its URL is non-empty; with an empty URL the view keeps
		// whatever it showed before.
		if (MyApplication.getInstance().getBitmapHashMap()
				.containsKey(brandLogoPic))
			shop_name_logo.setImageBitmap(MyApplication.getInstance()
					.getBitmapHashMap().get(brandLogoPic));
		else if (!TextUtils.isEmpty(brandLogoPic))
			ImageLoader.getInstance().displayImage(brandLogoPic, shop_name_logo,
					new ImageLoaderBitmapCallBack());

		// 关注状态
		boolean isFocus = shopDetail.getBoolean("isFocusOn");
		changeAttendStatue(isFocus);

		// 精品推荐----------------------------------------------
		hotGoodsDatas = shopDetail.getList_JsonMap("HotProduct");

		// A shop with no hot products hides the whole strip and never starts the auto-scroll
		// timer.
		if (hotGoodsDatas.isEmpty()) {
			hot_goods_layout.setVisibility(View.GONE);
		} else {
			hot_goods_layout.setVisibility(View.VISIBLE);
			hotGoodsAdapter = new HotGoodsAdapter(this, hotGoodsDatas);

			hotGoodsAdapter
					.setOnItemClickListener(new HotGoodsAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(int index) {
							String goodsId = hotGoodsDatas.get(index)
									.getStringNoNull("ProductId");
							// 跳转条目详情页
							scanDetail_click(goodsId);
						}
					});
			// The adapter also listens for page changes, so it can keep the indicator views in
			// view_ind_layout in step with the pager.
			hotGoodsAdapter.setIndContainerView(view_ind_layout);
			shop_hot_goods_vp.setOnPageChangeListener(hotGoodsAdapter);
			shop_hot_goods_vp.setAdapter(hotGoodsAdapter);
			shop_hot_goods_vp.setCurrentItem(0);
			timer = new Timer();
			timerTask = new FulstTimerTask();
			// Fires every second after a one-second delay; the Handler skips every other tick, so
			// the pager moves at most once every two seconds.
			timer.schedule(timerTask, 1000, 1000);
		}

		// 商铺描述---------------------------------------------
		shop_discri.setText(shopDetail.getStringNoNull("VendorInfo"));

		// 处理男女导购数量及提示信息--------------------------------
		String mrCount = shopDetail.getStringNoNull("MrCount", "0");
		String msCount = shopDetail.getStringNoNull("MsCount", "0");

		String mrTitle = String.format(getString(R.string.shop_man), mrCount);
		String msTitle = String.format(getString(R.string.shop_woman), msCount);

		manType_tv.setText(mrTitle);
		womanType_tv.setText(msTitle);

		// When one side has no products the tabs are hidden and only the other side is loaded. For
		// example, MrCount "12" and MsCount "0" sets typeId 1 and shows "all products" with 12.
		if (mrCount.equals("0") || msCount.equals("0")) {
			// 说明有一个没有。那么另一个如果不为0;直接显示
			shop_man_or_woman.setVisibility(View.GONE);

			if (!mrCount.equals("0")) {
				// Set directly rather than through setSelection, because the tabs are hidden and
				// need no selected state.
				typeId = 1;

				getRelationGoods();

				String allTitle = String.format(
						getString(R.string.all_product), mrCount);
				all_product.setText(allTitle);
				all_product.setVisibility(View.VISIBLE);
			} else if (!msCount.equals("0")) {
				String allTitle = String.format(
						getString(R.string.all_product), msCount);
				all_product.setText(allTitle);
				all_product.setVisibility(View.VISIBLE);

				typeId = 2;
				getRelationGoods();
			} else
				all_product.setVisibility(View.GONE);

		} else {
			all_product.setVisibility(View.GONE);
			shop_man_or_woman.setVisibility(View.VISIBLE);
			// Both sides have products, so the man tab is selected by default and only its first
			// page is requested.
			setSelection(1);

			getRelationGoods();
		}

	}

	/***
	 * 改变关注的状态
	 */
	private void changeAttendStatue(boolean isFocus) {
		attention_tag_iv.setSelected(isFocus);
		if (isFocus)
			attention_tag_iv.setText(R.string.attentioned);
		else
			attention_tag_iv.setText(R.string.attention);
	}

	/***
	 * 设置适配器的数据
	 **/
	private void setData(List<JsonMap<String, Object>> data_server) {

		// A first page replaces the side's list and gets a fresh adapter. Later pages are appended
		// to the list the adapter already holds, so notifying it is enough.
		if (typeId == 1) {
			if (manCurrentPage == 0) {
				manDatas = data_server;
				productDetailAdapter = new RelationGoodsAdapter(this);
				productDetailAdapter.setDatas(data_server);
				shop_goods_xgv.setAdapter(productDetailAdapter);
			} else {
				manDatas.addAll(data_server);
				productDetailAdapter.notifyDataSetChanged();
			}

			// Raised after every successful reply, including an empty one, so the next request
			// asks for the following page.
			manCurrentPage++;
		} else {
			if (womanCurrentPage == 0) {
				womanDatas = data_server;
				productDetailAdapter = new RelationGoodsAdapter(this);
				productDetailAdapter.setDatas(data_server);
				shop_goods_xgv.setAdapter(productDetailAdapter);
			} else {
				womanDatas.addAll(data_server);
				productDetailAdapter.notifyDataSetChanged();
			}

			womanCurrentPage++;
		}

	}

	/**
	 * 设置是否可刷新的状态
	 * */
	private void setRefreshStatus(boolean isCanPull) {
		shop_goods_xgv.setPullLoadEnable(isCanPull);
	}

	/***
	 * 判断是否还有更多数据，并设置刷新状态
	 * */
	private void validateData(List<JsonMap<String, Object>> data_server) {
		if (typeId == 1) {
			// A page is the last when it is empty or its size is not a multiple of pageSize. With
			// 10: 7 rows stops loading and 10 keeps it on. An exactly full last page is followed
			// by an empty one, which then stops it.
			if (data_server.size() == 0 || data_server.size() % pageSize != 0) {
				setRefreshStatus(false);
				manCanLoadMore = false;
			}
		} else {
			if (data_server.size() == 0 || data_server.size() % pageSize != 0) {
				setRefreshStatus(false);
				womanCanLoadMore = false;
			}
		}
	}

	/***
	 * 获取数据完成之后，刷新的交互状态
	 * */
	private void stopload() {
		// Ends the grid's load-more state; callBack calls it on every outcome of a product-list
		// request, so the footer never stays stuck loading.
		shop_goods_xgv.stopLoadMore();
	}

	/***
	 * 分享功能
	 * */
	private View.OnClickListener shareMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Uses the last detail reply; brandDatas stays null until the shop detail has loaded, and
			// taps before it do nothing.
			if (brandDatas == null)
				return;
			String shareLogo = brandDatas.getStringNoNull("brandLogo");
			String shareTitle = brandDatas.getStringNoNull("ShopName");
			String shareContent = brandDatas.getStringNoNull("VendorInfo");
			// A relative path carrying the vendor id; showShareCompont receives it as the share
			// link.
			String shareUrl = "ShopMall/Index?vid=" + vendorId;

			MyApplication.getInstance().showShareCompont(mContext, shareLogo,
					shareUrl, shareTitle, shareContent);
		}
	};

	/***
	 * 网络获取完数据的回调
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk reflects the transport result, and isCodeSuccess then checks the server's reply
			// code, reporting failures itself through mContext.
			if (entity.isOk()) {
				if (ShowGetDataError.isCodeSuccess(mContext, entity.getInfo())) {
					if (entity.what == GetDataConfing.What_SelectVendorProductList) {
						stopload();
						List<JsonMap<String, Object>> data_server = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");

						setData(data_server);

						// 判断是否还有更多数据
						validateData(data_server);

					} else if (entity.what == GetDataConfing.What_GetVendorDetails) {
						try {
							// Takes the first entry of "Info"; an empty or malformed reply throws,
							// and the page shows a server error and closes.
							JsonMap<String, Object> shopDetail = JsonParseHelper
									.getJsonMap_List_JsonMap(entity.getInfo(),
											"Info").get(0);
							shopIntroductMsg = shopDetail;
							refreshShopDetail(shopDetail);
						} catch (Exception e) {
							e.printStackTrace();
							toast.showToast(R.string.server_error);
							finish();
						}

					} else if (entity.what == GetDataConfing.WHAT_GET_FOCUS_ON) {
						JsonMap<String, Object> data = JsonParseHelper
								.getJsonMap(entity.getInfo());
						try {
							// The returned value is discarded; a reply without "Msg" still reaches
							// the catch if getString throws.
							data.getString("Msg");
							JsonMap<String, Object> temp = data
									.getList_JsonMap("Info").get(0);
							String vendorId = temp
									.getStringNoNull("VendorId");
							if (temp.getBoolean("IsFocus")) {
								// 已经关注了
								changeAttendStatue(true);
								updateAttentionStatues(vendorId, true);

							} else {
								updateAttentionStatues(vendorId, false);
								changeAttendStatue(false);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else if (entity.what == GetDataConfing.What_SelectVendorProductList) {
					stopload();
				}
			} else {
				if (entity.what == GetDataConfing.What_SelectVendorProductList) {
					stopload();
				}
				ShowGetDataError.showNetError(mContext);
			}

			// Reached on every path, so the loading toast shown by each request is always
			// dismissed.
			loadingToast.dismiss();

		}
	};

	/***
	 * 点击商品跳转详情页
	 */
	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {

		// Grid positions run two ahead of list indexes, so position 2 is the first product of the
		// current side.
		if (typeId == 1) {
			String goodsId = manDatas.get(position - 2).getStringNoNull(
					"ProductId");
			scanDetail_click(goodsId);
		} else {
			String goodsId = womanDatas.get(position - 2).getStringNoNull(
					"ProductId");
			scanDetail_click(goodsId);
		}
	}

	/*************************** 轮播功能使用 ********************************/

	private long time;

	/* 标志图片是否被人拖动 */
	private boolean isDown = false;
	/* 是否正在刷新广告 */
	private boolean isFulshGuangGao = true;

	/**
	 * Created on the thread that builds the activity, so the pager moves on that thread even
	 * though the Timer ticks elsewhere.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isFulshGuangGao = !isFulshGuangGao;

			// 时间到了，引用没有被回收，正在使用中。。.
			if (isFulshGuangGao && !isDown
					&& System.currentTimeMillis() - time > 1000
					&& shop_hot_goods_vp != null
					&& shop_hot_goods_vp.getChildCount() != 0) {
				int defSelect = shop_hot_goods_vp.getCurrentItem();
				defSelect++;
				// 传入的是显示的实际位置
				defSelect = defSelect % shop_hot_goods_vp.getChildCount();
				shop_hot_goods_vp.setCurrentItem(defSelect, true);
			}
		}
	};

	/**
	 * Cancelling stops any further ticks. Clearing the field makes a second call do nothing.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer so its task no longer posts to the Handler once the activity is gone.
		stopTimer();
	}

	// 定时任务类
	private class FulstTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so it only posts a message and leaves the view work
			// to the Handler.
			handler.sendEmptyMessage(0);// 让Handler发送空消息处理图片显示
		}
	}

}
