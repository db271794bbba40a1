package so.shanku.essential;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import so.shanku.essential.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MallProbe15 {
	@Test
	public void probe() throws Exception {
		AppDriver.startServer();
		System.out.println("MARK start");
		MainActivity m = AppDriver.start(MainActivity.class);
		System.out.println("MARK mall");
		m.findViewById(R.id.shopping_page_tv).performClick();
		AppDriver.settle();
		System.out.println("MARK brand");
		m.findViewById(R.id.brand_page_tv).performClick();
		AppDriver.settle();
		System.out.println("MARK list");
		m.findViewById(R.id.rb_man_brand_list).performClick();
		AppDriver.settle();
		System.out.println("MARK search");
		m.findViewById(R.id.title_menu_iv).performClick();
		AppDriver.settle();
		System.out.println("MARK end");
	}
}
