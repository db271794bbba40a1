/*
 * Binds the goods of one shop inside the shopping cart, each row a JSON map showing the selection
 * mark, picture, name, price, spec text, amount and a sold-out marker. ShopCartAdapter sets
 * parentPosition and a listener before attaching this adapter. Click handlers in the holder then
 * report the parent position, an event type and the child position read from the clicked view's
 * tag. setItemTag runs before bindDatas on every getView, so the tags match the row being shown.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.StringUtil;

//购物车子布局的适配器
public class ShopGoodsListAdapter extends MyBaseAdapter
{
	public ShopGoodsListAdapter(Context context)
	{
		super(context);
	}

	public ShopGoodsListAdapter(Context context, List<? extends Map<String, ?>> datas)
	{

		super(context, datas);
	}

	/**
	 * Stays -1 until setParentPosition is called; until then every click event reports -1 as its
	 * parent.
	 */
	private int parentPosition = -1;// 所在父布局的位置，默认-1

	public int getParentPosition()
	{
		return parentPosition;
	}

	public void setParentPosition(int parentPosition)
	{
		this.parentPosition = parentPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		GoodsListAdapterViewHolder viewHolder = null;
		// Inflates and injects only when no recycled view is given; otherwise the holder stored in
		// the tag is reused.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.shopcart_goods_item, null);
			viewHolder = new GoodsListAdapterViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (GoodsListAdapterViewHolder) convertView.getTag();
		}
		setItemTag(position, viewHolder);
		bindDatas(position, viewHolder);

		return convertView;
	}

	// 设置子布局数据
	private void bindDatas(int position, GoodsListAdapterViewHolder viewHolder)
	{
		JsonMap<String, ?> shopGoodsItem_Data = datas.get(position);
		// Selection is shown through the view's selected state, so a false IsCheck clears a mark
		// left on a recycled row.
		viewHolder.select_goods_cb.setSelected(shopGoodsItem_Data.getBoolean("IsCheck"));// 判断选中状态
		// 加载商品图片
		String pic_path = shopGoodsItem_Data.getStringNoNull("ProductPic");
		// The picture path is used unchanged as both the bitmap-map key and the ImageLoader URI. A
		// hit sets the stored bitmap; a miss loads the image with the default options and an
		// ImageLoaderBitmapCallBack.
		if (MyApplication.getInstance().getBitmapHashMap().containsKey(pic_path))
			viewHolder.goods_logo.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(pic_path));
		else
			ImageLoader.getInstance().displayImage(pic_path, viewHolder.goods_logo, MyApplication.getInstance().getDefaultOption(),
					new ImageLoaderBitmapCallBack());

		// 商品状态,是否已下架
		boolean isEnable = shopGoodsItem_Data.getBoolean("isEnable");
		// Both views are set on every bind, so a recycled row does not keep another item's
		// sold-out state. A disabled item shows the marker and has its add button disabled, while
		// the subtract button stays enabled.
		viewHolder.sales_over.setVisibility((isEnable) ? View.GONE : View.VISIBLE);
		viewHolder.num_add_tv.setEnabled(isEnable);

		viewHolder.goods_name_tv.setText(shopGoodsItem_Data.getStringNoNull("ProductSaleName"));// 描述名
		viewHolder.goods_price_tv.setText(StringUtil.getFormatMoneyWithSign(shopGoodsItem_Data.getStringNoNull("ProductPrice")));//
																																															// 价格
		viewHolder.goods_discribe_tv.setText(shopGoodsItem_Data.getStringNoNull("speStrName"));// 商品特征文字描述
		// Amount is shown as the raw string from the map, without money formatting.
		viewHolder.num_tv.setText(shopGoodsItem_Data.getStringNoNull("Amount"));// 数量

	}

	// 设置子布局控件的tag
	private void setItemTag(int position, GoodsListAdapterViewHolder viewHolder)
	{
		// Each view's tag holds this row's index, which the click handlers cast back to Integer as
		// the child position.
		viewHolder.select_goods_cb.setTag(position);
		viewHolder.goods_logo.setTag(position);
		viewHolder.goods_name_tv.setTag(position);
		viewHolder.goods_price_tv.setTag(position);
		viewHolder.goods_discribe_tv.setTag(position);
		viewHolder.num_sub_tv.setTag(position);
		viewHolder.num_add_tv.setTag(position);
		viewHolder.num_tv.setTag(position);
	}

	// 子布局适配器的点击事件
	private class GoodsListAdapterViewHolder
	{
		@ViewInject(R.id.select_goods_cb)
		ImageView select_goods_cb;

		@ViewInject(R.id.goods_logo)
		ImageView goods_logo;

		@ViewInject(R.id.sales_over)
		TextView sales_over;

		@ViewInject(R.id.goods_name_tv)
		TextView goods_name_tv;

		@ViewInject(R.id.goods_price_tv)
		TextView goods_price_tv;

		@ViewInject(R.id.goods_discribe_tv)
		TextView goods_discribe_tv;

		@ViewInject(R.id.num_sub_tv)
		TextView num_sub_tv;

		@ViewInject(R.id.num_tv)
		TextView num_tv;

		@ViewInject(R.id.num_add_tv)
		TextView num_add_tv;

		// 商品是否选中
		@OnClick(R.id.select_goods_cb)
		public void select_goods_cb_click(View v)
		{
			// Each handler checks for a listener first and drops the click when none is set; both
			// the listener and parentPosition are read at click time, not at bind time.
			if (itemCompountClickListener != null)
				itemCompountClickListener.itemCompountClick(parentPosition, Constant.ShopCartItemCompontType.SELECT_GOODS_ITEM, (Integer) v.getTag());
		}

		@OnClick(R.id.num_sub_tv)
		public void num_sub_tv_click(View v)
		{
			if (itemCompountClickListener != null)
				itemCompountClickListener.itemCompountClick(parentPosition, Constant.ShopCartItemCompontType.SUB_NUM, (Integer) v.getTag());
		}

		@OnClick(R.id.num_tv)
		public void num_tv_click(View v)
		{
			if (itemCompountClickListener != null)
				itemCompountClickListener.itemCompountClick(parentPosition, Constant.ShopCartItemCompontType.NUM_EDIT, (Integer) v.getTag());
		}

		@OnClick(R.id.num_add_tv)
		public void num_add_tv_click(View v)
		{
			if (itemCompountClickListener != null)
				itemCompountClickListener.itemCompountClick(parentPosition, Constant.ShopCartItemCompontType.ADD_NUM, (Integer) v.getTag());
		}
	}

	/**
	 * ShopCartAdapter sets this to itself and forwards the events to its own listener when one is
	 * set.
	 */
	private ItemCompountClickListener itemCompountClickListener;// 接口(用于回调)

	public void setItemCompountClickListener(ItemCompountClickListener itemCompountClickListener)
	{
		this.itemCompountClickListener = itemCompountClickListener;
	}

	public interface ItemCompountClickListener
	{
		public void itemCompountClick(int parentPosition, Constant.ShopCartItemCompontType type, int childPosition);
	}
}
