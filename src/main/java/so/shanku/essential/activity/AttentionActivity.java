/*
 * Shows a vendor list as rows of tappable name tags and lets the user follow or unfollow a vendor.
 * The vendor request's reply fills dataAttention, and showBrands appends up to pageSize rows of
 * two or three items, continuing from startIndex. A trailing "more" label appends the next batch.
 * Tapping a name sends a follow-toggle request; its reply sets the tapped view's selected state
 * and updates the application's followed-vendor set. Leaving the screen goes to MainActivity
 * instead of plainly finishing.
 */
package so.shanku.essential.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Utils;

public class AttentionActivity extends BaseUIActivity implements View.OnClickListener {
	@ViewInject(click = "go_shopping_bt_click", id = R.id.go_shopping_bt)
	private Button go_shopping_bt;
	@ViewInject(id = R.id.attention_layout)
	private LinearLayout attention_layout;
	private LinearLayout.LayoutParams layoutParams;
	private View v;
	private String clickedVendorId;
	private TextView loadMoreTv;// 加载更多
	private int pageSize = 10;
	private int currentPage = 0;
	private boolean isHasFooter = false;
	public List<JsonMap<String, Object>> dataAttention;
	private int flag = 1;

	public static final String[] keywords = new String[] { "QQ", "BaseAnimation", "APK", "GFW", "铅笔", "短信", "桌面精灵", "MacBook Pro", "平板电脑", "雅诗兰黛", "Base",
			"笔记本", "SPY Mouse", "Thinkpad E40", "捕鱼达人", "内存清理", "地图", "导航", "闹钟", "主题", "通讯录", "播放器", "CSDN leak", "安全", "Animation", "美女", "天气", "4743G", "戴尔", "联想", "欧朋", "浏览器",
			"愤怒的小鸟", "mmShow", "网易公开课", "iciba", "油水关系", "网游App", "互联网", "365日历", "脸部识别", "Chrome", "Safari", "中国版Siri", "苹果", "iPhone5S", "摩托 ME525", "魅族 MX3", "小米" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_brand_layout);
		try {
			// A missing msg1 extra yields 0, so the field's initial 1 is overwritten on every
			// launch.
			flag = getIntent().getIntExtra("msg1", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (flag == 0) {

		}
		setCenter_title(R.string.attention_brand_title);

		// Shared row parameters: each row fills the width and wraps its height.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		getData_GetVendorList();
	}

	/**
	 * Adds up to pageSize rows, each taking two or three items from startIndex onward, then moves
	 * the footer below them. Example with 25 vendors: ten rows of two place 20 and leave
	 * startIndex at 20, so the footer appears; a later click places the last 5 and removes it.
	 */
	private void showBrands(final int page) {
		LinearLayout line = null;
		for (int i = 0; i < pageSize; i++) {
			// A fresh random row width of two or three is drawn for every row.
			int linesize = new Random().nextInt(2) + 2; // 每行个数
			line = new LinearLayout(AttentionActivity.this);
			line.setGravity(Gravity.CENTER_HORIZONTAL);
			int j;
			// Stops early at the end of the list, so the last row may hold fewer items.
			for (j = startIndex; j < startIndex + linesize && j < dataAttention.size(); j++) { // 每行数据
				LinearLayout brand_item = (LinearLayout) getLayoutInflater().inflate(R.layout.attention_brand_item, null);
				TextView attention_name_tv = (TextView) brand_item.findViewById(R.id.attention_name_tv);
				attention_name_tv.setText(dataAttention.get(j).getStringNoNull("Name"));
				// The item's list index is its tag; onClick uses it to find the vendor.
				brand_item.setTag(j);
				brand_item.setOnClickListener(this);
				startAnimation(brand_item);
				line.addView(brand_item);
			}
			attention_layout.addView(line, layoutParams);
			startIndex = j;
			// Once the list is used up, no further empty rows are added.
			if (j >= dataAttention.size()) {
				break;
			}
		}
		if (startIndex < dataAttention.size()) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			// An existing footer is removed and re-added so it ends up after the rows just
			// appended.
			if (isHasFooter) {
				attention_layout.removeView(loadMoreTv);
			} else {
				loadMoreTv = (TextView) getLayoutInflater().inflate(R.layout.simple_tv, null);
				// The tag -1 sets the footer apart from items, whose tags are indexes of zero or
				// more.
				loadMoreTv.setTag(-1);
				loadMoreTv.setTextSize(18);
				loadMoreTv.setText(R.string.more);
				loadMoreTv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.default_drawpadding));
				loadMoreTv.setOnClickListener(this);
				loadMoreTv.setGravity(Gravity.CENTER_HORIZONTAL);
				Drawable drawable = getResources().getDrawable(R.drawable.version_checking);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				loadMoreTv.setCompoundDrawables(null, null, drawable, null);
			}
			isHasFooter = true;
			attention_layout.addView(loadMoreTv, layoutParams);
		} else {

			if (isHasFooter) {
				attention_layout.removeView(loadMoreTv);
			}
		}
		currentPage++;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is kept so the follow callback can set its selected state; the reply
		// marks whichever view was tapped last.
		this.v = v;
		Integer tag = (Integer) v.getTag();
		if (tag.intValue() == -1) {
			showBrands(currentPage);
		} else {
			clickedVendorId = dataAttention.get(tag).getStringNoNull("Id");
			getDate_GetFocusOn(callBack,clickedVendorId,this);
		}
	}

	// 去选购
	public void go_shopping_bt_click(View v) {
		finish();
	}

	private void getData_GetVendorList() {
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Params_key", "StrTxt");
		map.put("UserInfoId", Utils.getUserId(this));
		GetDataQueue dataQueue = new GetDataQueue();
		dataQueue.setCallBack(callBack);
		dataQueue.setActionName("/VendorWebService.asmx/GetVendorList");
		dataQueue.setWhat(GetDataConfing.what_GetVendorList);
		dataQueue.setParamsNoJson(map);
		getDataUtil.getData(dataQueue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue queue) {
			if (queue.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext, queue.getInfo())) {
					if (queue.what == GetDataConfing.what_GetVendorList) {
						// The full vendor list replaces dataAttention, and the first batch is
						// drawn from the current startIndex.
						dataAttention = JsonParseHelper.getJsonMap_List_JsonMap(queue.getInfo(), "Info");
						showBrands(currentPage);
						startSlideUpAnimation();
					} else if (queue.what == GetDataConfing.WHAT_GET_FOCUS_ON) {
						List<JsonMap<String, Object>> dataList = JsonParseHelper.getJsonMap_List_JsonMap(queue.getInfo(), "Info");
						try {
							// An empty Info list throws here and is caught below, leaving the view
							// as it was; a missing IsFocus reads as false.
							boolean isFocus = dataList.get(0).getBoolean("IsFocus", false);
							String vendorId = dataList.get(0).getStringNoNull("VendorId");
							if (isFocus) {
								v.setSelected(true);
								MyApplication.getInstance().addAttendBrands(vendorId);
							} else {
								v.setSelected(false);
								MyApplication.getInstance().removeAttendBrands(vendorId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(mContext);
			}
			loadingToast.dismiss();
		}
	};

	/**
	 * Index of the next vendor to place; it is kept across showBrands calls so each batch
	 * continues where the last one stopped.
	 */
	int startIndex = 0;

	private void startAnimation(LinearLayout item) {
		Animation alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		// fillAfter keeps the fade-in's end state after it completes.
		alpha_in.setFillAfter(true);
		item.startAnimation(alpha_in);
	}

	private void startSlideUpAnimation() {
		Animation slide_up_in = AnimationUtils.loadAnimation(this, R.anim.slide_up_in);
		slide_up_in.setFillAfter(true);
		attention_layout.startAnimation(slide_up_in);
	}

	@Override
	public void finish() {
		// Every finish, including the one from the go-shopping button, routes to MainActivity
		// through the base class helper rather than just closing.
		jumpToAndClearAll(MainActivity.class);
	}
}
