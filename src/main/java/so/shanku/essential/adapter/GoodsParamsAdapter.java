/*
 * Shows selectable parameter options as rows whose root view is a TextView labelled with the
 * record's "Name". A row is drawn selected when its record's "IsChecked" is true. As a side effect
 * of binding, checkedPosition records the position of the most recently bound checked row.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;

public class GoodsParamsAdapter extends MyBaseAdapter {
	
	/**
	 * Only changes when a checked row is bound in getView or when the setter is called, so it
	 * reflects the last checked row drawn, not a scan of all the data; it starts at 0.
	 */
	private int checkedPosition;
	
	public int getCheckedPosition() {
		return checkedPosition;
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	public GoodsParamsAdapter(Context context) {
		super(context);
	}

	public GoodsParamsAdapter(Context context,
			List<? extends Map<String, ?>> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JsonMap<String,Object> data = datas.get(position);
		GoodsParamsAdapterViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new GoodsParamsAdapterViewHolder();
			convertView = View.inflate(context, R.layout.select_goods_params_item, null);
			convertView.setTag(viewHolder);
			// The layout's root must itself be a TextView, or this cast throws.
			viewHolder.textView = (TextView)convertView;
		} else {
			viewHolder = (GoodsParamsAdapterViewHolder)convertView.getTag();
		}
		viewHolder.textView.setText(data.getStringNoNull("Name"));
		// Both branches set the selected state, so a recycled row never keeps the selection of the
		// option it showed before.
		if(data.getBoolean("IsChecked")) {
			viewHolder.textView.setSelected(true);
			checkedPosition = position;
		} else {
			viewHolder.textView.setSelected(false);
		}
		return convertView;
	}
	
	class GoodsParamsAdapterViewHolder {
		TextView textView;
	}	
}
