// Stand-in for the app's fork of StickyListHeaders (se.emilsjolander.stickylistheaders), which
// cannot be had here: a list whose rows fall into sections, each shown under its header; the
// header of the section at the top stays pinned there while it scrolls.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

public class StickyListHeadersListView extends FrameLayout {

	/** Hears a tap on a header; currentlySticky tells the pinned header from one inside the list. */
	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	private final WrapperViewList list;
	private AdapterWrapper adapter;
	private OnHeaderClickListener onHeaderClickListener;
	private boolean areHeadersSticky = true;
	private boolean drawingListUnderStickyHeader = true;
	private Drawable headBackground;

	/** The pinned header, its section and first row; null when none is pinned. */
	private View stickyHeader;
	private long stickyHeaderId;
	private int stickyHeaderPosition;
	private boolean stickyHeaderStale;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			stickyHeaderStale = true;
		}

		@Override
		public void onInvalidated() {
			stickyHeaderStale = true;
		}
	};

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		list = new WrapperViewList(context);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateStickyHeader(firstVisibleItem);
			}
		});
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The list inside, a WrapperViewList (for its load-more and refresh). */
	public ListView getWrappedList() {
		return list;
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
			this.adapter.release();
		}
		if (adapter == null) {
			this.adapter = null;
			list.setAdapter(null);
		} else {
			this.adapter = new AdapterWrapper(getContext(), adapter, new AdapterWrapper.HeaderClickHandler() {
				@Override
				public void onHeaderClick(View header, int itemPosition, long headerId) {
					if (onHeaderClickListener != null) {
						onHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, header, itemPosition,
								headerId, false);
					}
				}
			});
			this.adapter.registerDataSetObserver(dataObserver);
			list.setAdapter(this.adapter);
		}
		clearStickyHeader();
	}

	/** Adds a view above the rows; it scrolls with them and has no section header. */
	public void addHeaderView(View v) {
		list.addHeaderView(v);
	}

	/** True: rows scroll on under the pinned header; false: they are cut off below it. */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
		fitListToStickyHeader();
	}

	/** Whether the header of the top section stays pinned. */
	public void setAreHeadersSticky(boolean areHeadersSticky) {
		this.areHeadersSticky = areHeadersSticky;
		if (!areHeadersSticky) {
			clearStickyHeader();
		} else {
			updateStickyHeader(list.getFirstVisiblePosition());
		}
	}

	/** The background of the pinned header, hiding the rows that scroll under it. */
	public void setHeadBackGroundDrable(Drawable drawable) {
		headBackground = drawable;
		if (stickyHeader != null) {
			stickyHeader.setBackgroundDrawable(drawable);
		}
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		onHeaderClickListener = listener;
	}

	private void clearStickyHeader() {
		if (stickyHeader != null) {
			removeView(stickyHeader);
			stickyHeader = null;
			fitListToStickyHeader();
		}
	}

	private void fitListToStickyHeader() {
		int top = !drawingListUnderStickyHeader && stickyHeader != null ? stickyHeader.getMeasuredHeight() : 0;
		if (list.getPaddingTop() != top) {
			list.setPadding(list.getPaddingLeft(), top, list.getPaddingRight(), list.getPaddingBottom());
		}
	}

	/** Pins the header of the section at the top of the list, pushed up by the next section's header. */
	private void updateStickyHeader(int firstVisibleItem) {
		int position = firstVisibleItem - list.getHeaderViewsCount();
		if (!areHeadersSticky || adapter == null || position < 0 || position >= adapter.getCount()) {
			clearStickyHeader();
			return;
		}
		long headerId = adapter.delegate.getHeaderId(position);
		if (stickyHeader == null || stickyHeaderStale || headerId != stickyHeaderId) {
			stickyHeaderStale = false;
			View header = adapter.delegate.getHeaderView(position, stickyHeader, this);
			if (header != stickyHeader) {
				if (stickyHeader != null) {
					removeView(stickyHeader);
				}
				if (header.getParent() != null) {
					((ViewGroup) header.getParent()).removeView(header);
				}
				stickyHeader = header;
				addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
				if (headBackground != null) {
					header.setBackgroundDrawable(headBackground);
				}
			}
			stickyHeaderId = headerId;
			stickyHeaderPosition = position;
			stickyHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onHeaderClickListener != null) {
						onHeaderClickListener.onHeaderClick(StickyListHeadersListView.this, v, stickyHeaderPosition,
								stickyHeaderId, true);
					}
				}
			});
			fitListToStickyHeader();
		}
		// The first row below the top that starts another section pushes the pinned header up.
		int offset = 0;
		// A header that was just added has not been measured yet, so its height reads 0 until the
		// next layout pass. The library measures the header itself before it uses the height.
		int headerHeight = stickyHeader.getMeasuredHeight();
		for (int i = 1; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof WrapperView && ((WrapperView) child).hasHeader()) {
				int top = child.getTop() - list.getPaddingTop();
				if (top < headerHeight) {
					offset = top - headerHeight;
				}
				break;
			}
		}
		stickyHeader.setTranslationY(offset);
	}
}
