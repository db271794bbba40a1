package so.shanku.essential.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red count badge on the top right corner of a target view. The target is moved into a new
 * FrameLayout that takes its place (and layout params) in its parent, and the badge is added over
 * it. The badge starts hidden; show() and hide() switch it (show() keeps a count of 0 hidden).
 */
public class BadgeView extends TextView {

	/**
	 * target must already sit in a parent ViewGroup, because applyTo casts the parent and reads
	 * the target's index.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		init();
		applyTo(target);
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// The corner radius is 8 dp and the minimum width is twice that, so short counts are at
		// least 16 dp wide.
		int radius = (int) (8 * density);
		float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(Color.parseColor("#CCFF0000"));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padding = (int) (4 * density);
		setPadding(padding, 0, padding, 0);
		setMinWidth(radius * 2);
		setVisibility(View.GONE);
	}

	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		// The index and layout params are read before removal, so the container takes the target's
		// exact slot.
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		parent.addView(container, index, lp);
		// The target fills the container, which now carries the target's old size.
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		// The badge is added after the target, so it draws above it.
		container.addView(this, badgeParams);
	}

	public void show() {
		// Only the exact text "0" stays hidden; empty text still shows the badge.
		setVisibility("0".contentEquals(getText()) ? View.GONE : View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
