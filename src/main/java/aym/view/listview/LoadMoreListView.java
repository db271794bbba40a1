/*
 * isLoading lets only one load run at a time. startLoadMore sets it and calls loadMore; the
 * adapter's next change or invalidation clears it and calls loadMoreFinish. A load starts from a
 * click on the footer view or, with autoLoadMore, when scrolling stops near the end. It needs a
 * footer, a listener and an adapter, plus a whole number of pages when pageSize is set. Replacing
 * the adapter resets isLoading without calling loadMoreFinish.
 */
package aym.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可加载更多的 ListView：底部的加载更多行被点击，或（打开自动加载时）滑动到底部时，通知 OnLoadMoreDataListener；
 * 适配器数据变化后视为本次加载结束
 */
public class LoadMoreListView extends ListView {
	private View loadMoreView;
	private boolean autoLoadMore;
	private boolean isLoading;
	private OnLoadMoreDataListener onLoadMoreDataListener;
	/** 每页条数；大于 0 时只有已加载的条数是整页时才加载下一页 */
	private int pageSize;
	/** 离底部还有几行时就开始自动加载 */
	private int preloadItems;
	/**
	 * The caller's adapter, kept so its observer can be unregistered. Its count excludes the
	 * footer.
	 */
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			finishLoading();
		}

		@Override
		public void onInvalidated() {
			finishLoading();
		}
	};

	public LoadMoreListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Set through super. A later setOnScrollListener call replaces this listener and stops
		// automatic loading.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && autoLoadMore
						&& getLastVisiblePosition() >= getCount() - 1 - preloadItems) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setLoadMoreView(View view) {
		if (loadMoreView != null) {
			removeFooterView(loadMoreView);
		}
		loadMoreView = view;
		if (view != null) {
			// Added as not selectable, so the footer reacts only through its own click listener.
			addFooterView(view, null, false);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setOnLoadMoreDataListener(OnLoadMoreDataListener listener) {
		this.onLoadMoreDataListener = listener;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void openAutoCorrectCurrentPage(int visibleItem) {
		// Negative values become 0.
		this.preloadItems = Math.max(0, visibleItem);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Reset so a load left pending on the old adapter does not block the new one.
		isLoading = false;
		super.setAdapter(adapter);
	}

	private void startLoadMore() {
		if (isLoading || onLoadMoreDataListener == null || loadMoreView == null || adapter == null) {
			return;
		}
		int count = adapter.getCount();
		// With pageSize 10, a count of 20 loads the next page; 25 or 0 does not, since the last
		// page was partial or no first page has loaded yet.
		if (pageSize > 0 && (count == 0 || count % pageSize != 0)) {
			return;
		}
		isLoading = true;
		onLoadMoreDataListener.loadMore(loadMoreView);
	}

	private void finishLoading() {
		// Data changes while no load is running do not call loadMoreFinish.
		if (isLoading) {
			isLoading = false;
			if (onLoadMoreDataListener != null) {
				onLoadMoreDataListener.loadMoreFinish(loadMoreView);
			}
		}
	}

	public interface OnLoadMoreDataListener {
		void loadMore(View v);

		void loadMoreFinish(View v);
	}
}
