/*
 * Builds a titled block of selectable option labels, one per JSON entry, placed in a FixGridLayout
 * with fixed cell sizes. setParamsData clears and rebuilds the labels, marks entries whose
 * IsChecked flag is true and records the selected index in tv_position. One shared click listener
 * keeps a single clicked label selected and passes the new index to the MyOnItemClickListener.
 * tv_position and the tvs list are used by both paths and stay aligned with the data order.
 */
package so.shanku.essential.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.gridview.FixGridLayout;

import java.util.ArrayList;
import java.util.List;

import so.shanku.essential.R;

public class LayoutProductInfoParams extends LinearLayout {

	private FixGridLayout pipg_info;
	private TextView tv_title;
	private float mydp;
	private float width;
	private float height;
	private int tv_position;
	private List<TextView> tvs;
	private View.OnClickListener clickListener;
	private Context context;
	private MyOnItemClickListener itemClickListener;
	private List<JsonMap<String, Object>> data;

	/**
	 * The context must be an Activity, since its window manager is read here; any other Context
	 * type makes the cast throw.
	 */
	public LayoutProductInfoParams(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division truncates before one is added, so a screen 1080 pixels wide gives 1080
		// / 480 = 2, plus 1, giving 3.
		mydp = dm.widthPixels / 480 + 1;
		width = dm.widthPixels;
		height = dm.heightPixels;
		init();
	}

	private void init() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the previous label first keeps at most one selected; -1 means nothing
				// is selected yet.
				if (tv_position > -1) {
					tvs.get(tv_position).setSelected(false);
				}
				// A label's index in tvs equals its data position, because setParamsData adds
				// labels in list order.
				for (int i = 0; i < tvs.size(); i++) {
					if (v.equals(tvs.get(i))) {
						tv_position = i;
						v.setSelected(true);
						if (itemClickListener != null)
							itemClickListener.itemClick(tvs.get(i), i);
						break;
					}
				}
			}
		};
		tvs = new ArrayList<TextView>();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_product_info_params, this);
		tv_title = (TextView) findViewById(R.id.l_p_i_tv_pro_param);
		pipg_info = (FixGridLayout) findViewById(R.id.l_p_i_fgl_pro_param);
		pipg_info
				.setmCellHeight((int) context.getResources().getDimension(R.dimen.shopping_height));
		pipg_info.setmCellWidth((int) context.getResources().getDimension(R.dimen.shopping_width));
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setParamsData(List<JsonMap<String, Object>> data, int defaultSelectPosition) {
		this.data = data;
		pipg_info.removeAllViews();
		tvs.clear();
		// The reset before the loop leaves -1 when no entry is checked; if several entries are
		// checked, the index ends on the last one.
		tv_position = -1;
		int i = 0;
		for (JsonMap<String, Object> jsonMap : data) {
			// Each label sits in its own padded wrapper, so the grid's fixed cells get spacing
			// around the text.
			LinearLayout ll = new LinearLayout(context);
			ll.setPadding(
					(int) context.getResources().getDimension(R.dimen.shopping_padding_left),
					(int) context.getResources().getDimension(R.dimen.shopping_padding_top),
					(int) context.getResources().getDimension(R.dimen.shopping_padding_right),
					(int) context.getResources().getDimension(R.dimen.shopping_padding_bottom));
			TextView tv = (TextView) View.inflate(context, R.layout.select_goods_params_item, null);
			tv.setText(jsonMap.getStringNoNull("Name"));
			if (jsonMap.getBoolean("IsChecked")) {
				tv.setSelected(true);
				tv_position = i;
			}
			tv.setOnClickListener(clickListener);
			ll.addView(tv);
			tvs.add(tv);
			pipg_info.addView(ll);
			i++;
		}
	}

	public int getTv_position() {
		return tv_position;
	}

	public interface MyOnItemClickListener {
		public void itemClick(View v, int position);
	}

	public void setItemClickListener(MyOnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public List<JsonMap<String, Object>> getData() {
		return data;
	}

};
