/*
 * Pager adapter that shows a product's pictures as an endlessly looping ViewPager and drives a row
 * of indicator dots. With two or more pictures getCount reports Integer.MAX_VALUE, and positions
 * are mapped back to a small pool of prebuilt views with modulo. Views are never removed in
 * destroyItem; instantiateItem moves them to their new position instead. As the page listener it
 * moves the selected dot, and it forwards picture clicks with the picture index and
 * parentPosition. setData rebuilds the pool, and setIndContainerView has to be called first for
 * dot updates to take effect; until then, page changes only log a caught exception.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;

public class GoodsPicAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private Context context;
	private LinearLayout circleFlowIndicator;
	private TextView goods_retain_tv;
	private OnItemClickListener listener;
	/**
	 * Starts empty, so the one-argument constructor builds no views and reports no pages.
	 */
	private List<JsonMap<String, Object>> datas = new ArrayList<JsonMap<String, Object>>();
	// 当前ViewPager所在位置
	private int currentIndex = 0;
	/**
	 * One view exists per image (two per image when there are exactly two, so the pages on both
	 * sides of the shown one are not one view), reused across the looping positions.
	 */
	private List<View> mViewList = new ArrayList<View>();
	/**
	 * Passed back unchanged with every click so the listener can tell which outer item this pager
	 * belongs to.
	 */
	private int parentPosition = 0;

	public GoodsPicAdapter(Context context) {
		this.context = context;
		// datas starts empty, so there are no pages until setData.
		initView();
	}

	public GoodsPicAdapter(Context context, List<JsonMap<String, Object>> data) {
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
		// Two pictures give four views whose picture indexes are 0, 1, 0, 1 (for example i = 3
		// gives 3 % 2 = 1). Three pictures give three views, and zero gives none, so the modulo
		// below never divides by zero.
		for (int i = 0; i < (datas.size() == 2 ? 4 : datas.size()); i++) {
			View view = View.inflate(context, R.layout.home_page_item_goods_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.goods_pic_iv);
			String pic_path = datas.get(i % datas.size()).getStringNoNull("Path");
			if(MyApplication.getInstance().getBitmapHashMap().containsKey(pic_path)){
				imageView.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(pic_path));
			}else{
				ImageLoader.getInstance().displayImage(pic_path, imageView, MyApplication.getInstance().getDefaultOption(), new ImageLoaderBitmapCallBack());
			}
			// The tag is the picture index, not the view index, so onClick reports the same number
			// for both views that share a picture.
			view.setTag(i % datas.size());
			view.setOnClickListener(this);
			mViewList.add(view);
		}
	}

	/**
	 * One picture gives a single page with no looping, and an empty list gives no pages.
	 */
	@Override
	public int getCount() {
		// 两张及以上图片时无限循环滚动
		 return datas.size()>=2?Integer.MAX_VALUE:datas.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	private void adInd(LinearLayout circleFlowIndicators, int position) {
	}

	/**
	 * Builds the dots only for two or more pictures, one per picture rather than per pooled view,
	 * so two pictures give two dots. The first dot is selected and currentIndex goes back to 0.
	 */
	public void setIndContainerView(LinearLayout circleFlowIndicators) {
		if(datas.size() >=2){
			circleFlowIndicator = circleFlowIndicators;
			circleFlowIndicator.removeAllViews();
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(4, 0, 4, 0);
			for (int i = 0; i < datas.size(); i++) {
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.indicator_bg);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				if(i == 0) {
					img.setSelected(true);
					currentIndex = i;
				} else {
					img.setSelected(false);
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
		// Maps the looping position to a pooled view; for example, position 5 with four views
		// gives view 1. A pooled view may still be attached where it was shown before, so it is
		// detached first, because a view can have only one parent. The layout root must be a
		// RelativeLayout; a failed cast of its parent is caught and logged.
		RelativeLayout group = (RelativeLayout) mViewList.get(position % mViewList.size());
		try {
			ViewPager viewPager = (ViewPager) group.getParent();
			if(viewPager != null) {
				viewPager.removeView(group);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		container.addView(group, 0);
		return mViewList.get(position % mViewList.size());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {}

	/**
	 * Reports the picture index stored as the tag in initView.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick(parentPosition, (Integer) v.getTag());
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * currentIndex keeps the raw page position, and modulo is applied when reading; for example,
	 * page 7 with three pictures selects dot 1. A missing dot container or an empty list throws
	 * here, and the exception is caught and logged.
	 */
	@Override
	public void onPageSelected(int arg0) {
		try {
			circleFlowIndicator.getChildAt(currentIndex % datas.size()).setSelected(false);
			circleFlowIndicator.getChildAt(arg0 % datas.size()).setSelected(true);
			currentIndex = arg0;
		} catch(Exception e) {
			e.printStackTrace();
		}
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
