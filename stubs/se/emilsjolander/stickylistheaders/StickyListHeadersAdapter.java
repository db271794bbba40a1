// Stand-in for the app's fork of StickyListHeaders (se.emilsjolander.stickylistheaders), which
// cannot be had here: the adapter a StickyListHeadersListView shows.
package se.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** A list adapter whose rows fall into sections; each section has a header view. */
public interface StickyListHeadersAdapter extends ListAdapter {

	/** The header view of the section the row at position belongs to; convertView may be reused. */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** The section of the row at position: rows side by side with the same id share one header. */
	long getHeaderId(int position);
}
