/*
 * Lays out selectable option labels in rows that wrap by hand, measuring each label's text to
 * decide when a row is full. setParamsData rebuilds horizontal row layouts inside the holder and
 * adds each label through addItemView, which also records the checked index and attaches the
 * shared click listener. The click listener keeps a single label selected and reports its index to
 * the MyOnItemClickListener. Indices in tvs follow the data order across all rows, so a click's
 * index matches the data position.
 */
package so.shanku.essential.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.ArrayList;
import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;

public class LayoutProductInfoParams2 extends LinearLayout {

	private LinearLayout pipg_info;
	private TextView tv_title;
	private int tv_position;
	private List<TextView> tvs;
	private View.OnClickListener clickListener;
	private Context context;
	private MyOnItemClickListener itemClickListener;
	private List<JsonMap<String, Object>> data;
	LayoutInflater inflater;

	public LayoutProductInfoParams2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_position > -1) {
					tvs.get(tv_position).setSelected(false);
				}
				for (int i = 0; i < tvs.size(); i++) {
					if (v.equals(tvs.get(i))) {
						tv_position = i;
						tvs.get(tv_position).setSelected(true);
						if (itemClickListener != null)
							itemClickListener.itemClick(tvs.get(i), i);
						break;
					}
				}
			}
		};
		tvs = new ArrayList<TextView>();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_product_info_params, this);
		tv_title = (TextView) findViewById(R.id.l_p_i_tv_pro_param);
		pipg_info = (LinearLayout) findViewById(R.id.l_p_i_fgl_pro_param);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setParamsData(List<JsonMap<String, Object>> data, int defaultSelectPosition) {
		this.data = data;
		pipg_info.removeAllViews();
		tvs.clear();
		tv_position = -1;

		// The usable row width is the screen width less two half margins and two full margins.
		int containerWidth = MyApplication.getInstance().getScreenWidth()
				- context.getResources().getDimensionPixelSize(R.dimen.comon_half_margin) * 2
				- context.getResources().getDimensionPixelSize(R.dimen.common_margin) * 2;
		int remainingWidth = containerWidth;

		Paint paint = new Paint();

		// This label is only a template for reading the text size and padding; it is never added
		// to the layout.
		TextView textView = (TextView) inflater.inflate(R.layout.select_goods_params_item, null);

		int itemPadding = textView.getCompoundPaddingLeft()
				+ textView.getCompoundPaddingRight();

		paint.setTextSize(textView.getTextSize());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.comon_half_margin),
				0, 0);
		// The first row is added before the loop, so an empty list still leaves one empty row.
		LinearLayout ll_lineLayout = new LinearLayout(context);
		ll_lineLayout.setLayoutParams(params);
		ll_lineLayout.setOrientation(LinearLayout.HORIZONTAL);
		pipg_info.addView(ll_lineLayout);

		int params_item_margin = context.getResources().getDimensionPixelSize(R.dimen.goods_params_margin);
		for (int i = 0; i < data.size(); i++) {
			JsonMap<String, Object> jsonMap = data.get(i);

			String str = jsonMap.getStringNoNull("Name");
			boolean isChecked = jsonMap.getBoolean("IsChecked");

			float itemWidth = paint.measureText(str) + itemPadding;

			// Example with a container of 600, items of width 200 and a margin of 10: the first
			// two items leave 390 and then 180, so the third sees 180 <= 200 and starts a new row.
			if (remainingWidth <= itemWidth) {
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				itemParams.setMargins(0, 0, params_item_margin, 0);
				ll_lineLayout = new LinearLayout(context);
				ll_lineLayout.setLayoutParams(params);
				ll_lineLayout.setOrientation(LinearLayout.HORIZONTAL);
				pipg_info.addView(ll_lineLayout);
				addItemView(ll_lineLayout, itemParams, str, isChecked, i);
				// The reset comes before the shared subtraction below, so the wrapped item's width
				// and margin are charged to the new row: 600 - 200 + 0.5 - 10 leaves 390.
				remainingWidth = containerWidth;
			} else {
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The right margin is dropped when the item fits but its margin would not, so the
				// last item on a row can sit flush with the edge.
				if (remainingWidth <= itemWidth + params_item_margin) {
					itemParams.setMargins(0, 0, 0, 0);
				} else {
					itemParams.setMargins(0, 0, params_item_margin, 0);
				}
				addItemView(ll_lineLayout, itemParams, str, isChecked, i);
			}
			// Adding 0.5 before the int cast rounds the remaining width to the nearest pixel when
			// the value is positive.
			remainingWidth = (int) (remainingWidth - itemWidth + 0.5f - params_item_margin);
		}
	}

	/**
	 * Replaces the last child's layout params with plain wrap-content ones, which clears its
	 * margins; the group must hold at least one child, and that child must be a TextView.
	 */
	private void resetTextViewMarginsRight(ViewGroup viewGroup) {
		TextView tempTextView = ((TextView) viewGroup.getChildAt(viewGroup
				.getChildCount() - 1));
		tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void addItemView(ViewGroup viewGroup, LinearLayout.LayoutParams params, String text,
			boolean isChecked, int i) {
		TextView tvItem = (TextView) inflater.inflate(R.layout.select_goods_params_item, null);
		tvItem.setText(text);
		viewGroup.addView(tvItem, params);
		if (isChecked) {
			tvItem.setSelected(true);
			// The data index is stored, not the position within the row, so tv_position stays
			// consistent with the order of tvs.
			tv_position = i;
		}
		tvs.add(tvItem);
		tvItem.setOnClickListener(clickListener);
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
