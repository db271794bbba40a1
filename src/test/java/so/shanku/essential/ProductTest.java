package so.shanku.essential;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aym.util.json.JsonMap;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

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
		Bundle b = new Bundle();
		b.putString("goods_id", "1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		i.putExtra("bundle_extra", b);
		ProductDetailActivity a = AppDriver.start(ProductDetailActivity.class, i);
		System.out.println("DETAIL: " + AppDriver.visibleTexts(a));
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		AppDriver.screenshot(a, "/tmp/h13/explore/detail.png");
	}
}
