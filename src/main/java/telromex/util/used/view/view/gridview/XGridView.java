package telromex.util.used.view.view.gridview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.example.aymutilused2.R;

/**
 * 多列的下拉刷新、加载更多列表。
 * 从上到下：下拉刷新的头（位置 0，平时高度为 0）、addHeaderView 加的头（位置 1、2…，占满整行）、
 * 分列排列的数据项（按顺序轮流放进各列）、加载更多的尾。
 * 点击尾部，或滑动到底部时加载更多。点击、长按数据项时回调的 position 把头部也算在内。
 */
public class XGridView extends PLA_AdapterView<ListAdapter> {
	/**
	 * Same drag ratio as the list: 90 px of finger travel adds 50 px of header.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private ListAdapter mAdapter;
	private IXListViewListener mListViewListener;

	private final ScrollView mScrollView;
	private final LinearLayout mContent;
	private final LinearLayout mColumnsLayout;
	private final List<LinearLayout> mColumns = new ArrayList<LinearLayout>();
	private final List<View> mHeaderViews = new ArrayList<View>();
	/** 已经建好的数据项，数据变化后作为 convertView 复用 */
	private final List<View> mItemViews = new ArrayList<View>();

	// 下拉刷新的头
	private final LinearLayout mHeaderContainer;
	private final TextView mHeaderHintTextView;
	private final TextView mHeaderTimeView;
	private final ProgressBar mHeaderProgressBar;
	private final int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;

	// 加载更多的尾
	private final View mFooterContent;
	private final TextView mFooterHintView;
	private final ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	private final int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mPulling;

