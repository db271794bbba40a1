/*
 * Shows the shopping cart as one row per shop, each holding a nested non-scrolling list of that
 * shop's goods. getView reuses a holder, tags the clickable views with the row position, binds the
 * shop fields and gives the nested list a new ShopGoodsListAdapter. Clicks from the shop row and
 * from the child adapter all reach the single OnItemClickListener as (parent position, event type,
 * child position). Shop-level events pass -1 as the child position.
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

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.view.ListViewNoScroll;

public class ShopCartAdapter extends MyBaseAdapter implements ShopGoodsListAdapter.ItemCompountClickListener
{
	public ShopCartAdapter(Context context)
	{
		super(context);
	}

	public ShopCartAdapter(Context context, List<? extends Map<String, ?>> datas)
	{

		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ShopCartAdapterViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.shopcart_item, null);
			viewHolder = new ShopCartAdapterViewHolder();
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ShopCartAdapterViewHolder) convertView.getTag();
		}
		// 设置控件的tag，位置
		setTags(position, viewHolder);

		bindDatas(position, viewHolder);
		return convertView;
	}

	// 设置tag
	private void setTags(int position, ShopCartAdapterViewHolder viewHolder)
	{
		// Positions are written into the tags on every bind, not only on inflation, because a
		// reused holder would otherwise report the position of the row it showed last.
		viewHolder.select_goods_cb.setTag(position);
		viewHolder.lv_noScrool.setTag(position);
		viewHolder.brandName_tv.setTag(position);
	}

	private void bindDatas(int position, ShopCartAdapterViewHolder viewHolder)
	{
		// 设置外层数据
		JsonMap<String, ?> shopData = datas.get(position);
		viewHolder.select_goods_cb.setSelected(shopData.getBoolean("CheckendTheSecond"));// 设置选中状态
		viewHolder.brandName_tv.setText(shopData.getStringNoNull("ShopName"));// 设置品牌名
		viewHolder.brand_totle_price.setText(StringUtil.getFormatMoneyWithSign(shopData.getStringNoNull("OrderPrice")));// 设置品牌总价格

		// 子布局的适配器
		ShopGoodsListAdapter shopGoodsListAdapter = new ShopGoodsListAdapter(context);
		// A fresh child adapter on each bind keeps its parent position in step with this row; a
		// child adapter kept from a recycled view would carry the old position.
		shopGoodsListAdapter.setParentPosition(position);// 设置父布局位置（用来控制点击回调）
		// This adapter is the child's listener, so child clicks come back through
		// itemCompountClick and are forwarded with the parent position the child was given.
		shopGoodsListAdapter.setItemCompountClickListener(this);
		shopGoodsListAdapter.setDatas(shopData.getList_JsonMap("ShoppingCartList"));
		viewHolder.lv_noScrool.setAdapter(shopGoodsListAdapter);// 设置子布局数据
	}

	private class ShopCartAdapterViewHolder
	{
		@ViewInject(R.id.select_goods_cb)
		ImageView select_goods_cb;

		@ViewInject(R.id.brandName_tv)
		TextView brandName_tv;

		@ViewInject(R.id.brand_totle_price)
		TextView brand_totle_price;

		@ViewInject(R.id.lv_noScrool)
		ListViewNoScroll lv_noScrool;

		@OnClick(R.id.select_goods_cb)
		public void select_goods_cb(View v)
		{
			// Handlers read the listener at click time, so a listener set after the rows were
			// built still receives events; with no listener set, the click is dropped.
			if (itemClickListener != null)
				itemClickListener.onItemClick((Integer) v.getTag(), Constant.ShopCartItemCompontType.SELECT_GOODS_BRAND, -1);
		}

		@OnClick(R.id.brandName_tv)
		public void brandName_tv_click(View v)
		{
			// The brand-name click takes its position from the nested list's tag, which setTags
			// sets to the same row position as the name's own tag.
			if (itemClickListener != null)
				itemClickListener.onItemClick((Integer) lv_noScrool.getTag(), Constant.ShopCartItemCompontType.CLICK_BRAND_NAME, -1);
		}

		@OnItemClick(R.id.lv_noScrool)
		public void lv_noScrool_item_click(AdapterView<?> parent, View v, int pos, long id)
		{
			// Item clicks on the nested list report the tapped child index as the third argument.
			if (itemClickListener != null)
				itemClickListener.onItemClick((Integer) lv_noScrool.getTag(), Constant.ShopCartItemCompontType.CLICK_GOODS_ITEM, pos);
		}
	}

	@Override
	public void itemCompountClick(int parentPosition, Constant.ShopCartItemCompontType type, int childPosition)
	{
		// Forwards child events unchanged; nothing happens when no listener has been set.
		if (itemClickListener != null)
		{
			itemClickListener.onItemClick(parentPosition, type, childPosition);
		}
	}

	private OnItemClickListener itemClickListener;// 对象监听

	public void setOnItemClickListener(OnItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener
	{
		public void onItemClick(int parentPosition, Constant.ShopCartItemCompontType type, int childPosition);
	}

}
