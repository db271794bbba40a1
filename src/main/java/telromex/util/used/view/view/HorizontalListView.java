/*
 * Lays adapter views side by side in one row and scrolls the whole row with scrollTo instead of
 * moving the children. A data change, adapter swap or invalidation sets mDataChanged, and the next
 * measure or layout rebuilds every child through fillChildren. onLayout then places the children
 * left to right and records mContentWidth for clamping the scroll. Touches reach the children
 * first and then a GestureDetector that handles drags, taps and long presses.
 */
package telromex.util.used.view.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的列表：子项从左到右排开，可左右拖动，点击子项通知 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** 已经建好的子项，数据变化后作为 convertView 复用 */
	private final List<View> mItemViews = new ArrayList<View>();
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	private int mContentWidth;
	private GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, this also drops the old views, so the adapter builds fresh ones
			// instead of reusing them.
			mItemViews.clear();
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here is what lets the detector report the later scroll, tap and
				// long-press events of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mostly horizontal drag asks the parent not to intercept the rest of the
				// gesture.
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous x minus the current x, so moving the finger left
				// scrolls further into the row.
				scrollToX(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int index = childIndexAt(e);
				if (index >= 0) {
					View child = getChildAt(index);
					// The child index equals the adapter position because fillChildren adds one
					// child per item, in order.
					performItemClick(child, index, mAdapter.getItemId(index));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int index = childIndexAt(e);
				if (index >= 0 && getOnItemLongClickListener() != null) {
					View child = getChildAt(index);
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, child, index,
							mAdapter.getItemId(index));
				}
			}
		});
	}

	private int childIndexAt(MotionEvent e) {
		// Children sit in content coordinates, so the scroll offset is added first; a tap at x 50
		// with scrollX 300 tests x 350.
		int x = (int) e.getX() + getScrollX();
		int y = (int) e.getY() + getScrollY();
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(rect);
			if (rect.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	private void scrollToX(int x) {
		// With content 1000 wide and 360 pixels inside the padding the limit is 640; narrower
		// content gives 0 and cannot scroll.
		int max = Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mItemViews.clear();
		mDataChanged = true;
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollToX(getChildAt(position).getLeft() - getPaddingLeft());
		}
	}

	/** 按适配器重建子项 */
	private void fillChildren() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			// The view previously built at the same position is offered for reuse.
			View convertView = i < mItemViews.size() ? mItemViews.get(i) : null;
			View child = mAdapter.getView(i, convertView, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout adds the child without requesting another layout while measure or
			// layout is running.
			addViewInLayout(child, -1, lp, true);
			views.add(child);
		}
		mItemViews.clear();
		mItemViews.addAll(views);
		mDataChanged = false;
	}

	/** 量子项：宽度按子项自己，高度不超过本控件 */
	private int measureItems(int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A child with a fixed width gets exactly that width; any other width, including
			// MATCH_PARENT, is measured unconstrained to the child's natural width.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		return maxChildHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int maxChildHeight = measureItems(heightMeasureSpec);
		// Only the height follows the children: an exact spec keeps its size and AT_MOST caps it.
		// The width always takes the spec size.
		int height = resolveSize(maxChildHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Covers a data change that arrives after measuring: the children are rebuilt and measured
		// against the real height.
		if (mDataChanged) {
			fillChildren();
			measureItems(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x - getPaddingLeft();
		// Re-clamps the scroll in case the content shrank, such as after items were removed.
		scrollToX(getScrollX());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even one a child handled, so a drag that starts on a
		// clickable item still scrolls the row.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
