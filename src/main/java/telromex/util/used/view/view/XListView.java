package telromex.util.used.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.example.aymutilused2.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 第 0 行是下拉刷新的头（平时高度为 0），最后一行是加载更多的尾；
 * 点击尾部，或滑动到底部停下时加载更多。
 */
public class XListView extends ListView {
	/**
	 * Finger travel is divided by this before it grows the header, so a 90 px drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 尾部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	private int mPageSize;
	private float mLastY = -1;
	/** 本次触摸是否在拉头部 */
	private boolean mPulling;
	private OnScrollListener mScrollListener;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Header height in pixels for 60 dp, e.g. 180 at density 3.0. Pulling past it arms a
		// refresh, and the header is held at this height while refreshing.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(android.view.Gravity.BOTTOM);
		View headerContent = inflater.inflate(R.layout.xlistview_header, mHeaderContainer, false);
		// The content keeps its full height and the container is bottom-aligned, so as the
		// container grows from 0 the bottom of the content shows first.
		mHeaderContainer.addView(headerContent,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		mHeaderView.addView(mHeaderContainer,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderHintTextView = (TextView) headerContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) headerContent.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) headerContent.findViewById(R.id.xlistview_header_progressbar);
		// Added in the constructor, so it always sits at position 0, ahead of any adapter rows,
		// and cannot be selected.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);

		// Goes to super because the override below only stores the caller's listener. This
		// internal listener must stay installed for load-more to work.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount() includes the header and footer rows, so this fires once the footer
				// row is on screen and scrolling has stopped.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，并且放在所有 footer 的最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Also drops a refresh in progress, so a later stopRefresh() skips the time update.
		if (!enable) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 是否可以加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Resets the loading state and hint even when enabling, so a load still running is
		// forgotten.
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterHintView.setVisibility(View.VISIBLE);
		mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 每页条数：大于 0 时，列表里的数据少于一页就不再加载更多
	 */
	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Time of the last finished refresh, shown on the next pull. It is set only when a
			// refresh was actually running.
			mHeaderTimeView.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
		}
		setHeaderVisibleHeight(0);
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 刷新和加载更多都结束
	 */
	public void loadComplete() {
		stopRefresh();
		stopLoadMore();
	}

	/**
	 * 第 position 条数据（不算头部）当前显示的 View；不在屏幕上时返回 null
	 */
	public View getChildViewAtPosition(int position) {
		// Example: position 3, one header and first visible position 2 give child index 2.
		return getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// At most one load runs at a time, and never during a refresh. With no listener nothing
		// changes.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing || mListViewListener == null) {
			return;
		}
		// Counts data rows only. With page size 20 and 12 rows, the last page came back short, so
		// nothing more is asked for.
		if (mPageSize > 0 && getAdapter() != null
				&& getCount() - getHeaderViewsCount() - getFooterViewsCount() < mPageSize) {
			return;
		}
		// Set before calling the listener so any call made meanwhile returns early.
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHintView.setVisibility(View.INVISIBLE);
		mListViewListener.onLoadMore();
	}

	private void setHeaderVisibleHeight(int height) {
		// An upward drag cannot push the header below 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Skips a relayout when the height is unchanged.
		if (lp.height != height) {
			lp.height = height;
			mHeaderContainer.setLayoutParams(lp);
		}
	}

	private int getHeaderVisibleHeight() {
		return ((LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams()).height;
	}

	private void updateHeaderHint() {
		if (mPullRefreshing) {
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// Uses the same strict "greater than" as the release check, so the hint says ready
			// exactly when letting go would refresh.
			mHeaderHintTextView.setText(getHeaderVisibleHeight() > mHeaderViewHeight
					? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// -1 means no DOWN was seen since the last release, so the first MOVE counts as zero
			// travel.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is partly open, upward moves shrink it. While it is closed, only a
			// downward move opens it.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出头部
				mPulling = true;
				// Example: a header at 30 px and a drag of 18 px give 40 px.
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				updateHeaderHint();
				// Pins the list to the top so the growing header pushes rows down instead of
				// scrolling them.
				setSelection(0);
				return true;
			}
			break;
		default:
			// UP, CANCEL and every other action land here, including a second finger's pointer
			// actions, since getAction() carries the pointer index.
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				// Past the threshold, the header settles at exactly mHeaderViewHeight while
				// refreshing. Short of it, the header closes, or stays at that height if a refresh
				// is already running.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderVisibleHeight(mHeaderViewHeight);
					updateHeaderHint();
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
				}
				// 拉动不是点击：让 ListView 按取消处理
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The copy goes to the ListView so a pressed row is released without firing a
				// click. The original event is left untouched.
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
