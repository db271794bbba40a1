package so.shanku.essential.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import so.shanku.essential.utils.ImageLoaderBitmapCallBack;

/**
 * Binds each row's values under the keys in from to the views with the ids in to, like
 * SimpleAdapter: text views get the text, image views load the value as a picture address (or show
 * defaultImgResource when it is empty). A tap on the view with clickViewId calls the listener with
 * the row position.
 */
public class HasClickAdapter extends MyBaseAdapter {

	private int resource;
	private String[] from;
	private int[] to;
	private int defaultImgResource;
	private int clickViewId;
	private ItemOneViewClickListener listener;

	public HasClickAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int clickViewId, ItemOneViewClickListener listener) {
		super(context, data);
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.defaultImgResource = defaultImgResource;
		this.clickViewId = clickViewId;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// There is no view holder, so the views are looked up again on every bind.
			convertView = layoutInflater.inflate(resource, parent, false);
		}
		JsonMap<String, Object> data = datas.get(position);
		// Pairs stop at the shorter array, so extra keys or ids are ignored.
		for (int i = 0; i < from.length && i < to.length; i++) {
			View v = convertView.findViewById(to[i]);
			// A view that is neither text nor image, or an id not found, is left as it is.
			if (v instanceof TextView) {
				((TextView) v).setText(data.getStringNoNull(from[i]));
			} else if (v instanceof ImageView) {
				String url = data.getStringNoNull(from[i]);
				// An empty value shows defaultImgResource without calling the loader.
				if (url.length() == 0) {
					((ImageView) v).setImageResource(defaultImgResource);
				} else {
					ImageLoader.getInstance().displayImage(url, (ImageView) v, new ImageLoaderBitmapCallBack());
				}
			}
		}
		View clickView = convertView.findViewById(clickViewId);
		// Rows whose layout lacks clickViewId get no listener. The listener is replaced on each
		// bind so the position stays current.
		if (clickView != null) {
			clickView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v, position);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Called when the view with clickViewId in a row is tapped.
	 */
	public interface ItemOneViewClickListener {
		void onClick(View v, int position);
	}
}
