// Stand-in for the app's fork of StickyListHeaders (se.emilsjolander.stickylistheaders), which
// cannot be had here: turns a StickyListHeadersAdapter into list rows with their headers inline.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Each row is a WrapperView: the section header above the first row of a section, then the item. */
class AdapterWrapper extends BaseAdapter {

	/** Hears a tap on a header shown in a row. */
	interface HeaderClickHandler {
		void onHeaderClick(View header, int itemPosition, long headerId);
	}

	final StickyListHeadersAdapter delegate;
	private final Context context;
	private final HeaderClickHandler headerClickHandler;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	AdapterWrapper(Context context, StickyListHeadersAdapter delegate, HeaderClickHandler headerClickHandler) {
		this.context = context;
		this.delegate = delegate;
		this.headerClickHandler = headerClickHandler;
		delegate.registerDataSetObserver(observer);
	}

	void release() {
		delegate.unregisterDataSetObserver(observer);
	}

	/** True when the row at position is the first of its section. */
	boolean startsSection(int position) {
		return position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1);
	}

	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public Object getItem(int position) {
		return delegate.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return delegate.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return delegate.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return delegate.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return delegate.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return delegate.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return delegate.isEnabled(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(context);
		View item = delegate.getView(position, row.getItem(), parent);
		View header = null;
		if (startsSection(position)) {
			header = delegate.getHeaderView(position, row.getHeader(), row);
			final View shownHeader = header;
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					headerClickHandler.onHeaderClick(shownHeader, position, delegate.getHeaderId(position));
				}
			});
		}
		// The divider is always null with height 0, so no row draws a divider here. The library
		// instead passes the list's own divider and divider height.
		row.update(item, header, null, 0);
		return row;
	}
}
