/*
 * Binds brand rows: name, business category, logo and a follow toggle. The logo comes from the
 * application-wide bitmap map when that map holds the key; otherwise ImageLoader fetches it with
 * the brand default options. The toggle's selected state and label come from
 * MyApplication.validateAttendBrands for the row's "id". A tap on the toggle only hands the
 * position and toggle view to the optional ItemAttentionChange callback, so the follow state is
 * changed elsewhere and shows up the next time the row is bound.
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
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;

/**
 * 
 * 品牌适配器
 */
@SuppressWarnings("rawtypes")
public class UserBrandAdapter extends MyBaseAdapter {
	/**
	 * Overwritten on each getView call, so it holds only the row bound most recently.
	 */
	private JsonMap data;
	/**
	 * Set from the "id" of the row bound most recently and read at once to work out that row's
	 * follow state.
	 */
	private String vendorId;
	private ItemAttentionChange attentionChange;
	public ItemAttentionChange getAttentionChange() {
		return attentionChange;
	}
	public void setAttentionChange(ItemAttentionChange attentionChange) {
		this.attentionChange = attentionChange;
	}

	/**
	 * Called with the tapped row's position and its toggle view; the adapter does not change the
	 * toggle itself.
	 */
	public interface ItemAttentionChange {
		/*状态改变 */
		void onStatusChange(int position, TextView textView);
	}

	public UserBrandAdapter(Context context, List<? extends Map<String, ?>> datas) {
		super(context, datas);
	}

	/**
	 * Passing the callback here is the same as calling setAttentionChange after construction.
	 */
	public UserBrandAdapter(Context context, List<? extends Map<String, ?>> datas, ItemAttentionChange callback) {
		super(context, datas);
		attentionChange = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_user_brand, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		data = datas.get(position);
		holder.tv_name.setText(data.getStringNoNull("ShopName"));
		holder.tv_msg.setText(data.getStringNoNull("BusinessCategory"));
		vendorId = data.getStringNoNull("id");
		String headlog = data.getStringNoNull("brandLogo");
		// The logo path is the key into the shared bitmap map; a hit skips ImageLoader for this
		// row.
		if (MyApplication.getInstance().getBitmapHashMap().containsKey(headlog)) {
			holder.iv_head.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(headlog));

		} else {
			ImageLoader.getInstance().displayImage(headlog, holder.iv_head, MyApplication.getInstance().getBrandDefaultOption(), new ImageLoaderBitmapCallBack());
		}

		// A new listener is set on each bind so a recycled row reports its current position. The
		// callback field is read when the tap happens, so one set later still receives it.
		holder.tv_if_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attentionChange != null) {
					attentionChange.onStatusChange(position,holder.tv_if_attention);
				}
			}
		});

		
		// Selection and label are worked out again on every bind, so a changed follow state shows
		// only after the row is bound again.
		boolean isSelected=MyApplication.getInstance().validateAttendBrands(vendorId);
		holder.tv_if_attention.setSelected(isSelected);
		if(isSelected){
			holder.tv_if_attention.setText(R.string.attentioned);
		}else{
			holder.tv_if_attention.setText(R.string.attention);
		}
		return convertView;
	}

	private static class ViewHolder {
		@ViewInject(R.id.iv_head)
		private ImageView iv_head;
		@ViewInject(R.id.tv_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_msg)
		private TextView tv_msg;
		@ViewInject(R.id.tv_if_attention)
		private TextView tv_if_attention;

		public ViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}
	}
}
