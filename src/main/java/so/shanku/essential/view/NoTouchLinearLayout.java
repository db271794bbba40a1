package so.shanku.essential.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Panel laid over a screen that keeps touches from reaching the views beneath it. With
 * setTouchOutSideCancel(true), a tap on the panel outside all its children hides the panel.
 */
public class NoTouchLinearLayout extends LinearLayout {

	private boolean touchOutSideCancel;

	public NoTouchLinearLayout(Context context) {
		super(context);
	}

	public NoTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchOutSideCancel(boolean touchOutSideCancel) {
		this.touchOutSideCancel = touchOutSideCancel;
	}

	/**
	 * Reached for touches no child took. Always consumed; a tap that ends outside every child
	 * hides the panel when touchOutSideCancel is set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchOutSideCancel && event.getAction() == MotionEvent.ACTION_UP
				&& !isOnChild((int) event.getX(), (int) event.getY())) {
			setVisibility(View.GONE);
		}
		return true;
	}

	private boolean isOnChild(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return true;
			}
		}
		return false;
	}
}
