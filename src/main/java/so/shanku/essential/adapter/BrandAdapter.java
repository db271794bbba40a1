/*
 * Binds brand records to rows of R.layout.item_brand and reuses each row through a ViewHolder kept
 * as the row's tag. Each row shows the record's "Name" with an underline drawable below the text,
 * and the drawable cycles through three resources by position. It relies on MyBaseAdapter for
 * layoutInflater, context and datas.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

import so.shanku.essential.R;

public class BrandAdapter extends MyBaseAdapter {

	public BrandAdapter(Context context) {
		super(context);
	}

	public BrandAdapter(Context context,
			List<? extends Map<String, ?>> datas) {
		super(context, datas);
	}
	
	/**
	 * Holds the record of the row most recently bound; every getView call overwrites it, so it
	 * only means something inside that call.
	 */
	private JsonMap data;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_brand, parent,false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Picks the underline colour: positions 0, 3, 6 get brand_line, 1, 4, 7 get
		// brand_line_blue, and 2, 5, 8 get brand_line_cheng (for example 5 % 3 = 2). Positions are
		// never negative, so one branch always runs and a recycled row never keeps its old
		// underline.
		int num = position % 3;
		
		if (num == 0) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.brand_line);// 获得图片
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 这一步必须要做,否则不会显示.
			viewHolder.tv_brand.setCompoundDrawables(null, null, null, drawable); // 设置下图标
		} else if (num == 1) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.brand_line_blue);// 获得图片
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 这一步必须要做,否则不会显示.
			viewHolder.tv_brand.setCompoundDrawables(null, null, null, drawable); // 设置下图标
		} else if (num == 2) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.brand_line_cheng);// 获得图片
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 这一步必须要做,否则不会显示.
			viewHolder.tv_brand.setCompoundDrawables(null, null, null, drawable); // 设置下图标
		}
		
		data = datas.get(position);
		
		viewHolder.tv_brand.setText(data.getStringNoNull("Name"));
		
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_brand)
		private TextView tv_brand;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

}
