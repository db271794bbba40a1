/*
 * Lists the user's collected products in a paged XGridView, ten per request, from
 * GetUserAttentionProduct. Pull-to-refresh and onRestart reload from the first page, and load-more
 * asks for the next one. A long press opens a confirm dialog; confirming calls changeGoodsCollect
 * with the same callback. A reply tagged What_productAddUserAttention then drops the pressed item
 * from the list, and a tap opens ProductDetailActivity. Every reply, including failures, ends by
 * switching between the grid and the empty view and stopping both pull indicators.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import so.shanku.essential.adapter.RelationGoodsAdapter;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.WihteRoundCornersDialog;

import telromex.util.used.view.view.gridview.PLA_AdapterView;
import telromex.util.used.view.view.gridview.XGridView;

public class UserCollectionActivity extends BaseUIActivity implements
		PLA_AdapterView.OnItemLongClickListener, PLA_AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.gridview_collection)
	private XGridView gridview_collection;
	@ViewInject(id = R.id.nodata_layout)
	private LinearLayout nodata_layout;
	/**
	 * Number of pages already loaded; each request asks for page + 1, so the first request is page
	 * 1.
	 */
	private int page = 0;
	private int ismore = 0;
	private int pageSize = 10;
	/**
	 * Set on long press so the dialog callback and the removal know which product and list index
	 * to act on.
	 */
	private int itemPosition;
	private String productId;
	private List<JsonMap<String, Object>> collectionData;
	private RelationGoodsAdapter collectionAdapter;
	WihteRoundCornersDialog builder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_user_collection);
		setCenter_title(R.string.my_collection);
		gridview_collection.setXListViewListener(list_loadMoreListener);
		getData_Collection(true);
		gridview_collection.setOnItemClickListener(this);
		gridview_collection.setOnItemLongClickListener(this);
	}

	XGridView.IXListViewListener list_loadMoreListener = new XGridView.IXListViewListener() {
		@Override
		public void onRefresh() {
			getData_Collection(true);
		}

		@Override
		public void onLoadMore() {
			getData_Collection(false);
		}
	};

	private void getData_Collection(boolean chearAllData) {
		loadingToast.show();
		// A full reload resets paging to zero so the reply replaces the adapter instead of
		// appending, and re-enables both pull gestures.
		if (chearAllData) {
			collectionData = null;
			if (collectionAdapter != null) {
				collectionAdapter.notifyDataSetChanged();
			}
			ismore = 0;
			page = 0;
			gridview_collection.setPullRefreshEnable(true);
			gridview_collection.setPullLoadEnable(true);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("currentPage", page + 1);
		params.put("pageSize", pageSize);
		params.put("UserName", Utils.getUserAccount(this));
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/UserWebService.asmx/GetUserAttentionProduct");
		queue.setWhat(GetDataConfing.what_GetUserAttentionProduct);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(
						UserCollectionActivity.this, entity.getInfo())) {
					// The "Info" list is parsed before the reply type is checked, and only the
					// listing branch uses it.
					List<JsonMap<String, Object>> data = JsonParseHelper
							.getJsonMap_List_JsonMap(entity.getInfo(),
									"Info");
					if (entity.what == GetDataConfing.what_GetUserAttentionProduct) {
						setAdatper_singleSortlist(data);
					}else if(entity.what == GetDataConfing.What_productAddUserAttention){//取消收藏
					JsonMap<String,Object> jsonMap = JsonParseHelper.getJsonMap(entity.getInfo());
					try {
						// The item is removed only if reading "Msg" does not throw.
						jsonMap.getString("Msg");
						updateCollectionStatues();
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
				}
			} else {
				ShowGetDataError.showNetError(UserCollectionActivity.this);
			}
			loadingToast.dismiss();
			// This runs for every reply, so a failed first load still shows the empty view.
			invalidateListData();
			gridview_collection.stopLoadMore();
			gridview_collection.stopRefresh();
		}
	};

	private void setAdatper_singleSortlist(List<JsonMap<String, Object>> data) {
		// A short page ends paging: 7 items disables load-more. A full page of exactly 10 keeps it
		// on until a later request returns 0 items.
		if (data.size() == 0 || data.size() % pageSize != 0) {
			ismore = 1;
			gridview_collection.setPullLoadEnable(false);
		}
		// Page 0 builds a fresh adapter; later pages add to collectionData and notify the existing
		// adapter.
		if (page == 0) { // 第0页
			collectionData = data;
			collectionAdapter = new RelationGoodsAdapter(this);
			collectionAdapter.setDatas(data);
			collectionAdapter.setShowDiscri(true);
			gridview_collection.setAdapter(collectionAdapter);
		} else { // 其余页面动态加载
			collectionData.addAll(data);
			collectionAdapter.notifyDataSetChanged();
		}
		page++;
	}

	/**
	 * 从列表中移除已取消收藏的商品
	 */
	private void updateCollectionStatues() {
		// The index is the one stored at long press; removing by index assumes the list has not
		// been reloaded since.
		collectionData.remove(itemPosition);
		collectionAdapter.setDatas(collectionData);
		collectionAdapter.notifyDataSetChanged();
	}

	/**
	 * 切换界面
	 */
	private void invalidateListData() {
		if (collectionData == null || collectionData.size() < 1) {
			gridview_collection.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		} else {
			gridview_collection.setVisibility(View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen, for example from a product detail, reloads the list from the
		// first page.
		getData_Collection(true);
	}
	
	private WihteRoundCornersDialog.DialogCallBack callBackdialog = new WihteRoundCornersDialog.DialogCallBack() {
		@Override
		public void bttonclick(int index) {
			builder.dismiss();
			switch (index) {
			// Only index 2 sends the request; any other button just closes the dialog.
			case 2:
				changeGoodsCollect(productId, callBack);
				break;
			default:
				break;
			}
		}

		@Override
		public void bttonclick(int index, int what) {
			
		}
	};
	private void showDialog() {
		builder = new WihteRoundCornersDialog(UserCollectionActivity.this, R.style.ExitDialogStyle, 2,
				callBackdialog);
		builder.setTitletext(R.string.user_like_cancle_delete_address);
		builder.setMessagetext(R.string.user_like_confirm_cancle_delete_address);
		builder.setButtonText(R.string.cancel, R.string.ensure);
		builder.show();
	}
	
	@Override
	public boolean onItemLongClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		// Grid positions run one ahead of collectionData indices, so position 1 maps to index 0.
		itemPosition = position - 1;
		productId = collectionData.get(position - 1).getStringNoNull("ProductId");
		showDialog();
		return true;
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ProductDetailActivity.class);
		Bundle bundle = new Bundle();
		// The same offset as the long press; the detail screen gets the product ID in a bundle
		// under "bundle_extra".
		bundle.putString("goods_id", collectionData.get(position - 1).getStringNoNull("ProductId"));
		intent.putExtra("bundle_extra", bundle);
		startActivity(intent);
	}
}
