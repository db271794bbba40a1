/*
 * Shows one brand per row: shop name, category text, logo, a follow toggle and a horizontally
 * scrolling strip of that brand's products. Each getView call builds a new RecommandGoodsAdapter
 * for the row's ProductList, sets its flag to 1 and attaches it to the strip. The follow state is
 * read from the application by VendorId, and taps on the toggle are passed, with the row position,
 * to the ItemAttentionChange callback given at construction. Tapping a product in the strip opens
 * ProductDetailActivity with that product's id.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;

import telromex.util.used.view.view.HorizontalListView;

/**
 * 品牌热款--适配器
 */
public class ManBrandHotAdapter extends MyBaseAdapter {

	/**
	 * Reassigned on every getView call, so it holds the product list of the row that was bound
	 * most recently.
	 */
	private List<JsonMap<String, Object>> dataHLV;

	/**
	 * Replaced on every bind, and each strip keeps the adapter instance it was given.
	 */
	private RecommandGoodsAdapter manBrandHLVAdapter;

	/**
	 * Written only inside a strip's item click handler, from the data of the row that was tapped.
	 */
	private List<JsonMap<String, Object>> dataList;
	/**
	 * May be null, and the toggle's click handler checks for that before calling it.
	 */
	private ItemAttentionChange attentionChange;

	public ManBrandHotAdapter(Context context, List<? extends Map<String, ?>> datas, ItemAttentionChange attentionChange) {
		super(context, datas);
		this.attentionChange = attentionChange;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_manbrand_list, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final JsonMap<String, Object> data = datas.get(position);
		/* 品牌名字 */
		holder.tv_name.setText(data.getStringNoNull("ShopName"));
		/* 品牌描述 */
		holder.tv_msg.setText(data.getStringNoNull("BusinessCategory"));

		String vendorId = data.getStringNoNull("VendorId");

		/* 头像加载 */
		String headlog = data.getStringNoNull("brandLog");
		if (MyApplication.getInstance().getBitmapHashMap().containsKey(headlog)) {
			holder.iv_head.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(headlog));
		} else {
			ImageLoader.getInstance().displayImage(headlog, holder.iv_head,
					MyApplication.getInstance().getBrandDefaultOption(), new ImageLoaderBitmapCallBack());
		}

		// The selected state drives the toggle's drawable state, and the label switches between
		// the attentioned and attention strings to match it.
		boolean isSelected = MyApplication.getInstance().validateAttendBrands(vendorId);
		holder.tv_if_attention.setSelected(isSelected);

		if (isSelected) {
			holder.tv_if_attention.setText(R.string.attentioned);
		} else {
			holder.tv_if_attention.setText(R.string.attention);
		}


		/* 商品列表，水平方向滚动 */
		dataHLV = data.getList_JsonMap("ProductList");
		// Building a fresh inner adapter on each bind means a recycled row never shows the
		// previous brand's products.
		manBrandHLVAdapter = new RecommandGoodsAdapter(context);
		manBrandHLVAdapter.setDatas(dataHLV);
		manBrandHLVAdapter.setFlag(1);
		holder.tv_if_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(attentionChange!=null){
					// The callback gets the toggle view itself, so it can update the label and the
					// selected state after changing the follow state. The position is the outer
					// row's, captured as final.
					attentionChange.onStatusChange(position, holder.tv_if_attention);
				}
				
			}
		});
		holder.hlv_manbrandList.setAdapter(manBrandHLVAdapter);
		holder.hlv_manbrandList.setFocusable(false);
		holder.hlv_manbrandList.setClickable(true);
		holder.hlv_manbrandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// This position is the index of the tapped product in the strip and shadows the
				// outer row position. The list is reread from this row's captured data, not from
				// the shared field, so it matches the row that was tapped.
				dataList = data.getList_JsonMap("ProductList");
				Intent intent = new Intent(context, ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goods_id", dataList.get(position).getStringNoNull("ProductId"));
				// The product id travels in a nested bundle under bundle_extra, so the detail
				// screen reads that key first and then goods_id.
				intent.putExtra("bundle_extra", bundle);
				context.startActivity(intent);

			}
		});

		return view;
	}

	private static class ViewHolder {
		@ViewInject(R.id.iv_head)
		private ImageView iv_head;

		@ViewInject(R.id.tv_name)
		private TextView tv_name;

		@ViewInject(R.id.tv_msg)
		private TextView tv_msg;

		@ViewInject(R.id.tv_if_attention)
		private TextView tv_if_attention;

		@ViewInject(R.id.hlv_manbrandList)
		private HorizontalListView hlv_manbrandList;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
	/**
	 * @Description:关注和取消关注
	 */
	public interface ItemAttentionChange {
		/**
		 * Called from the toggle's click on the UI thread, with the outer row position and the
		 * toggle view.
		 */
		void onStatusChange(int position, TextView textView);
	}
}
