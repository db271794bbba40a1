/*
 * Shows each order line's picture, name and amount on the order confirmation list, with rows
 * recycled through a ViewHolder in the view tag. A picture is taken first from the application's
 * bitmap map, keyed by its address. Otherwise the image loader fetches it with the default display
 * options.
 */
package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;

/**
 * 确认订单页面的商品列表: picture, name and amount of each cart line being ordered.
 */
public class ShopAddOrderGoodsAdapter extends MyBaseAdapter {

	public ShopAddOrderGoodsAdapter(Context context, List<JsonMap<String, Object>> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_shopping_addrder, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JsonMap<String, Object> data = datas.get(position);

		String pic_path = data.getStringNoNull("ProductPic");
		// A cache hit shows the stored bitmap at once with no loader call. A miss goes through the
		// loader, whose default options show the app icon while loading, for an empty address and
		// on failure.
		if (MyApplication.getInstance().getBitmapHashMap().containsKey(pic_path)) {
			holder.i_s_pl_aiv_pic1.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(pic_path));
		} else {
			ImageLoader.getInstance().displayImage(pic_path, holder.i_s_pl_aiv_pic1,
					MyApplication.getInstance().getDefaultOption(), new ImageLoaderBitmapCallBack());
		}
		holder.i_s_a_o_tv_productname.setText(data.getStringNoNull("ProductSaleName"));
		// Amount is appended as text after the prefix string, so an Amount of 3 shows as the
		// prefix followed by 3, with no number formatting.
		holder.i_s_a_o_tv_productnum.setText(context.getString(R.string.shopping_tv_text_productnum_qz)
				+ data.getStringNoNull("Amount"));
		return convertView;
	}

	private static class ViewHolder {
		@ViewInject(R.id.i_s_pl_aiv_pic1)
		private ImageView i_s_pl_aiv_pic1;
		@ViewInject(R.id.i_s_a_o_tv_productname)
		private TextView i_s_a_o_tv_productname;
		@ViewInject(R.id.i_s_a_o_tv_productnum)
		private TextView i_s_a_o_tv_productnum;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
