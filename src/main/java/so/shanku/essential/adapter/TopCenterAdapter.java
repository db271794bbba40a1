/*
 * Shows each top category's name in a one-TextView row and marks at most one row as selected, the
 * one whose position equals selectIndex.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;

/**
 * 商城顶部分类列表的适配器: each top category's "name"; the row at the selected index shows
 * selected.
 */
public class TopCenterAdapter extends MyBaseAdapter {

	/**
	 * -1 means no row is selected.
	 */
	private int selectIndex = -1;

	public TopCenterAdapter(Context context, List<? extends Map<String, ?>> datas) {
		super(context, datas);
	}

	/**
	 * Takes effect on the next bind, so callers must call notifyDataSetChanged; any index outside
	 * the rows, such as -1, selects none.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.tv_shopping_top, parent, false);
		}
		// The row layout's root must itself be a TextView, or this cast fails.
		TextView tv = (TextView) convertView;
		tv.setText(datas.get(position).getStringNoNull("name"));
		tv.setSelected(position == selectIndex);
		return convertView;
	}
}
