package so.shanku.essential.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Panel laid over a screen. With setTouchOutSideCancel(true), a touch on the panel that none of
 * its children takes is consumed, so it never reaches the views beneath the panel. Only the screen
 * that shows the panel hides it.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This runs only when no child took the event. Returning true consumes it, including the
		// down, so the rest of the gesture stays here.
		return touchOutSideCancel || super.onTouchEvent(event);
	}
}
