/*
 * Binds rows of related goods, each a JSON map, into list items showing a picture, the sales name,
 * the price and, optionally, the brand name. getView reuses recycled item views through a holder
 * that xUtils fills by injection and that is kept as the view's tag. bindData then writes one row
 * into that holder. The showDiscri flag is read at bind time, so changing it affects only rows
 * bound afterwards.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.StringUtil;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.SquareImageView;

public class RelationGoodsAdapter extends MyBaseAdapter
{
	/**
	 * Whether the brand-name line is shown; it is false by default, so the line stays hidden until
	 * setShowDiscri(true) is called.
	 */
	private boolean showDiscri = false;

	public RelationGoodsAdapter(Context context)
	{
		super(context);

	}

	public boolean isShowDiscri()
	{
		return showDiscri;
	}

	public void setShowDiscri(boolean isShowDiscri)
	{
		this.showDiscri = isShowDiscri;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		RelationGoodsAdapterViewHolder relationGoodsAdapterViewHolder = null;
		// A null convertView means no recycled row is available, so a new item is inflated and its
		// holder injected once; later reuse takes the holder from the tag instead of looking the
		// views up again.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.find_detail_relationgoods_item, null);
			relationGoodsAdapterViewHolder = new RelationGoodsAdapterViewHolder();
			ViewUtils.inject(relationGoodsAdapterViewHolder, convertView);
			convertView.setTag(relationGoodsAdapterViewHolder);
		}
		else
		{
			relationGoodsAdapterViewHolder = (RelationGoodsAdapterViewHolder) convertView.getTag();
		}

		bindData(position, relationGoodsAdapterViewHolder);
		return convertView;
	}

	private void bindData(int position, RelationGoodsAdapterViewHolder relationGoodsAdapterViewHolder)
	{
		// Rows must be JsonMap instances.
		JsonMap<String, ?> item = datas.get(position);
		String imgpath = item.getStringNoNull("ProductPic");
		// The path is transformed before both the bitmap-map lookup and the ImageLoader call, so
		// the key checked and the image loaded are the same string.
		imgpath = StringUtil.get_MImage(imgpath);
		// When the application's bitmap map already holds this path, that bitmap is set directly;
		// otherwise ImageLoader loads it asynchronously with the brand default options and an
		// ImageLoaderBitmapCallBack.
		if (MyApplication.getInstance().getBitmapHashMap().containsKey(imgpath))
			relationGoodsAdapterViewHolder.relation_goods_iv.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(imgpath));
		else
			ImageLoader.getInstance().displayImage(imgpath, relationGoodsAdapterViewHolder.relation_goods_iv, MyApplication
					.getInstance().getBrandDefaultOption(), new ImageLoaderBitmapCallBack());

		relationGoodsAdapterViewHolder.goods_name_tv.setText(item.getStringNoNull("SalesName"));

		String marketPice = item.getStringNoNull("marketPice");
		String discountPrice = item.getStringNoNull("Price");
		// The market price is always shown; whether it is struck through depends on the discount
		// test below.
		relationGoodsAdapterViewHolder.goods_price_tv.setText(StringUtil.getFormatMoneyWithSign(marketPice));

		// A discount is shown only when Price is non-empty, is not the text "0" and is not
		// textually equal to marketPice. For example, marketPice "199" with Price "99" shows 99
		// and strikes through 199, while Price "199" or "0" hides the discount. The comparison is
		// on strings, so "199.00" and "199" count as different.
		if (!TextUtils.isEmpty(discountPrice) && !discountPrice.equalsIgnoreCase("0") && !discountPrice.equalsIgnoreCase(marketPice))
		{
			relationGoodsAdapterViewHolder.goods_price_discount.setVisibility(View.VISIBLE);
			relationGoodsAdapterViewHolder.goods_price_discount.setText(StringUtil.getFormatMoneyWithSign(discountPrice));
			Utils.addDeleteLine(relationGoodsAdapterViewHolder.goods_price_tv);
			relationGoodsAdapterViewHolder.goods_price_discount.setSelected(true);
		}
		else
		{
			// The strike line is cleared explicitly because a recycled view may still carry it
			// from an earlier discounted row.
			Utils.clearDeleteLine(relationGoodsAdapterViewHolder.goods_price_tv);
			relationGoodsAdapterViewHolder.goods_price_discount.setVisibility(View.GONE);
		}
		// Both branches set the visibility, since a recycled view may have been hidden while
		// showDiscri was false.
		if (showDiscri)
		{
			relationGoodsAdapterViewHolder.goods_feature_discribe_tv.setVisibility(View.VISIBLE);
			relationGoodsAdapterViewHolder.goods_feature_discribe_tv.setText(item.getStringNoNull("brandName"));
		}
		else
			relationGoodsAdapterViewHolder.goods_feature_discribe_tv.setVisibility(View.GONE);
	}

	private class RelationGoodsAdapterViewHolder
	{
		@ViewInject(R.id.goods_name_tv)
		public TextView goods_name_tv;

		@ViewInject(R.id.goods_price_tv)
		public TextView goods_price_tv;

		@ViewInject(R.id.goods_price_discount_tv)
		public TextView goods_price_discount;

		@ViewInject(R.id.goods_feature_discribe_tv)
		public TextView goods_feature_discribe_tv;

		@ViewInject(R.id.relation_goods_iv)
		public SquareImageView relation_goods_iv;

	}

}
