/*
 * Shows a list of shops with sticky headers: each header carries the shop's name, hours and logo,
 * and the row below it shows only that shop's first product with its pictures, price, stock and
 * follow count. Both kinds of view are inflated once, get their holder filled by ViewUtils.inject,
 * and keep that holder in their tag so recycled views skip the lookups. Every bind writes the
 * current position into the tags of the clickable views. The injected click handlers read that tag
 * back and pass the position, with a HomeItemCompontType, to the registered listener.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.Constant;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.StringUtil;

/**
 * 首页适配器
 */

public class HomePageAdapter extends MyBaseAdapter implements
		StickyListHeadersAdapter {
	/**
	 * Stays null until setItemCompountClickListener is called; every click handler checks for
	 * null, so clicks before that are silently dropped.
	 */
	private ItemCompountClickListener itemCompountClickListener;

	public void setItemCompountClickListener(
			ItemCompountClickListener itemCompountClickListener) {
		this.itemCompountClickListener = itemCompountClickListener;
	}

	/**
	 * The context is handed to the superclass, from which this class inherits the context,
	 * layoutInflater and datas fields used below.
	 */
	public HomePageAdapter(Context context) {
		super(context);
	}

	/**
	 * A new row is inflated and injected only when no recycled view is offered; otherwise the
	 * holder comes back from the tag. setItemTag runs on both paths, so a recycled row's buttons
	 * report the new position rather than the one it was first built for.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ShoppingHolder shoppingHolder = null;
		if (view == null) {
			shoppingHolder = new ShoppingHolder();
			view = layoutInflater.inflate(R.layout.home_page_item, null);
			initCompont(view, shoppingHolder);
			view.setTag(shoppingHolder);
		} else {
			shoppingHolder = (ShoppingHolder) view.getTag();
		}
		setItemTag(position, shoppingHolder);
		bindData(position, shoppingHolder);
		return view;
	}

	/**
	 * Each entry of datas is one shop, and only index 0 of its ProductList is shown. The collect
	 * view's selected state mirrors isFocusOn, which defaults to false when the key is absent.
	 */
	private void bindData(int position, ShoppingHolder shoppingHolder) {
		// 每个店铺只展示第一个商品
		JsonMap<String, Object> productInfo_jsonMap = datas.get(position)
				.getList_JsonMap("ProductList").get(0);
		List<JsonMap<String, Object>> productPics = productInfo_jsonMap
				.getList_JsonMap("ProductPicList");
		shoppingHolder.goods_discribe_tv.setText(productInfo_jsonMap
				.getStringNoNull("SalesName"));
		shoppingHolder.goods_feature_discribe_tv.setText(productInfo_jsonMap
				.getStringNoNull("describe"));
		shoppingHolder.add_cart_tv.setText(StringUtil
				.getFormatMoneyWithSign(productInfo_jsonMap
						.getStringNoNull("marketPice")));
		shoppingHolder.collect_tv.setText(productInfo_jsonMap
				.getStringNoNull("FocusOnNum"));
		shoppingHolder.collect_tv.setSelected(productInfo_jsonMap.getBoolean(
				"isFocusOn", false));
		// With an empty picture list the pager is hidden and the no-picture image shown; a fresh
		// ViewPagerAdapter is created on every bind so recycled rows never show another shop's
		// pictures.
		if (productPics.size() != 0) {
			shoppingHolder.no_pic_iv.setVisibility(View.GONE);
			shoppingHolder.home_goods_pic_vp.setVisibility(View.VISIBLE);
			GoodsPicAdapter goodsPicAdapter = new GoodsPicAdapter(context,
					productPics);
			shoppingHolder.home_goods_pic_vp.setAdapter(goodsPicAdapter);
			shoppingHolder.home_goods_pic_vp.setCurrentItem(0);
		} else {
			shoppingHolder.no_pic_iv.setVisibility(View.VISIBLE);
			shoppingHolder.home_goods_pic_vp.setVisibility(View.GONE);
		}
		// Number is the remaining stock as text; an empty value hides the label with INVISIBLE,
		// which keeps its layout space so the row's height does not change.
		String goodsRetain = productInfo_jsonMap.getStringNoNull("Number");
		if (!TextUtils.isEmpty(goodsRetain)) {
			// The raw Number text fills the format specifier of the product_retain resource, so a
			// value of "5" is inserted as-is without any number parsing.
			String strFormat = context.getString(R.string.product_retain);
			shoppingHolder.goods_retain_tv.setText(String.format(strFormat, goodsRetain));
			shoppingHolder.goods_retain_tv.setVisibility(View.VISIBLE);
		} else {
			shoppingHolder.goods_retain_tv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initCompont(View view, ShoppingHolder shoppingHolder) {
		// Besides filling the @ViewInject fields from the view's children, this registers the
		// holder's @OnClick methods on those children.
		ViewUtils.inject(shoppingHolder, view);
	}

	/**
	 * The click handlers cast the view's tag to Integer, so they depend on setItemTag having
	 * stored an Integer position on that view first.
	 */
	public class ShoppingHolder {
		@ViewInject(R.id.goods_feature_discribe_tv)
		TextView goods_feature_discribe_tv;
		@ViewInject(R.id.goods_discribe_tv)
		// 商品描述
		TextView goods_discribe_tv;
		@ViewInject(R.id.goods_retain_tv)
		// 商品剩余
		TextView goods_retain_tv;
		@ViewInject(R.id.free_send_tv)
		// 免费赠送
		TextView free_send_tv;
		@ViewInject(R.id.scan_detail_tv)
		// 查看详情
		TextView scan_detail_tv;
		@ViewInject(R.id.add_cart_tv)
		// 添加购物车
		TextView add_cart_tv;
		@ViewInject(R.id.collect_tv)
		// 收藏
		TextView collect_tv;
		@ViewInject(R.id.share_iv)
		// 分享
		ImageView share_iv;
		@ViewInject(R.id.home_goods_pic_vp)
		// 商品图片
		ViewPager home_goods_pic_vp;
		@ViewInject(R.id.no_pic_iv)
		// 无图显示
		ImageView no_pic_iv;

		/**
		 * Each of these five handlers differs only in the HomeItemCompontType it reports for the
		 * clicked view.
		 */
		@OnClick(R.id.share_iv)
		public void share_iv_click(View view) {
			if (itemCompountClickListener != null) {
				itemCompountClickListener.itemCompountClick(
						(Integer) view.getTag(),
						Constant.HomeItemCompontType.SHARE);
			}
		}

		@OnClick(R.id.collect_tv)
		public void collect_tv_click(View view) {
			if (itemCompountClickListener != null) {
				itemCompountClickListener.itemCompountClick(
						(Integer) view.getTag(),
						Constant.HomeItemCompontType.COLLECT);
			}
		}

		@OnClick(R.id.add_cart_tv)
		public void add_cart_tv_click(View view) {
			if (itemCompountClickListener != null) {
				itemCompountClickListener.itemCompountClick(
						(Integer) view.getTag(),
						Constant.HomeItemCompontType.ADD2CART);
			}
		}

		@OnClick(R.id.free_send_tv)
		public void free_send_tv_click(View view) {
			if (itemCompountClickListener != null) {
				itemCompountClickListener.itemCompountClick(
						(Integer) view.getTag(),
						Constant.HomeItemCompontType.FREE_SEND);
			}
		}

		@OnClick(R.id.scan_detail_tv)
		public void scan_detail_tv_click(View view) {
			if (itemCompountClickListener != null) {
				itemCompountClickListener.itemCompountClick(
						(Integer) view.getTag(),
						Constant.HomeItemCompontType.SCAN_DETAIL);
			}
		}

	}

	/**
	 * Uses the same recycle-by-tag pattern as getView. The logo's tag is refreshed on every call,
	 * so a logo click reports the header's current position.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder = null;
		if (convertView == null) {
			headerViewHolder = new HeaderViewHolder();
			convertView = layoutInflater.inflate(R.layout.home_page_stick_head,
					null);
			ViewUtils.inject(headerViewHolder, convertView);
			convertView.setTag(headerViewHolder);
		} else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}
		headerViewHolder.shoppingMail_img_iv.setTag(position);
		bindHeadData(position, headerViewHolder);
		return convertView;
	}

	/**
	 * A header reads the same datas entry as its row. A logo already in the application's bitmap
	 * map is shown directly; otherwise ImageLoader loads it, with the brand default options and an
	 * ImageLoaderBitmapCallBack.
	 */
	private void bindHeadData(int position, HeaderViewHolder headerViewHolder) {
		JsonMap<String, ?> shopData = datas
				.get(position);
		headerViewHolder.shoppingMall_name_tv.setText(shopData
				.getStringNoNull("ShopName"));
		headerViewHolder.shoppingMall_time.setText(shopData
				.getStringNoNull("Hours"));
		String brandLogoPath = shopData.getStringNoNull("brandLogo");
		if (MyApplication.getInstance().getBitmapHashMap()
				.containsKey(brandLogoPath)) {
			headerViewHolder.shoppingMail_img_iv.setImageBitmap(MyApplication
					.getInstance().getBitmapHashMap().get(brandLogoPath));
		} else {
			ImageLoader.getInstance().displayImage(brandLogoPath,
					headerViewHolder.shoppingMail_img_iv,
					MyApplication.getInstance().getBrandDefaultOption(),
					new ImageLoaderBitmapCallBack());
		}
	}

	public class HeaderViewHolder {
		@ViewInject(R.id.brandName_tv)
		// 商标名称
		TextView shoppingMall_name_tv;
		@ViewInject(R.id.shoppingMall_time)
		TextView shoppingMall_time;
		@ViewInject(R.id.brandLogo_iv)
		// 商标图片
		ImageView shoppingMail_img_iv;

		@OnClick(R.id.brandLogo_iv)
		public void shoppingMail_img_iv_click(View view) {
			if (itemCompountClickListener != null) {
				itemCompountClickListener.itemCompountClick(
						(Integer) view.getTag(),
						Constant.HomeItemCompontType.SHOPPINGMAIL_LOGO);
			}
		}

	}

	public interface ItemCompountClickListener {
		void itemCompountClick(int position,
				Constant.HomeItemCompontType compontType);
	}

	/**
	 * Returning the position gives every row its own header id; positions 3 and 4 yield ids 3 and
	 * 4, so no two rows ever share a header.
	 */
	@Override
	public long getHeaderId(int position) {
		return position;
	}

	/**
	 * The pager gets the position too, although none of the holder's handlers read its tag.
	 */
	private void setItemTag(int position, ShoppingHolder shoppingHolder) {
		shoppingHolder.home_goods_pic_vp.setTag(position);
		shoppingHolder.free_send_tv.setTag(position);
		shoppingHolder.scan_detail_tv.setTag(position);
		shoppingHolder.add_cart_tv.setTag(position);
		shoppingHolder.collect_tv.setTag(position);
		shoppingHolder.share_iv.setTag(position);
	}
}
