package so.shanku.essential.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GridView that is as tall as all its rows, for use inside a scrolling parent; it does not scroll
 * itself (the library's aym.view.gridview.GridViewNoScroll).
 */
public class GridViewNoScroll extends aym.view.gridview.GridViewNoScroll {

	public GridViewNoScroll(Context context) {
		super(context);
	}

	public GridViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
