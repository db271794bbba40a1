// Stand-in for the app's fork of StickyListHeaders (se.emilsjolander.stickylistheaders), which
// cannot be had here: the list inside a StickyListHeadersListView, with the fork's
// pull-to-refresh and load-more.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a "more" footer. When loading more is on, a tap on the footer or a pull up past
 * the end asks the listener's onLoadMore; when refreshing is on, a pull down at the top asks its
 * onRefresh. Neither asks again until loadComplete().
 */
public class WrapperViewList extends ListView {

	/** Hears the user ask for fresh rows or for more rows. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private boolean pullLoadEnable;
	private boolean pullRefreshEnable;
	private boolean loading;
	private boolean refreshing;
	private float downY;
	private final int pullDistance;
	private final TextView footerText;

	public WrapperViewList(Context context) {
		super(context);
		pullDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		int padding = pullDistance / 4;
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		showFooterState();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Turns loading more on or off; the footer shows only while it is on. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
		showFooterState();
	}

	/** Turns pull-down refreshing on or off. */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/** The asked-for rows have come (or failed): the list may ask again. */
	public void loadComplete() {
		loading = false;
		refreshing = false;
		showFooterState();
	}

	private void showFooterState() {
		footerText.setText(loading ? "正在加载..." : "查看更多");
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		showFooterState();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void startRefresh() {
		if (!pullRefreshEnable || loading || refreshing) {
			return;
		}
		refreshing = true;
		if (listener != null) {
			listener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float pulled = ev.getRawY() - downY;
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			boolean atEnd = getLastVisiblePosition() == getCount() - 1;
			if (pulled > pullDistance && atTop) {
				startRefresh();
			} else if (-pulled > pullDistance && atEnd) {
				startLoadMore();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
