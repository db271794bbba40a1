package so.shanku.essential;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import aym.util.json.JsonMap;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.SplashActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;
import telromex.util.used.view.view.gridview.XGridView;

@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
		JsonMap<String, Object> user = new JsonMap<String, Object>();
		user.put("Id", "1");
		user.put("UserName", "13800000001");
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), user);
	}

	private MainActivity main() throws Exception {
		AppDriver.start(SplashActivity.class);
		AppDriver.advance(3000);
		return (MainActivity) AppDriver.follow();
	}

	private static void tap(MainActivity m, int id) {
		m.findViewById(id).performClick();
		AppDriver.settle();
	}

	private static List<String> goods(MainActivity m) {
		XGridView g = (XGridView) m.findViewById(R.id.gridview_shoping);
		List<String> names = new ArrayList<String>();
		ListAdapter a = g.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) names.add(((JsonMap<?, ?>) a.getItem(i)).getStringNoNull("SalesName"));
		return names;
	}

	static List<View> find(View v, int id) {
		List<View> r = new ArrayList<View>();
		if (v.getId() == id) r.add(v);
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) r.addAll(find(((android.view.ViewGroup) v).getChildAt(i), id));
		return r;
	}

	static List<String> texts(View v) {
		List<String> r = new ArrayList<String>();
		if (v instanceof android.widget.TextView && v.isShown()) r.add(((android.widget.TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) r.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return r;
	}

	@Test
	public void explore3() throws Exception {
		for (int i = 3; i <= 7; i++) {
			com.google.gson.JsonObject c = new com.google.gson.JsonObject();
			c.addProperty("Id", 10 + i);
			c.addProperty("Name", "组" + i);
			c.addProperty("ParentId", 1);
			Store.list("categories").add(c);
		}
		for (int i = 0; i < 9; i++) {
			com.google.gson.JsonObject p = Store.list("products").get(0).getAsJsonObject().deepCopy();
			p.addProperty("Id", 100 + i);
			p.addProperty("Name", "加衬衫" + i);
			Store.list("products").add(p);
		}
		MainActivity m = main();
		tap(m, R.id.shopping_page_tv);
		System.out.println("goods " + goods(m).size() + " " + goods(m));
		XGridView g = (XGridView) m.findViewById(R.id.gridview_shoping);
		View footer = m.findViewById(R.id.xlistview_footer_content);
		System.out.println("footer vis " + footer.getVisibility());
		Object a0 = g.getAdapter();
		footer.performClick();
		AppDriver.settle();
		System.out.println("same adapter " + (a0 == g.getAdapter()) + " " + goods(m));
		System.out.println("goods p2 " + goods(m).size() + " footer vis " + footer.getVisibility());
		android.widget.HorizontalScrollView hs = (android.widget.HorizontalScrollView) m.findViewById(R.id.horizontalScrollView);
		LinearLayout tabs = (LinearLayout) m.findViewById(R.id.linearlayout_shoping);
		System.out.println("tabs " + tabs.getChildCount() + " w " + tabs.getChildAt(0).getWidth() + " hs w " + hs.getWidth());
		int[] seq = {3, 4, 5, 4, 2, 0};
		for (int t : seq) {
			tabs.getChildAt(t).findViewById(R.id.tv_shopping_radiobutton).performClick();
			AppDriver.advance(2000);
			System.out.println("tab " + t + " scrollX " + hs.getScrollX());
		}
		tap(m, R.id.tv_classfiy);
		android.widget.ListView top = (android.widget.ListView) m.findViewById(R.id.lv_top_center_select);
		System.out.println("top vis " + top.getVisibility() + " count " + (top.getAdapter() == null ? -1 : top.getAdapter().getCount()));
		System.out.println("TOP: " + AppDriver.visibleTexts(m));
		top.performItemClick(top.getChildAt(1), 1, 1);
		AppDriver.settle();
		System.out.println("after top: " + AppDriver.visibleTexts(m) + " goods " + goods(m));
		tap(m, R.id.tv_classfiy);
		System.out.println("top vis after " + top.getVisibility());
		tap(m, R.id.tv_select);
		View panel = m.findViewById(R.id.shoppingMall_rightSide_layout);
		View label = m.findViewById(R.id.classify);
		int[] loc = new int[2];
		label.getLocationInWindow(loc);
		System.out.println("label at " + loc[0] + "," + loc[1] + " size " + label.getWidth() + "x" + label.getHeight() + " shown " + label.isShown());
		long t0 = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent d = android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, loc[0] + 5, loc[1] + 5, 0);
		android.view.MotionEvent u = android.view.MotionEvent.obtain(t0, t0 + 50, android.view.MotionEvent.ACTION_UP, loc[0] + 5, loc[1] + 5, 0);
		m.getWindow().getDecorView().dispatchTouchEvent(d);
		m.getWindow().getDecorView().dispatchTouchEvent(u);
		AppDriver.settle();
		System.out.println("panel vis after label tap " + panel.getVisibility() + " next " + AppDriver.nextStarted());
		tap(m, R.id.tv_select);
		System.out.println("panel vis after tv_select " + panel.getVisibility());
	}

	@Test
	public void explore2() throws Exception {
		MainActivity m = main();
		tap(m, R.id.brand_page_tv);
		android.widget.ListView hot = (android.widget.ListView) m.findViewById(R.id.xlistview_manbrand);
		System.out.println("hot " + hot.getClass() + " count " + hot.getAdapter().getCount() + " children " + hot.getChildCount());
		for (int i = 0; i < hot.getChildCount(); i++) System.out.println(" row " + i + " " + texts(hot.getChildAt(i)));
		View row = hot.getChildAt(1);
		row.findViewById(R.id.tv_if_attention).performClick();
		AppDriver.settle();
		System.out.println("after follow " + texts(row) + " store focus " + Store.find("users", "Id", "1").get("Focus") + " toast " + ShadowToast.getTextOfLatestToast());
		hot.performItemClick(row, 1, 0);
		Intent n = AppDriver.nextStarted();
		System.out.println("shop " + n + " " + n.getBundleExtra("bundle_extra"));
		android.widget.AdapterView<?> strip = (android.widget.AdapterView<?>) row.findViewById(R.id.hlv_manbrandList);
		System.out.println("strip count " + strip.getAdapter().getCount() + " children " + strip.getChildCount());
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		n = AppDriver.nextStarted();
		System.out.println("product " + n + " " + n.getBundleExtra("bundle_extra"));
		tap(m, R.id.rb_man_brand_list);
		android.widget.ListView all = null;
		for (View v : find(m.getWindow().getDecorView(), R.id.xlistview_manbrand)) if (v.isShown()) all = (android.widget.ListView) v;
		System.out.println("all " + all.getClass() + " count " + all.getAdapter().getCount());
		for (int i = 0; i < all.getChildCount(); i++) System.out.println(" row " + i + " " + texts(all.getChildAt(i)));
		all.getChildAt(0).findViewById(R.id.tv_if_attention).performClick();
		AppDriver.settle();
		System.out.println("after follow " + texts(all.getChildAt(0)) + " store focus " + Store.find("users", "Id", "1").get("Focus"));
		all.performItemClick(all.getChildAt(1), 1, 0);
		n = AppDriver.nextStarted();
		System.out.println("shop " + n + " " + n.getBundleExtra("bundle_extra"));
		tap(m, R.id.title_menu_iv);
		System.out.println("SEARCH: " + AppDriver.visibleTexts(m));
		View sv = null;
		for (View v : find(m.getWindow().getDecorView(), R.id.search_ed)) if (v.isShown()) sv = v;
		((EditText) sv).setText("木");
		View root = sv.getRootView();
		for (View v : find(m.getWindow().getDecorView(), R.id.do_search_iv)) if (v.isShown()) { v.performClick(); AppDriver.settle(); }
		System.out.println("SEARCH2: " + AppDriver.visibleTexts(m));
		for (View v : find(m.getWindow().getDecorView(), R.id.tv_search_cancel)) if (v.isShown()) { v.performClick(); AppDriver.settle(); }
		System.out.println("CANCEL: " + AppDriver.visibleTexts(m));
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), new JsonMap<String, Object>());
		System.out.println("logged " + Utils.isHasLogin(m));
	}

	public void explore() throws Exception {
		MainActivity m = main();
		tap(m, R.id.shopping_page_tv);
		System.out.println("MALL: " + AppDriver.visibleTexts(m));
		System.out.println("goods " + goods(m));
		tap(m, R.id.tv_order);
		System.out.println("order vis " + m.findViewById(R.id.shoppingMall_order_layout).getVisibility());
		tap(m, R.id.tv_sell_highest);
		System.out.println("sales goods " + goods(m));
		tap(m, R.id.tv_order);
		System.out.println("order vis after 2nd tap " + m.findViewById(R.id.shoppingMall_order_layout).getVisibility());
		tap(m, R.id.tv_order);
		tap(m, R.id.tv_price_low_to_high);
		System.out.println("price up goods " + goods(m));
		tap(m, R.id.tv_select);
		System.out.println("select vis " + m.findViewById(R.id.shoppingMall_rightSide_layout).getVisibility());
		GridView cls = (GridView) m.findViewById(R.id.gridview_classify);
		GridView br = (GridView) m.findViewById(R.id.gridview_brand);
		System.out.println("classes " + cls.getAdapter().getCount() + " brands " + br.getAdapter().getCount());
		System.out.println("PANEL: " + AppDriver.visibleTexts(m));
		cls.performItemClick(cls.getChildAt(0), 0, 0);
		tap(m, R.id.btn_right_confirm);
		System.out.println("cat0 goods " + goods(m));
		tap(m, R.id.tv_select);
		tap(m, R.id.tv_select);
		System.out.println("select vis " + m.findViewById(R.id.shoppingMall_rightSide_layout).getVisibility());
		cls.performItemClick(cls.getChildAt(0), 0, 0);
		br.performItemClick(br.getChildAt(1), 1, 0);
		((EditText) m.findViewById(R.id.et_price_from)).setText("200");
		tap(m, R.id.btn_right_confirm);
		System.out.println("brand1 from200 goods " + goods(m));
		LinearLayout tabs = (LinearLayout) m.findViewById(R.id.linearlayout_shoping);
		System.out.println("tabs " + tabs.getChildCount());
		tabs.getChildAt(1).findViewById(R.id.tv_shopping_radiobutton).performClick();
		AppDriver.settle();
		System.out.println("tab1 goods " + goods(m));
		tap(m, R.id.tv_select);
		((EditText) m.findViewById(R.id.et_price_from)).setText("");
		tap(m, R.id.btn_right_confirm);
		System.out.println("tab1 confirm nothing goods " + goods(m));
		tap(m, R.id.iv_search_brand);
		((EditText) m.findViewById(R.id.search_ed)).setText("亚麻");
		tap(m, R.id.do_search_iv);
		System.out.println("search goods " + goods(m));
		((EditText) m.findViewById(R.id.search_ed)).setText("没有");
		tap(m, R.id.do_search_iv);
		System.out.println("search none " + goods(m) + " nodata " + m.findViewById(R.id.nodata_layout).getVisibility());
		tap(m, R.id.tv_search_cancel);
		System.out.println("cancel goods " + goods(m));
		XGridView g = (XGridView) m.findViewById(R.id.gridview_shoping);
		g.performItemClick(null, 1, 0);
		Intent next = AppDriver.nextStarted();
		System.out.println("next " + next + " " + next.getBundleExtra("bundle_extra"));
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
	}
}
