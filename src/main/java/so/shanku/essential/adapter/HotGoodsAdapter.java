/*
 * Shows hot-selling products in a ViewPager. initView builds every page up front from the data,
 * with price, sales name and image, keeps the pages in mViewList, and instantiateItem only adds
 * the stored view. The adapter is also meant to be the pager's page change listener:
 * onPageSelected points goodsPrice_tv and salesName_tv at the selected page, replays their
 * animation, and moves the selected dot in the row built by setIndContainerView. setData replaces
 * the list and rebuilds all pages.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.StringUtil;

/**
 * 热销商品
 * 
 */
public class HotGoodsAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private Context context;
	private List<View> mViewList = new ArrayList<View>();
	private LinearLayout circleFlowIndicator;
	private int currentIndex = 0;
	/**
	 * The views startAnimation animates: those of the selected page (onPageSelected sets them).
	 */
	private TextView goodsPrice_tv;
	private TextView salesName_tv;

	/** * 销售信息 */
	private List<JsonMap<String, Object>> datas;

	/**
	 * With no data, getCount is 0 and initView builds no pages.
	 */
	public HotGoodsAdapter(Context context) {
		this.context = context;
		initView();
	}

	public HotGoodsAdapter(Context context, List<JsonMap<String, Object>> data) {
		this.context = context;
		this.datas = data;
		initView();
	}

	/**
	 * After the loop, goodsPrice_tv and salesName_tv point at the last page's views until
	 * onPageSelected re-points them.
	 */
	private void initView() {
		mViewList.clear();
		for (int i = 0; i < getCount(); i++) {
			final int index = i;
			JsonMap<String, Object> jsonMap = datas.get(i);
			View view = View.inflate(context, R.layout.shop_hot_goods_item, null);
			// 图片
			ImageView imageView = (ImageView) view.findViewById(R.id.shop_hot_goods_iv);

			// 热销价格
			goodsPrice_tv = (TextView) view.findViewById(R.id.goods_price_tv);
			String goodPrice = jsonMap.getStringNoNull("Price");
			// An empty price hides the label but keeps its space.
			if (TextUtils.isEmpty(goodPrice)) {
				goodsPrice_tv.setVisibility(View.INVISIBLE);
			} else {
				goodsPrice_tv.setText(StringUtil.getFormatMoneyWithSign(goodPrice));
			}
			// 热销描述信息
			salesName_tv = (TextView) view.findViewById(R.id.goods_discribe_tv);
			String salesName = jsonMap.getStringNoNull("SalesName");
			if (TextUtils.isEmpty(salesName)) {
				salesName_tv.setVisibility(View.INVISIBLE);
			} else {
				salesName_tv.setText(salesName);
			}

			String pic_path = jsonMap.getStringNoNull("ProductPic");
			if (MyApplication.getInstance().getBitmapHashMap().containsKey(pic_path)) {
				imageView.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(pic_path));
			} else {
				ImageLoader.getInstance().displayImage(pic_path, imageView, MyApplication.getInstance().getDefaultOption(), new ImageLoaderBitmapCallBack());
			}
			mViewList.add(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						// index is a per-page final copy, so each page reports its own position.
						listener.onItemClick(index);
					}
				}
			});
		}
	}

	/**
	 * One Animation instance drives both views. The fields are null until at least one page has
	 * been built.
	 */
	public void startAnimation(){
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_goods_hot);
		salesName_tv.startAnimation(animation);
		goodsPrice_tv.startAnimation(animation);
	}
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public List<JsonMap<String, Object>> getData() {
		return datas;
	}

	public void setData(List<JsonMap<String, Object>> datas) {
		this.datas = datas;
		initView();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page view itself is the key object, which is why isViewFromObject compares by
		// identity.
		container.addView(mViewList.get(position), 0);
		return mViewList.get(position);
	}

	public void setIndContainerView(LinearLayout indicatorContainer) {
		// With fewer than two items no dots are built, and circleFlowIndicator is left as it was,
		// which may be null.
		if (getCount() >= 2) {
			circleFlowIndicator = indicatorContainer;
			circleFlowIndicator.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 0, 4, 0);
			for (int i = 0; i < getCount(); i++) {
				ImageView iv = new ImageView(context);
				iv.setImageResource(R.drawable.indicator_bg);
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (i == 0) {
					iv.setSelected(true);
					currentIndex = i;
				}
				circleFlowIndicator.addView(iv, lp);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Views are looked up again on the selected page because the fields otherwise hold the
		// last page built.
		goodsPrice_tv = (TextView) mViewList.get(position).findViewById(R.id.goods_price_tv);
		salesName_tv = (TextView) mViewList.get(position).findViewById(R.id.goods_discribe_tv);
		startAnimation();
		// An exception here is caught and printed, so a missing indicator or dot never stops
		// currentIndex from updating.
		try {
			circleFlowIndicator.getChildAt(currentIndex).setSelected(false);
			circleFlowIndicator.getChildAt(position).setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		currentIndex = position;
	}

	public interface OnItemClickListener {
		public void onItemClick(int index);
	}

	private OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
