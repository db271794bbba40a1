package so.shanku.essential.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import aym.util.json.JsonMap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;

/**
 * Pager adapter that cycles one page per entry in data and keeps a row of dot indicators in step
 * with the selected page; it registers as its own page-change listener.
 */
public class ShowBigImageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private Context context;
	private List<JsonMap<String, Object>> data;
	private List<View> mViewList = new ArrayList<View>();
	private LinearLayout circleFlowIndicator;
	private int currentIndex = 0;

	public ShowBigImageAdapter(){
	}
	public ShowBigImageAdapter(Context context, List<JsonMap<String, Object>> data){
		this.context = context;
		this.data = data;
		initView();
	}
	
	/**
	 * Builds one page view per entry up front (again on setData), so every page view exists
	 * beforehand and pages are reused by index instead of created on demand.
	 */
	private void initView() {
		mViewList.clear();
		// 初始化网络图片
		for (int i = 0; i < data.size(); i++) {
			String picPath = data.get(i).getStringNoNull("Path");// 本地地址或者网络地址
			final View view = View.inflate(context, R.layout.show_big_image_item, null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.galleryshow_image_item);
			// A bitmap already held in the application map is shown directly; otherwise the image
			// loader fetches it with the default options.
			if (MyApplication.getInstance().getBitmapHashMap().containsKey(picPath)) {
				imageView.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(picPath));

			} else {
				ImageLoader.getInstance().displayImage(picPath,
						imageView, MyApplication.getInstance().getDefaultOption(),new ImageLoaderBitmapCallBack());
			}
			mViewList.add(view);
		}
	}


	public List<JsonMap<String, Object>> getData() {
		return data;
	}
	public void setData(List<JsonMap<String, Object>> data) {
		this.data = data;
		initView();
	}
	
	@Override
	public int getCount() {
		// Reports an effectively endless count so the pager can keep swiping; the real page is
		// always position modulo data.size(), so an empty data list has no pages at all.
		return data.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object serves every position congruent modulo data.size(), so it may still
		// be attached to another slot.
		RelativeLayout pageView = (RelativeLayout) mViewList.get(position % data.size());
		// Detaching from the current parent first is required, since adding a view that already
		// has a parent throws; a view with no parent makes getParent null and the failure is
		// caught and logged.
		try {
			ViewPager viewPager = (ViewPager) pageView.getParent();
			viewPager.removeView(pageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		container.addView(pageView, 0);
		return mViewList.get(position % data.size());

	}

	/**
	 * Left empty on purpose: page views are shared across positions, and removing one here could
	 * pull off a view still shown at another position.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	/**
	 * Fills the given container with one dot per entry and marks the first as selected; with fewer
	 * than two entries nothing is set up, and onPageSelected leaves the missing dots alone.
	 */
	public void setIndContainerView(LinearLayout indicatorContainer) {
		if (data.size() < 2) {
			return;
		}
		this.circleFlowIndicator = indicatorContainer;
		circleFlowIndicator.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(4, 0, 4, 0);
		ImageView iv;
		for (int i = 0; i < data.size(); i++) {
			iv = new ImageView(context);
			iv.setImageResource(R.drawable.indicator_bg);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (i == 0) {
				iv.setSelected(true);
				currentIndex = i;
			} else {
				iv.setSelected(false);
			}
			circleFlowIndicator.addView(iv, lp);
		}
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// currentIndex holds the raw pager position, so both indices are reduced modulo
		// data.size(); for 3 entries, position 7 lights dot 1.
		if (circleFlowIndicator == null) return;
		circleFlowIndicator.getChildAt(currentIndex%data.size()).setSelected(false);
		circleFlowIndicator.getChildAt(position%data.size()).setSelected(true);
		currentIndex=position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}
	
	
}
