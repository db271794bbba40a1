package so.shanku.essential.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import so.shanku.essential.R;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.searchUtils.SortModel;

/**
 * Brands sorted by letter: logo, name, description and follow button; the first brand of each
 * letter shows the letter above it. The list must already be sorted by PinyinComparator.
 */
public class BrandSearchAdapter extends BaseAdapter {

	private Context context;
	private List<SortModel> list;
	private ItemAttentionChange attentionChange;

	public BrandSearchAdapter(Context context, List<SortModel> list, ItemAttentionChange attentionChange) {
		this.context = context;
		this.list = list;
		this.attentionChange = attentionChange;
	}

	/**
	 * Replaces the rows; callers call notifyDataSetChanged.
	 */
	public void setList(List<SortModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.base_brand_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);

		// The letter shows only on the first row of its group.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tv_letter.setVisibility(View.VISIBLE);
			holder.tv_letter.setText(model.getSortLetters());
		} else {
			holder.tv_letter.setVisibility(View.GONE);
		}

		holder.tv_name.setText(model.getName());
		holder.tv_msg.setText(model.getTv_msg());

		String logo = model.getIv_log_url();
		// A bitmap already in the application's map, keyed by logo address, is used directly.
		// Otherwise the loader fetches it with the brand placeholder.
		if (MyApplication.getInstance().getBitmapHashMap().containsKey(logo)) {
			holder.iv_head.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(logo));
		} else {
			ImageLoader.getInstance().displayImage(logo, holder.iv_head,
					MyApplication.getInstance().getBrandDefaultOption(), new ImageLoaderBitmapCallBack());
		}

		// Follow state comes from the application's record of followed brands, so a follow made
		// on another screen shows here after the list is refreshed.
		boolean isSelected = MyApplication.getInstance().validateAttendBrands(model.getId());
		// The selected state drives the button's look, and the text follows the same state.
		holder.tv_if_attention.setSelected(isSelected);
		holder.tv_if_attention.setText(isSelected ? R.string.attentioned : R.string.attention);

		// Copied to a final local so the click listener can reach this row's button.
		final TextView tv_if_attention = holder.tv_if_attention;
		holder.tv_if_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (attentionChange != null) {
					// The listener is set again on each bind, so a recycled view reports the
					// position it now shows.
					attentionChange.onStatusChange(position, tv_if_attention);
				}
			}
		});
		return convertView;
	}

	/**
	 * The letter of the row at position, as a char code.
	 */
	private int getSectionForPosition(int position) {
		// The first character's code is returned as is. For example, letters "B" give 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * First row whose letter is the char code section, or -1 when no row has it.
	 */
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first match, so the cost grows with the list on every
		// row bound. For example, rows A, B, B with section 'B' give 1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// Only the first character counts, upper-cased, so "b" and "B" fall in the same
			// section.
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	private static class ViewHolder {
		@ViewInject(R.id.section)
		private TextView tv_letter;
		@ViewInject(R.id.iv_head)
		private ImageView iv_head;
		@ViewInject(R.id.tv_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_msg)
		private TextView tv_msg;
		@ViewInject(R.id.tv_if_attention)
		private TextView tv_if_attention;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Called when a row's follow button is tapped, with the row position and the button, so the
	 * caller can follow or unfollow and update the button.
	 */
	public interface ItemAttentionChange {
		void onStatusChange(int position, TextView tv_if_attention);
	}
}
