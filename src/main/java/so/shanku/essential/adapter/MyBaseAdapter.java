package so.shanku.essential.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

/**
 * Base of the list adapters: keeps the context, an inflater and the rows. The list given to
 * setDatas is kept, not copied, so rows the caller adds to it show after notifyDataSetChanged.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater layoutInflater;
	protected List<JsonMap<String, Object>> datas;

	public MyBaseAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public MyBaseAdapter(Context context, List<? extends Map<String, ?>> datas) {
		this(context);
		setDatas(datas);
	}

	/**
	 * null empties the list. The view is not refreshed here; callers call notifyDataSetChanged.
	 */
	@SuppressWarnings("unchecked")
	public void setDatas(List<? extends Map<String, ?>> datas) {
		// Unchecked cast, so every row must really be a JsonMap, or binding the row fails when it
		// is read.
		this.datas = (List<JsonMap<String, Object>>) datas;
	}

	@Override
	public int getCount() {
		// Null datas counts as zero rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