	/**
	 * onChanged keeps the built views for reuse as convertView. onInvalidated drops them so every
	 * item is built fresh.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			mItemViews.clear();
			fillItems();
		}
	};

	public XGridView(Context context) {
		this(context, null);
	}

	public XGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int columnNumber = 2;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
		// The landscape count falls back to the portrait one, which falls back to 2.
		columnNumber = a.getInt(R.styleable.PinterestLikeAdapterView_plaColumnNumber, columnNumber);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columnNumber = a.getInt(R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, columnNumber);
		}
		a.recycle();
		// At least one column, so i % mColumns.size() in fillItems never divides by zero.
		columnNumber = Math.max(1, columnNumber);

		// A pull starts only after the finger travels more than this below the DOWN point, so taps
		// on items are not turned into pulls.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		mScrollView = new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				// 滑到底部时加载更多
				if (t != oldt && t + getHeight() >= mContent.getHeight()) {
					// Reached when the scroll offset plus the view height meets the content
					// height, e.g. from 1200 with 2000 px of content in an 800 px view. Only real
					// scroll changes count.
					startLoadMore();
				}
			}
		};
		mScrollView.setVerticalScrollBarEnabled(false);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mContent, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// 位置 0：下拉刷新的头
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		View headerContent = inflater.inflate(R.layout.xlistview_header, mHeaderContainer, false);
		mHeaderContainer.addView(headerContent,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		mHeaderHintTextView = (TextView) headerContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) headerContent.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) headerContent.findViewById(R.id.xlistview_header_progressbar);
		// This is index 0 of mContent. Header views go at 1, 2 and so on, with the columns and
		// footer after them.
		mContent.addView(mHeaderContainer,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		// 数据项的各列
		mColumnsLayout = new LinearLayout(context);
		mColumnsLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < columnNumber; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			// Width 0 with weight 1 gives equal columns, so three columns in 1080 px are 360 px
			// each.
			mColumnsLayout.addView(column, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mColumns.add(column);
		}
		mContent.addView(mColumnsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 加载更多的尾
		View footerView = inflater.inflate(R.layout.xlistview_footer, mContent, false);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
		// Always the last child of mContent, after the columns.
		mContent.addView(footerView);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter stops triggering fillItems for this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Views from the previous adapter are never handed to the new one as convertView.
		mItemViews.clear();
		fillItems();
	}

	/**
	 * 在数据项之前加一行（占满整行）
	 */
	public void addHeaderView(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A missing or MATCH_PARENT height becomes WRAP_CONTENT, while a fixed height or
		// WRAP_CONTENT is kept. Width is always MATCH_PARENT.
		int height = lp != null && lp.height != ViewGroup.LayoutParams.MATCH_PARENT ? lp.height
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		// Inserted after the pull header and earlier header views, so with two already added the
		// new one goes at index 3.
		mContent.addView(v, 1 + mHeaderViews.size(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		mHeaderViews.add(v);
	}

	/** 按适配器重建数据项 */
	private void fillItems() {
		// Every fill rebuilds all items. Nothing is recycled beyond the by-index convertView.
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			// Items go round robin, not to the shortest column. With 2 columns, items 0, 2 and 4
			// go left and 1, 3 and 5 go right. The column count is fixed, so a reused view lands
			// back in its old column.
			LinearLayout column = mColumns.get(i % mColumns.size());
			View convertView = i < mItemViews.size() ? mItemViews.get(i) : null;
			View child = mAdapter.getView(i, convertView, column);
			// addView refuses a child that already has a parent, so an attached view from the
			// adapter is detached first.
			if (child.getParent() instanceof ViewGroup) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int height = lp != null && lp.height != ViewGroup.LayoutParams.MATCH_PARENT ? lp.height
					: ViewGroup.LayoutParams.WRAP_CONTENT;
			column.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			final int index = i;
			// Replaces any click or long-click listener the adapter set on the item's root view.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, getItemPosition(index), mAdapter.getItemId(index));
				}
			});
			child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return performItemLongClick(v, getItemPosition(index), mAdapter.getItemId(index));
				}
			});
			views.add(child);
		}
		// Swapped in after the loop, so convertView lookups above still see the previous views.
		mItemViews.clear();
		mItemViews.addAll(views);
		requestLayout();
	}

	/** 第 index 个数据项的位置：前面有下拉刷新的头和 addHeaderView 加的头 */
	private int getItemPosition(int index) {
		// Example: with one added header, item 0 is position 2.
		return 1 + mHeaderViews.size() + index;
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Also drops a refresh in progress and closes the header.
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
		// Resets the loading state and hint even when enabling.
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterHintView.setVisibility(View.VISIBLE);
		mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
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

	private void startLoadMore() {
		// Only these guards apply here, with no page-size limit.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing || mListViewListener == null) {
			return;
		}
		// Set before calling the listener so scroll callbacks during the load return early.
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHintView.setVisibility(View.INVISIBLE);
		mListViewListener.onLoadMore();
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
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
			mHeaderHintTextView.setText(getHeaderVisibleHeight() > mHeaderViewHeight
					? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	/**
	 * Handled at dispatch so the pull is seen before the ScrollView or an item consumes the
	 * gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			mLastY = mDownY;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Tracked on every move, so the first pulling move adds only its own step, not the
			// slop already travelled.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Starts only with the scroll at its top and the finger more than mTouchSlop below
			// where it went down. After that, the pull lasts until UP or CANCEL.
			if (!mPulling && mEnablePullRefresh && mScrollView.getScrollY() == 0
					&& ev.getRawY() - mDownY > mTouchSlop) {
				// 在顶部下拉：开始拉出头部，子控件的按下取消
				mPulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// Children get a CANCEL so a pressed item or the ScrollView's own drag ends before
				// the header takes over.
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mPulling) {
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				updateHeaderHint();
				// Moves are kept from the ScrollView while pulling.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only UP and CANCEL end a pull. A second finger's actions go on to super.
			if (mPulling) {
				mPulling = false;
				// Past the threshold, the header stays at mHeaderViewHeight while refreshing.
				// Otherwise it closes, or stays at that height if a refresh is already running.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderVisibleHeight(mHeaderViewHeight);
					updateHeaderHint();
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
				}
				// The UP is not passed down, because children already had a CANCEL when the pull
				// began.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The ScrollView is measured with this view's own specs, and this view takes its size
		// within them.
		mScrollView.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(resolveSize(mScrollView.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(mScrollView.getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Fills this view's bounds in local coordinates.
		mScrollView.layout(0, 0, r - l, b - t);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
