// Stand-in for the app's fork of StickyListHeaders (se.emilsjolander.stickylistheaders), which
// cannot be had here: one list row, a section header (if the row starts a section) above the item.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class WrapperView extends ViewGroup {

	private View item;
	private View header;
	private Drawable divider;
	private int dividerHeight;

	public WrapperView(Context context) {
		super(context);
	}

	View getItem() {
		return item;
	}

	View getHeader() {
		return header;
	}

	boolean hasHeader() {
		return header != null;
	}

	/**
	 * Shows header (null for none) above item. A divider of dividerHeight pixels (null for none) is
	 * drawn above the item of a row without a header.
	 */
	public void update(View item, View header, Drawable divider, int dividerHeight) {
		if (item == null) {
			throw new NullPointerException("List view item must not be null.");
		}
		if (this.item != item) {
			if (this.item != null) {
				removeView(this.item);
			}
			this.item = item;
			adopt(item);
		}
		if (this.header != header) {
			if (this.header != null) {
				removeView(this.header);
			}
			this.header = header;
			if (header != null) {
				adopt(header);
			}
		}
		if (this.divider != divider) {
			this.divider = divider;
			this.dividerHeight = dividerHeight;
			invalidate();
		}
		if (this.dividerHeight != dividerHeight) {
			this.dividerHeight = dividerHeight;
			requestLayout();
		}
	}

	private void adopt(View child) {
		ViewParent parent = child.getParent();
		if (parent == this) {
			return;
		}
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(child);
		}
		addView(child);
	}

	private int dividerSpace() {
		return header == null && divider != null ? dividerHeight : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean widthGiven = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = widthGiven ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = dividerSpace();
		int widest = 0;
		for (View child : new View[] { header, item }) {
			if (child == null || child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			int childHeightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			height += child.getMeasuredHeight();
			widest = Math.max(widest, child.getMeasuredWidth());
		}
		setMeasuredDimension(widthGiven ? width : widest, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth();
		int top = 0;
		if (header != null && header.getVisibility() != GONE) {
			header.layout(0, 0, width, header.getMeasuredHeight());
			top = header.getMeasuredHeight();
		}
		top += dividerSpace();
		if (item != null && item.getVisibility() != GONE) {
			item.layout(0, top, width, top + item.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dividerSpace() > 0) {
			divider.setBounds(0, 0, getWidth(), dividerHeight);
			divider.draw(canvas);
		}
	}
}
