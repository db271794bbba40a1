/*
 * Pager adapter that shows a product's pictures one page per picture, with no looping, plus
 * optional indicator dots. initView builds exactly one view per picture. instantiateItem and
 * destroyItem add and remove that same view by position. Clicks forward parentPosition and the
 * picture index to OnItemClickListener, and page changes move the selected dot once dots exist.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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

public class GoodsRefreshPicAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private Context context;
	private LinearLayout circleFlowIndicator;
	private TextView goods_retain_tv;
	private OnItemClickListener listener;
	/**
	 * May stay null; getCount treats null as zero pictures, so the one-argument constructor builds
	 * no views.
	 */
	private List<JsonMap<String, Object>> datas;
	// 当前ViewPager所在位置
	private int currentIndex = 0;
	private List<View> mViewList = new ArrayList<View>();
	private int parentPosition = 0;

	public GoodsRefreshPicAdapter(Context context) {
		this.context = context;
		initView();
	}

	public GoodsRefreshPicAdapter(Context context, List<JsonMap<String, Object>> data) {
		this.context = context;
		this.datas = data;
		initView();
	}

	public int getParentPosition() {
		return parentPosition;
	}

	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	private void initView() {
		mViewList.clear();
		// Bounded by getCount, so a null or empty list builds nothing.
		for (int i = 0; i < getCount(); i++) {
			View view = View.inflate(context, R.layout.home_page_item_goods_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.goods_pic_iv);
			String pic_path = datas.get(i).getStringNoNull("Path");
			if(MyApplication.getInstance().getBitmapHashMap().containsKey(pic_path)){
				imageView.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(pic_path));
			}else{
				ImageLoader.getInstance().displayImage(pic_path, imageView, MyApplication.getInstance().getDefaultOption(), new ImageLoaderBitmapCallBack());
			}
			// The tag is the page index, which onClick reports as the picture position.
			view.setTag(i);
			view.setOnClickListener(this);
			mViewList.add(view);
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (datas != null) {
			count = datas.size();
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	private void adInd(LinearLayout circleFlowIndicators, int position) {
	}

	/**
	 * Dots are built only for more than two pictures, one per picture. The first dot is selected
	 * and currentIndex is reset to 0; the rest keep their default state.
	 */
	public void setIndContainerView(LinearLayout circleFlowIndicatorView) {
		if (getCount() > 2) {
			circleFlowIndicator = circleFlowIndicatorView;
			circleFlowIndicator.removeAllViews();
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(4, 0, 4, 0);
			for (int i = 0; i < getCount(); i++) {
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.indicator_bg);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				if(i == 0) {
					img.setSelected(true);
					currentIndex = i;
				}
				circleFlowIndicator.addView(img, margin);
			}
		}
	}

	public List<JsonMap<String, Object>> getData() {
		return datas;
	}

	public void setData(List<JsonMap<String, Object>> data) {
		this.datas = data;
		initView();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adds the view at index 0 of the container. This only works because destroyItem detached
		// it before it is shown again.
		container.addView(mViewList.get(position), 0);
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position rather than by the passed object; both name the same view, because
		// each page owns exactly one view.
		container.removeView(mViewList.get(position));
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick(parentPosition, (Integer) v.getTag());
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Page indexes are used directly as dot indexes; with two pictures or fewer there are no dots.
		if (circleFlowIndicator == null) return;
		// Clears the old dot and sets the new one, then remembers the new page; for example,
		// moving from page 2 to 0 clears dot 2 and selects dot 0.
		circleFlowIndicator.getChildAt(currentIndex).setSelected(false);
		circleFlowIndicator.getChildAt(arg0).setSelected(true);
		currentIndex = arg0;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(int parentPosition, int position);
	}
}
