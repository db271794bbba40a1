package so.shanku.essential.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that is as tall as its page, for use inside a scrolling parent; it does not scroll
 * itself.
 */
public class WebViewNoScroll extends WebView {

	public WebViewNoScroll(Context context) {
		super(context);
	}

	public WebViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec. With AT_MOST, the page
		// measures to its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
