/*
 * Binds product cards from JSON maps. Each card shows a small-image picture, an optional brand
 * line, a market price with an optional discounted price, an optional stock count that starts an
 * animation, and the sales name. Three settable ints configure the adapter: type decides whether
 * the brand line shows, while flag and parentPosition are only stored and read back through their
 * getters. Pictures come from the application's shared bitmap map when it holds them, and are
 * otherwise loaded with the brand default options.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * 首页推荐--适配器
 */
public class RecommandGoodsAdapter extends MyBaseAdapter {

	/**
	 * Kept for callers and never read by getView. The brand strip adapter sets it to 1.
	 */
	private int flag=0;
	/**
	 * A value of 0 hides the brand line, and any other value shows brandName in it.
	 */
	private int type=0;
	/**
	 * Stored for callers only, and never read by getView.
	 */
	private int parentPosition=0;
	public RecommandGoodsAdapter(Context context) {
		super(context);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	} 

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getParentPosition() {
		return parentPosition;
	}

	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	@Override
	public View getView(int position,
			View convertView, ViewGroup parent) {
		RecommandGoodsItemsAdapterViewHolder recommandGoodsItemsAdapterViewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.recommand_goods_item,
					null);

			recommandGoodsItemsAdapterViewHolder = new RecommandGoodsItemsAdapterViewHolder();
			convertView.setTag(recommandGoodsItemsAdapterViewHolder);
			// The holder is tagged and then injected, so its fields are filled before the first
			// bind uses them.
			ViewUtils.inject(recommandGoodsItemsAdapterViewHolder, convertView);
		} else {
			recommandGoodsItemsAdapterViewHolder = (RecommandGoodsItemsAdapterViewHolder) convertView
					.getTag();
		}
		final JsonMap<String, ?> data = datas.get(position);

		String productPicPath = data.getStringNoNull("ProductPic");
		// Both the cache lookup and the loader use the converted small-image path, so cache
		// entries are keyed by that form and not by the raw ProductPic value.
		productPicPath = StringUtil.get_SImage(productPicPath);
		if (MyApplication.getInstance().getBitmapHashMap()
				.containsKey(productPicPath)) {
			recommandGoodsItemsAdapterViewHolder.findproduct_hv_item_iv
					.setImageBitmap(MyApplication.getInstance()
							.getBitmapHashMap().get(productPicPath));
		} else {
			ImageLoader.getInstance().displayImage(productPicPath,
					recommandGoodsItemsAdapterViewHolder.findproduct_hv_item_iv,MyApplication.getInstance().getBrandDefaultOption() ,
					new ImageLoaderBitmapCallBack());
		}
		
		// 特征描述
		if (type==0) {
			recommandGoodsItemsAdapterViewHolder.goods_feature_discribe_tv.setVisibility(View.GONE);
		} else {
			recommandGoodsItemsAdapterViewHolder.goods_feature_discribe_tv.setVisibility(View.VISIBLE);
			recommandGoodsItemsAdapterViewHolder.goods_feature_discribe_tv
					.setText(data.getStringNoNull("brandName"));
		}
		// 市场价格
		String marketPice = data.getStringNoNull("marketPice");
		// The market price is always written. The discount check below compares raw strings, so
		// for example 99 and 99.00 count as different prices.
		String discountPrice = data.getStringNoNull("Price");
		recommandGoodsItemsAdapterViewHolder.goods_price_tv
				.setText(StringUtil.getFormatMoneyWithSign(marketPice));
		
		// 优惠价格
		if (TextUtils.isEmpty(discountPrice)
				|| discountPrice.equalsIgnoreCase("0")
				|| discountPrice.equalsIgnoreCase(marketPice)) {
			// There is no discount when Price is empty, is the string 0, or equals the market
			// price string. For example, Price 0 with marketPice 120 hides the discount view and
			// calls clearDeleteLine on the market price. Both branches reset the market price
			// view, which matters for recycled rows.
			Utils.clearDeleteLine(recommandGoodsItemsAdapterViewHolder.goods_price_tv);
			recommandGoodsItemsAdapterViewHolder.goods_price_discount
					.setVisibility(View.GONE);
		} else {
			recommandGoodsItemsAdapterViewHolder.goods_price_discount
					.setVisibility(View.VISIBLE);
			recommandGoodsItemsAdapterViewHolder.goods_price_discount
					.setText(StringUtil.getFormatMoneyWithSign(discountPrice));
			// With Price 80 and marketPice 120, the discount view shows the formatted 80 and
			// addDeleteLine is applied to the formatted 120.
			Utils.addDeleteLine(recommandGoodsItemsAdapterViewHolder.goods_price_tv);
			recommandGoodsItemsAdapterViewHolder.goods_price_discount
			.setSelected(true);
		}
		
		
		// 商品库存数量
		String retainNum = data.getStringNoNull("Number");
		// An empty Number hides the stock label. Any other text, including 0, is shown, and the
		// application starts its animation on the label on every bind.
		if (TextUtils.isEmpty(retainNum)) {
            recommandGoodsItemsAdapterViewHolder.goods_retain_tv
                    .setVisibility(View.GONE);
        } else {
            recommandGoodsItemsAdapterViewHolder.goods_retain_tv
                    .setVisibility(View.VISIBLE);
            recommandGoodsItemsAdapterViewHolder.goods_retain_tv
                    .setText(retainNum);
            MyApplication.getInstance().startAnimation(
                    recommandGoodsItemsAdapterViewHolder.goods_retain_tv);
        }
		// 商品名称
		recommandGoodsItemsAdapterViewHolder.goods_name_tv.setText(data
				.getStringNoNull("SalesName"));

		return convertView;
	}

	
	private class RecommandGoodsItemsAdapterViewHolder {
		@ViewInject(R.id.findproduct_hv_item_iv)
		public ImageView findproduct_hv_item_iv;

		@ViewInject(R.id.goods_feature_discribe_tv)
		public TextView goods_feature_discribe_tv;

		@ViewInject(R.id.goods_name_tv)
		public TextView goods_name_tv;

		@ViewInject(R.id.goods_price_tv)
		public TextView goods_price_tv;
		/**
		 * This field is bound to the goods_price_discount_tv id even though its name is shorter.
		 */
		@ViewInject(R.id.goods_price_discount_tv)
		public TextView goods_price_discount;

		@ViewInject(R.id.goods_retain_tv)
		public TextView goods_retain_tv;
		

	}

}
