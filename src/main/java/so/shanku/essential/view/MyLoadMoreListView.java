/*
 * Extends LoadMoreListView so that setting an adapter also hides the scroll bars and clears the
 * background. When a LoadMoreDataListener is present, it also installs a footer and auto-loading
 * that forward to that listener. Setup runs once, on the first setAdapter call.
 */
package so.shanku.essential.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import aym.view.listview.LoadMoreListView;

import so.shanku.essential.R;

public class MyLoadMoreListView extends LoadMoreListView implements LoadMoreListView.OnLoadMoreDataListener {

	private Context context;
	private LoadMoreDataListener loadMoreDataListener;
	/**
	 * Set on the first setAdapter, so later adapter changes do not repeat the setup.
	 */
	private boolean isInited;

	public MyLoadMoreListView(Context context) {
		super(context);
		this.context = context;
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void init() {
		if (!isInited) {
			// A listener set after the first setAdapter gets no footer or auto-loading, because
			// the setup does not run again.
			if (loadMoreDataListener != null) {
				setLoadMoreView(LayoutInflater.from(context).inflate(R.layout.layout_loadmore,
						null));
				setAutoLoadMore(true);
				setOnLoadMoreDataListener(this);
			}
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(false);
			setBackgroundDrawable(null);
			isInited = true;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		init();
		super.setAdapter(adapter);
	}

	@Override
	public void loadMore(View view) {
		// Forwards the base view's load request; with no listener the request is dropped.
		if (loadMoreDataListener != null)
			loadMoreDataListener.loadMore();
	}

	@Override
	public void loadMoreFinish(View view) {
	}

	public void setLoadMoreDataListener(LoadMoreDataListener loadMoreDataListener) {
		this.loadMoreDataListener = loadMoreDataListener;
	}

	@Override
	public void setPageSize(int pageSize) {
		super.setPageSize(pageSize);
	}

	public interface LoadMoreDataListener {
		public void loadMore();
	}

	@Override
	public void openAutoCorrectCurrentPage(int visibleItem) {
		super.openAutoCorrectCurrentPage(visibleItem);
	}
}
