package so.shanku.essential;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aym.util.json.JsonMap;
import so.shanku.essential.activity.ShopCartActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
		JsonMap<String, Object> user = new JsonMap<String, Object>();
		user.put("Id", "1");
		user.put("UserName", "13800000001");
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), user);
	}

	@Test
	public void explore() throws Exception {
		ShopCartActivity cart = AppDriver.start(ShopCartActivity.class);
		System.out.println("CART: " + AppDriver.visibleTexts(cart));
		ListView list = (ListView) cart.findViewById(R.id.goods_list);
		System.out.println("rows " + list.getAdapter().getCount());
		cart.findViewById(R.id.ensure_order_tv).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		Intent next = AppDriver.nextStarted();
		System.out.println("next " + next);
		Activity order = AppDriver.open(next);
		System.out.println("ORDER: " + AppDriver.visibleTexts(order));
	}
}
