/*
 * Renders each section record as a row with a title, a large image and a horizontal list of
 * products, and reports clicks to one ItemClickListener. getView reuses rows through the tag, then
 * setItemTag stamps the row position on the child views and bindData fills them from the record.
 * The click handlers in the holder read those tags back, so the tags are reset on every bind,
 * recycled rows included. Without that, a click on a recycled row would report the section it
 * showed before.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;

import telromex.util.used.view.view.HorizontalListView;

public class FindProductAdapter extends MyBaseAdapter {

	/**
	 * May be null; the click handlers check it first and ignore clicks while it is unset.
	 */
	private ItemClickListener itemClickListener;

	public ItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public FindProductAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FindProductAdapterViewHolder viewHolder = null;

		if (convertView == null) {
			// Inflated without a parent, then injected once; later binds reuse the holder from the
			// tag.
			convertView = layoutInflater.inflate(R.layout.findproduct_fragment_layout_item, null);
			viewHolder = new FindProductAdapterViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FindProductAdapterViewHolder) convertView.getTag();
		}

		// Runs before bindData on every call, including for recycled rows, so the positions read
		// by the click handlers always match the record now shown.
		setItemTag(position, viewHolder);   //绑定标签

		bindData(position, viewHolder);     //绑定数据

		return convertView;
	}

	private void setItemTag(int position, FindProductAdapterViewHolder viewHolder) {

		viewHolder.find_item_big_title_tv.setTag(position);     //标题

		viewHolder.find_item_more_tv.setTag(position);          //更多	

		viewHolder.big_iv.setTag(position);                     //大图

		viewHolder.find_page_item_hv.setTag(position);          //子项
	}

	/**
	 * Builds a fresh RecommandGoodsAdapter of type 1 on each bind, fed with the record's
	 * "ProductList". The nested list therefore never shows the products of a section it showed
	 * earlier. The big image is taken from the application's bitmap map when its path is already
	 * there; otherwise ImageLoader loads it with the default options and an
	 * ImageLoaderBitmapCallBack.
	 */
	private void bindData(int position, FindProductAdapterViewHolder viewHolder) {
		JsonMap<String, Object> data = datas.get(position);
		ArrayList<JsonMap<String, Object>> recommandGoodsList = (ArrayList<JsonMap<String, Object>>) data.getList_JsonMap("ProductList");
		RecommandGoodsAdapter adapter = new RecommandGoodsAdapter(context);    //子项添加	
		adapter.setType(1);
		adapter.setDatas(recommandGoodsList);
		viewHolder.find_page_item_hv.setAdapter(adapter);
		viewHolder.find_item_big_title_tv.setText(data.getStringNoNull("Title"));    //设置标题
		String picPath = data.getStringNoNull("MainImage");       //设置图片
		if(MyApplication.getInstance().getBitmapHashMap().containsKey(picPath)){
		    viewHolder.big_iv.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(picPath));
		}else{
			ImageLoader.getInstance().displayImage(picPath, viewHolder.big_iv, MyApplication.getInstance().getDefaultOption(), new ImageLoaderBitmapCallBack());
		}

	}

	/**
	 * An inner, non-static class, so the annotated handlers can reach the enclosing adapter's
	 * itemClickListener.
	 */
	public class FindProductAdapterViewHolder {
		@ViewInject(R.id.find_item_big_title_tv)
		public TextView find_item_big_title_tv;
		@ViewInject(R.id.find_item_more_tv)
		public TextView find_item_more_tv;
		@ViewInject(R.id.big_iv)
		public ImageView big_iv;
		@ViewInject(R.id.find_page_item_hv)
		public HorizontalListView find_page_item_hv;

		/**
		 * Reports MORE_CLICK with the section position read from the tag set in setItemTag, and -1
		 * as the child position because no product was clicked.
		 */
		@OnClick(R.id.find_item_more_tv)
		public void find_item_more_tv(View view) {
			if (itemClickListener != null) {
				itemClickListener.onItemClickListener(Constant.FindItemCompontType.MORE_CLICK, (Integer) view.getTag(), -1);
			}
		}
		/**
		 * Reports RECOMMANDOODS with the section position taken from the horizontal list's own tag
		 * and the index of the product clicked inside that list.
		 */
		@OnItemClick(value = { R.id.find_page_item_hv })
		public void find_page_item_hv_ItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (itemClickListener != null) {
				itemClickListener.onItemClickListener(Constant.FindItemCompontType.RECOMMANDOODS, (Integer) find_page_item_hv.getTag(), position);
			}
		}
	}

	/**
	 * type tells which part was clicked, parentPosition is the row index, and position is the
	 * product index, or -1 for the "more" link.
	 */
	public interface ItemClickListener {
		void onItemClickListener(Constant.FindItemCompontType type, int parentPosition, int position);
	}
}
