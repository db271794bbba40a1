package so.shanku.essential;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import so.shanku.essential.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	@Test
	public void explore() throws Exception {
		AppDriver.startServer();
		standin.Store.reset();
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.find_page_tv).performClick();
		AppDriver.settle();
		System.out.println("MAIN: " + AppDriver.visibleTexts(main));
		ListView lv = (ListView) main.findViewById(R.id.find_page_lv);
		System.out.println("count " + lv.getCount());
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		View row = lv.getChildAt(1);
		row.findViewById(R.id.find_item_more_tv).performClick();
		Intent next = AppDriver.nextStarted();
		System.out.println("next " + next);
		Activity detail = AppDriver.open(next);
		System.out.println("DETAIL: " + AppDriver.visibleTexts(detail));
		detail.findViewById(R.id.praise_layout).performClick();
		AppDriver.settle();
		System.out.println("DETAIL2: " + AppDriver.visibleTexts(detail));
		detail.findViewById(R.id.all_comments_layout).performClick();
		next = AppDriver.nextStarted();
		System.out.println("next " + next);
		Activity comments = AppDriver.open(next);
		System.out.println("COMMENTS: " + AppDriver.visibleTexts(comments));
	}
}
