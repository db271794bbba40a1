/*
 * onMeasure measures visible children no larger than a cell, then takes enough height for the rows
 * they need. onLayout puts each visible child in the next cell, left to right, and centers it
 * there. Both derive the column count from the width through getColumns, so row counts agree. Cell
 * width and height start at 0 and are set through the setters, which request a new layout.
 */
package aym.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定格子大小的流式布局：子控件按 mCellWidth x mCellHeight 的格子从左到右、从上到下排列
 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	/**
	 * Example: width 330 with 15 px padding on each side and cell 100 gives inner 300 and 3
	 * columns. A cell width of 0 or less, or one wider than the inner width, gives 1 column, so
	 * callers never divide by zero.
	 */
	private int getColumns(int width) {
		int inner = width - getPaddingLeft() - getPaddingRight();
		if (mCellWidth <= 0 || inner < mCellWidth) {
			return 1;
		}
		return inner / mCellWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST lets a child be smaller than its cell but not larger; while a cell size is 0,
		// children are measured at most 0.
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(cellWidthSpec, cellHeightSpec);
				count++;
			}
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width;
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// With no width limit, all visible children fit in one row.
			width = mCellWidth * count + getPaddingLeft() + getPaddingRight();
		} else {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int columns = getColumns(width);
		// Ceiling division: 7 children in 3 columns give 3 rows; 0 children give 0 rows, so the
		// height is just the padding.
		int rows = (count + columns - 1) / columns;
		int height = rows * mCellHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Columns are recomputed from the width actually given at layout.
		int columns = getColumns(r - l);
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int column = index % columns;
			int row = index / columns;
			int left = getPaddingLeft() + column * mCellWidth;
			int top = getPaddingTop() + row * mCellHeight;
			// 子控件在格子里居中
			int x = left + (mCellWidth - child.getMeasuredWidth()) / 2;
			int y = top + (mCellHeight - child.getMeasuredHeight()) / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			index++;
		}
	}
}
