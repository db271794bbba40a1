/*
 * Shows one discover entry. Creation reads the entry id from the launching intent and asks the
 * server for its details. The reply loads a web page into the WebView, fills the praise and
 * comment counts, and picks one of two layouts. When the entry has related goods, the shared
 * header goes into a paged grid and the first page of goods is requested. Otherwise the header
 * goes into a scroll view. One callback serves all three requests (details, goods pages and praise
 * toggles) and tells them apart by the request's what code.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.adapter.RelationGoodsAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;

import telromex.util.used.view.view.gridview.PLA_AdapterView;
import telromex.util.used.view.view.gridview.XGridView;

public class FindDetailActivity extends BaseUIActivity {

	@ViewInject(R.id.share_iv)
	private ImageView share_iv;
	@ViewInject(R.id.comments_num_tv)
	private TextView comments_num_tv;
	@ViewInject(R.id.praise_tv)
	private TextView praise_tv;
	/**
	 * Hidden in the web-only layout, where there are no related goods to title.
	 */
	@ViewInject(R.id.relation_goods)
	private LinearLayout relation_goods_title_layout;
	/** 评论 */
	@ViewInject(R.id.all_comments_layout)
	private LinearLayout all_comments_layout;
	@ViewInject(R.id.find_contents_wb)
	private WebView find_contents_wb;
	@ViewInject(R.id.praise_layout)
	private LinearLayout praise_layout;
	/**
	 * Made visible only in the web-only layout; hidden when the grid is shown.
	 */
	@ViewInject(R.id.placeHolder_view)
	private View placeHolder_view;
	
	/**
	 * Starts as "0", so tapping the comments area does nothing until details arrive.
	 * setCommentsNum then sets this to the format resource string, not to the count itself.
	 */
	private String comments = "0";
	/**
	 * Load-more is turned on only when a reply returns exactly a multiple of this many items.
	 */
	private int pageSize = 10;
	/**
	 * Number of goods pages received so far; requests ask for currentPage + 1, so the first
	 * request asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Uses the afinal annotation rather than the xUtils one on the header views above, so the
	 * inject call on head_layout does not bind this grid.
	 */
	@net.tsz.afinal.annotation.view.ViewInject(id = R.id.relation_goods_xgv, itemClick = "relation_goods_xgv_item_click")
	private XGridView relation_goods_xgv;
	
	private RelationGoodsAdapter relationGoodsAdapter;
	/**
	 * Holds every related-goods row loaded so far; item clicks index into it.
	 */
	private List<JsonMap<String, Object>>goodsDatas ;
	
	private String shareContent;
	
	private JsonMap goodsDetailDatas;
	
	private String discoverId;
	@ViewInject(R.id.myProgressBar)
	private ProgressBar myProgressBar;
	/**
	 * Details row used later by the share and comments clicks; null until the details reply has
	 * been handled.
	 */
	private JsonMap findDatas;
	@net.tsz.afinal.annotation.view.ViewInject(id=R.id.only_webView)
	private ScrollView only_webView_layout;
	/**
	 * Inflated separately so it can be attached to either the grid or the scroll view, depending
	 * on whether related goods exist.
	 */
	private LinearLayout head_layout;
	/**
	 * Local praise count, changed by one on each praise toggle reply rather than reloaded from the
	 * server.
	 */
	private int praiseNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_detail_layout);
		setCenter_title(R.string.goods_detail_title);
		// Inflated with no parent, so it can be attached later by refreshGoodsDetail.
		head_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.find_detail_head_layout, null);
		// Binds the xUtils-annotated fields, searching inside the header layout.
		ViewUtils.inject(this, head_layout);
		relationGoodsAdapter = new RelationGoodsAdapter(this);
		relationGoodsAdapter.setShowDiscri(true);
		// The launching intent must carry a "bundle_extra" bundle; its "goods_id" is used as the
		// discover id in every request.
		discoverId = getIntent().getBundleExtra("bundle_extra").getString("goods_id");
		try {
			// Optional share text; if absent or empty, the share click falls back to the entry's
			// SubTitle.
			shareContent = getIntent().getBundleExtra("bundle_extra").getString("goods_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both pulls stay off until validateData sees a full page and enables load-more.
		relation_goods_xgv.setPullRefreshEnable(false);
		relation_goods_xgv.setPullLoadEnable(false);
		relation_goods_xgv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Two rows come before the data, so position 2 maps to goodsDatas index 0; clicks
				// on positions 0 and 1 are ignored.
				if (position > 1) {
					// 跳转到商品详情
					String goodsId = goodsDatas.get(position-2).getStringNoNull("ProductId");
					scanDetail_click(goodsId);
				}
			}
		});
		relation_goods_xgv.setXListViewListener(loadMoreListener);
		getGoodsDetail();
	}
	
	private XGridView.IXListViewListener loadMoreListener = new XGridView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
		}
		
		@Override
		public void onLoadMore() {
			getRelationGoods();
		}
	};
	
	/**
	 * Requests the next page; e.g. after one page has arrived currentPage is 1, so page 2 is
	 * requested with pageSize 10.
	 */
	private void getRelationGoods() {
		Map<String,Object> params = new HashMap<>();
		params.put("Params_key", "StrTxt");
		params.put("currentPage", currentPage + 1);
		params.put("pageSize", pageSize);
		params.put("DiscoverId", discoverId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetDiscoverMoreProduct");
		queue.setWhat(GetDataConfing.What_GetDiscoverMoreProduct);
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		getDataUtil.getData(queue);
	}

	/**
	 * UserInfoId is sent only when logged in, so the reply can report whether this user has
	 * already praised.
	 */
	private void getGoodsDetail() {
		loadingToast.show();
		Map<String,Object> params = new HashMap<>();
		params.put("Params_key", "StrTxt");
		if (Utils.isHasLogin(this)) {
			params.put("UserInfoId", Utils.getUserId(this));
		} 
		params.put("DiscoverId", discoverId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetDiscoverDetails");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(GetDataConfing.What_GetDiscoverDetails);
		getDataUtil.getData(queue);
	}

	/**
	 * Receives all three requests' replies and branches on entity.what; a failed network call only
	 * shows the net error.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isCodeSuccess(mContext, entity.getInfo())) {
					if (entity.what == GetDataConfing.What_GetDiscoverMoreProduct) {
						// setData must run before validateData, which reads the goodsDatas list
						// that setData fills.
						List<JsonMap<String, Object>>data_server = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						setData(data_server);
						validateData(data_server);
					} else if (entity.what == GetDataConfing.What_GetDiscoverDetails) {
						try {
							// Takes the first Info row; if the list is empty or parsing fails, a
							// server error is shown and the screen closes.
							goodsDetailDatas = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info").get(0);
							refreshGoodsDetail(goodsDetailDatas);
						} catch (Exception e) {
							e.printStackTrace();	
							toast.showToast(R.string.server_error);
							finish();
						}
					} else if (entity.what == GetDataConfing.What_GetDiscoverPraise) {
						JsonMap<String, Object> data = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info").get(0);
						try {
							data.getString("Msg");
							// IsFocus tells the new state after the toggle: true adds one praise
							// and marks it selected, false removes one.
							if (data.getBoolean("IsFocus")) {
								praiseNum++;
								setPraiseNumAndStaues(praiseNum,true);
							} else {
								praiseNum--;
								setPraiseNumAndStaues(praiseNum,false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(mContext);
			}
			// Runs after every reply, success or not, so the loading dialog and the grid's
			// load-more footer never stay up.
			loadingToast.dismiss();
			relation_goods_xgv.stopLoadMore();
		}
	};
	
	/**
	 * With pageSize 10, a reply of 10 items enables load-more, while 7 or 0 items disable it. An
	 * empty list after the first page shows the no-goods toast.
	 */
	private void validateData(List<JsonMap<String, Object>>data_server){
		relation_goods_xgv.requestLayout();
		find_contents_wb.requestLayout();
		if (goodsDatas.size() == 0) {
			toast.showToast(R.string.no_shop_goods_data);
			relation_goods_xgv.setPullLoadEnable(false);
		} else if(data_server.size() == 0 || data_server.size() % pageSize != 0){
			relation_goods_xgv.setPullLoadEnable(false);
		} else {
			relation_goods_xgv.setPullLoadEnable(true);
		}
	}

	/**
	 * The first page replaces the list and re-attaches the adapter; later pages are appended and
	 * the adapter is notified. currentPage grows by one per reply, even an empty one.
	 */
	private void setData(List<JsonMap<String, Object>> temp_data) {
		if (currentPage == 0) {
			goodsDatas = temp_data;
			relationGoodsAdapter.setDatas(goodsDatas);
			relation_goods_xgv.setAdapter(relationGoodsAdapter);
			relationGoodsAdapter.notifyDataSetChanged();
			refreshLayoutView();
		} else {
			goodsDatas.addAll(temp_data);
			relationGoodsAdapter.notifyDataSetChanged();
		}
		++currentPage;
	}
	
	private void refreshLayoutView(){
	}

	private void refreshGoodsDetail(JsonMap detail) {
		findDatas = detail;
		// The title is replaced by the entry's SubTitle once details arrive.
		setCenter_title(detail.getStringNoNull("SubTitle"));
		String formartStr = "http://m.shop.example/FindBrand/AppFindBrandDetai?userId=%s&disId=%s";
		// Fills the page address with the current user id and the discover id.
		String url = String.format(formartStr,Utils.getUserId(mContext),discoverId);
		setWebViewFeature();
		find_contents_wb.loadUrl(url);
		
		String commentsCounts = detail.getStringNoNull("CommentsCount","0");
		String praiseCounts = detail.getStringNoNull("PraiseCount","0");
		boolean isPraiseed = detail.getBoolean("IsPraise");
		try {
			// A non-numeric count leaves praiseNum at its earlier value, which starts at 0.
			praiseNum = Integer.parseInt(praiseCounts);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		setPraiseNumAndStaues(praiseNum,isPraiseed);
		setCommentsNum(commentsCounts);
		// Missing relationGoodsNum counts as 0, which selects the web-only layout.
		int relationGoodsNum = detail.getInt("relationGoodsNum", 0);
		if (relationGoodsNum > 0) {
			only_webView_layout.setVisibility(View.GONE);
			relation_goods_xgv.setVisibility(View.VISIBLE);
			placeHolder_view.setVisibility(View.GONE);
			// The header goes into the grid ahead of the goods, which is why item positions are
			// offset by two.
			relation_goods_xgv.addHeaderView(head_layout);
			relation_goods_xgv.setAdapter(relationGoodsAdapter);
			// Fetches the first goods page only in this layout; the web-only branch never calls
			// it.
			getRelationGoods();
		} else {
			only_webView_layout.setVisibility(View.VISIBLE); 
			relation_goods_xgv.setVisibility(View.GONE);
			only_webView_layout.addView(head_layout);
			relation_goods_title_layout.setVisibility(View.GONE);
			placeHolder_view.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called on each details load, configuring the WebView before the page is loaded.
	 */
	private void setWebViewFeature() {
		WebSettings webSettings = find_contents_wb.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setAllowFileAccess(false);  
		webSettings.setAllowContentAccess(true);
		webSettings.setAppCacheEnabled(true);  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setEnableSmoothTransition(true);
		webSettings.setLightTouchEnabled(true);
		find_contents_wb.setHapticFeedbackEnabled(true);
		// Hides the bar at 100 percent and shows or updates it below that. At exactly 50 and 100
		// it also notifies the goods adapter, so the grid re-lays out around the growing page.
		find_contents_wb.setWebChromeClient(new WebChromeClient() {

			@SuppressWarnings("deprecation")
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					myProgressBar.setVisibility(View.INVISIBLE);
					if (relationGoodsAdapter != null)
						relationGoodsAdapter.notifyDataSetChanged();
					refreshLayoutView();
				} else {
					if (newProgress == 50) {
						if (relationGoodsAdapter != null)
							relationGoodsAdapter.notifyDataSetChanged();
						refreshLayoutView();
					}
					if (myProgressBar.getVisibility() != View.VISIBLE) {
						myProgressBar.setVisibility(View.VISIBLE);
					}
					myProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
	}

	/**
	 * The selected state drives the praise button's look; the text shows the count.
	 */
	private void setPraiseNumAndStaues(int praiseCounts, boolean isPraiseed) {
		praise_layout.setSelected(isPraiseed);
		praise_tv.setText(""+praiseCounts);
	}

	/**
	 * Formats the count into the comments label, e.g. a count of "3" fills the resource's
	 * placeholder.
	 */
	private void setCommentsNum(String commentsCounts) {
		comments = getString(R.string.find_detail_comments_num);
		comments_num_tv.setText(String.format(comments, commentsCounts));
	}

	private void setGoodsDiscribe(String str) {
	}

	/**
	 * Needs findDatas from the details reply: ViceImage becomes the logo and SubTitle the title.
	 * The share path is relative and carries the discover id.
	 */
	@OnClick(R.id.share_iv) public void share_iv_click(View view) {
		
		String shareLogo = findDatas.getStringNoNull("ViceImage");
		String shareTitle = findDatas.getStringNoNull("SubTitle");
		if (TextUtils.isEmpty(shareContent)) {
			shareContent = findDatas.getStringNoNull("SubTitle");
		}
		String shareUrl = "FindBrand/FindBrandDetail?disId="+discoverId;
		MyApplication.getInstance().showShareCompont(this, shareLogo, shareUrl , shareTitle, shareContent);
	}
	
	/**
	 * isFastClick drops rapid repeat taps; the reply is handled in the callback's praise branch,
	 * which updates the count.
	 */
	@OnClick(R.id.praise_layout)public void praise_layout_click(View view) {
		if (!Utils.isFastClick()) {
			Map<String, Object> params = new HashMap<>();
			params.put("Params_key", "StrTxt");
			if (Utils.isHasLogin(this)) {
				params.put("UserInfoId", Utils.getUserId(this));
			}
			params.put("DiscoverId", discoverId);
			GetDataQueue queue = new GetDataQueue();
			queue.setActionName("/ProudctWebService.asmx/GetDiscoverPraise");
			queue.setParamsNoJson(params);
			queue.setCallBack(callBack);
			queue.setWhat(GetDataConfing.What_GetDiscoverPraise);
			getDataUtil.getData(queue);
		}
	}
	
	@OnClick(R.id.all_comments_layout) public void all_comments_layout_click(View view) {
		// Opens the comments list only after details have set comments, passing the id as msg1 and
		// the SubTitle as msg2.
		if (!TextUtils.isEmpty(comments) && !comments.equalsIgnoreCase("0")) {
			Intent intent = new Intent(this, FindCommentsActivity.class);
			intent.putExtra("msg1", discoverId);
			intent.putExtra("msg2", findDatas.getStringNoNull("SubTitle"));
			jumpTo(intent, false);
		}
	}
}
