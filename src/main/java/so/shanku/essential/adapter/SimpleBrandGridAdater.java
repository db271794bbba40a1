/*
 * Shows each entry of the inherited data list as one text row holding its "ShopName" value.
 * Recycled row views are reused through a holder kept in the view's tag, and xUtils annotation
 * injection fills the holder's fields. The row count is the size of that list.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;

public class SimpleBrandGridAdater extends MyBaseAdapter {

	public SimpleBrandGridAdater(Context context, List<? extends Map<String, ?>> datas) {
		super(context, datas);
	}
	
	public SimpleBrandGridAdater(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingMallSelectHolder holder = null;
		// With no recycled row, a new one is inflated and its holder stored as the tag; otherwise
		// the tag holder is reused, which works because every row this adapter makes carries one.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.textview_shopmall_right, parent, false);
			holder = new ShoppingMallSelectHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ShoppingMallSelectHolder) convertView.getTag();
		}

		JsonMap<String, Object> data=datas.get(position);
		
		holder.tv_shopmall_right.setText(data.getStringNoNull("ShopName"));

		return convertView;
	}

	@Override
	public int getCount() {
		// The count comes straight from the inherited list, so that list has to be set before the
		// list view asks for it.
		return datas.size();
	}

	public class ShoppingMallSelectHolder {
		@ViewInject(R.id.tv_shopmall_right)
		public TextView tv_shopmall_right;

		public ShoppingMallSelectHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}

	}
}
