/*
 * Shows a titled grid of option items whose views come from GoodsParamsAdapter, with a
 * GridViewNoScroll added inside the shared layout's holder. setParamsData installs a new adapter
 * and takes the starting selection from it. The grid's item-click handler moves the selection and
 * notifies the MyOnItemClickListener. tv_position is the only selection state, and both paths use
 * it.
 */
package so.shanku.essential.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.adapter.GoodsParamsAdapter;

public class LayoutProductInfoParams1 extends LinearLayout {

	private GridViewNoScroll pipg_info;
	private TextView tv_title;
	private int tv_position;
	private Context context;
	private MyOnItemClickListener itemClickListener;
	private List<JsonMap<String, Object>> data;

	public LayoutProductInfoParams1(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public LayoutProductInfoParams1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public LayoutProductInfoParams1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_product_info_params, this);
		tv_title = (TextView) findViewById(R.id.l_p_i_tv_pro_param);
		// The shared layout's holder is a plain LinearLayout; the grid goes inside it.
		pipg_info = new GridViewNoScroll(context);
		((LinearLayout) findViewById(R.id.l_p_i_fgl_pro_param)).addView(pipg_info);
		pipg_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the item that is already selected does nothing, so the listener fires
				// only when the selection changes.
				if (tv_position != position) {
					view.setSelected(true);
					if (tv_position > -1) {
						// The previous item is found by its child index in the grid, with
						// tv_position used as that index.
						parent.getChildAt(tv_position).setSelected(false);
					}
					tv_position = position;
					if (itemClickListener != null)
						itemClickListener.itemClick(view, position);
				}
			}
		});
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setParamsData(List<JsonMap<String, Object>> data, int defaultSelectPosition) {
		this.data = data;
		// A fresh adapter on each call replaces the previous items entirely, and the starting
		// selection is whatever position the adapter reports as checked.
		GoodsParamsAdapter adapter = new GoodsParamsAdapter(context, data);
		pipg_info.setAdapter(adapter);
		tv_position = adapter.getCheckedPosition();
		adapter.notifyDataSetChanged();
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
