/*
 * Adds nothing to ViewPager: both constructors pass their arguments on unchanged, so it pages
 * exactly as ViewPager does.
 */
package so.shanku.essential.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Picture pager of the product screen.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
