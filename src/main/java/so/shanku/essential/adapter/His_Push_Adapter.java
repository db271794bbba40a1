/*
 * Lists past push messages in the his_push_item layout, one row per map in the inherited datas,
 * reusing rows through a ViewHolder kept in the view tag. This constructor passes no list, so rows
 * arrive later through setDatas.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import so.shanku.essential.R;

/**
 * 历史推送列表的适配器: each message's Title and CreateTime. A message already read (IsRead) shows
 * its title in the selected (read) colour.
 */
public class His_Push_Adapter extends MyBaseAdapter {

	public His_Push_Adapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.his_push_item, parent, false);
			holder = new ViewHolder(convertView);
			// The holder is kept in the tag so recycled rows skip the injection lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JsonMap<String, Object> data = datas.get(position);
		holder.push_title.setText(data.getStringNoNull("Title"));
		// Set on every bind so a recycled row does not keep the previous message's read state.
		holder.push_title.setSelected(data.getBoolean("IsRead"));
		holder.push_time.setText(data.getStringNoNull("CreateTime"));
		return convertView;
	}

	private static class ViewHolder {
		@ViewInject(R.id.push_title)
		private TextView push_title;
		@ViewInject(R.id.push_time)
		private TextView push_time;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
