package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import aym.util.json.JsonParseHelper;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.SplashActivity;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.utils.searchUtils.SideBar;
import so.shanku.essential.utils.searchUtils.SortModel;
import standin.Store;
import telromex.util.used.view.view.gridview.XGridView;

/** Mall and brand tabs (J14-J17), from the app's start, logged in as the seeded user 1 unless told. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
	}

	private static MainActivity main(boolean loggedIn) throws Exception {
		if (!loggedIn) {
			return AppDriver.start(MainActivity.class);
		}
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(),
				JsonParseHelper.getJsonMap("{\"Id\":1,\"UserName\":\"13800000001\"}"));
		AppDriver.start(SplashActivity.class);
		AppDriver.advance(3000);
		return (MainActivity) AppDriver.follow();
	}

	/** The shown view with this id (the tabs' fragments share ids). */
	private static View view(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = view(((ViewGroup) root).getChildAt(i), id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static View tap(Activity a, int id) {
		View v = view(a.getWindow().getDecorView(), id);
		v.performClick();
		AppDriver.settle();
		return v;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) view(a.getWindow().getDecorView(), id)).setText(text);
	}

	private static void pick(Activity a, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) view(a.getWindow().getDecorView(), id);
		list.performItemClick(list.getChildAt(position), position, position);
		AppDriver.settle();
	}

	/** What a list or grid shows: each row's field, or a SortModel's name. */
	private static List<String> rows(Activity a, int id, String field) {
		View v = view(a.getWindow().getDecorView(), id);
		ListAdapter adapter = v instanceof XGridView ? ((XGridView) v).getAdapter() : ((ListView) v).getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			names.add(row instanceof SortModel ? ((SortModel) row).getName() : String.valueOf(((Map<?, ?>) row).get(field)));
		}
		return names;
	}

	private static List<String> goods(Activity a) {
		return rows(a, R.id.gridview_shoping, "SalesName");
	}

	/** The shown row of a list that holds this text. */
	private static View row(Activity a, int listId, String text) {
		ListView list = (ListView) view(a.getWindow().getDecorView(), listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v.isShown() && v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}

	/** Opens the filter panel whatever panel the screen thinks is open. */
	private static void openFilter(Activity a) {
		tap(a, R.id.tv_order);
		tap(a, R.id.tv_select);
	}

	private static String focus() {
		return Store.find("users", "Id", "1").get("Focus").toString();
	}

	private static void vendor(int id, String name) {
		JsonObject v = new JsonObject();
		v.addProperty("Id", id);
		v.addProperty("ShopName", name);
		v.addProperty("BusinessCategory", "杂货");
		Store.list("vendors").add(v);
	}

	private static Intent started(String cls, String key, String value) {
		Intent next = AppDriver.nextStarted();
		assertEquals("so.shanku.essential.activity." + cls, next.getComponent().getClassName());
		assertEquals(value, next.getBundleExtra("bundle_extra").getString(key));
		return next;
	}

	@Test
	public void mallSortsFiltersAndOpensProduct() throws Exception {
		MainActivity m = main(true);
		tap(m, R.id.shopping_page_tv);
		assertEquals(Arrays.asList("棉麻衬衫", "纯棉T恤", "牛津纺衬衫"), goods(m));

		tap(m, R.id.tv_order);
		tap(m, R.id.tv_price_low_to_high);
		assertEquals(Arrays.asList("纯棉T恤", "棉麻衬衫", "牛津纺衬衫"), goods(m));

		openFilter(m);
		pick(m, R.id.gridview_classify, 0);
		pick(m, R.id.gridview_brand, 1);
		tap(m, R.id.btn_right_confirm);
		assertEquals(Arrays.asList("牛津纺衬衫"), goods(m));

		((XGridView) view(m.getWindow().getDecorView(), R.id.gridview_shoping)).performItemClick(null, 1, 0);
		started("ProductDetailActivity", "goods_id", "6");
	}

	@Test
	public void priceRangeWithOneEndEmpty() throws Exception {
		MainActivity m = main(true);
		tap(m, R.id.shopping_page_tv);
		openFilter(m);
		type(m, R.id.et_price_from, "200");
		tap(m, R.id.btn_right_confirm);
		assertEquals(Arrays.asList("牛津纺衬衫"), goods(m));

		openFilter(m);
		type(m, R.id.et_price_from, "");
		type(m, R.id.et_price_to, "150");
		tap(m, R.id.btn_right_confirm);
		assertEquals(Arrays.asList("纯棉T恤"), goods(m));
	}

	@Test
	public void groupTabAndTopCategoryReloadGoodsAndDropFilterChoice() throws Exception {
		MainActivity m = main(true);
		tap(m, R.id.shopping_page_tv);
		openFilter(m);
		pick(m, R.id.gridview_classify, 1);
		tap(m, R.id.btn_right_confirm);
		assertEquals(Arrays.asList("纯棉T恤"), goods(m));

		ViewGroup tabs = (ViewGroup) view(m.getWindow().getDecorView(), R.id.linearlayout_shoping);
		tabs.getChildAt(1).findViewById(R.id.tv_shopping_radiobutton).performClick();
		AppDriver.settle();
		assertEquals(Arrays.asList("直筒长裤", "亚麻短裤"), goods(m));
		openFilter(m);
		tap(m, R.id.btn_right_confirm);
		assertEquals(Arrays.asList("直筒长裤", "亚麻短裤"), goods(m));

		tap(m, R.id.tv_classfiy);
		assertEquals(Arrays.asList("服装", "家居"), rows(m, R.id.lv_top_center_select, "name"));
		pick(m, R.id.lv_top_center_select, 1);
		assertEquals("家居", ((TextView) view(m.getWindow().getDecorView(), R.id.tv_classfiy)).getText().toString());
		assertEquals(1, tabs.getChildCount());
		assertEquals(Arrays.asList("亚麻床单", "水洗棉被套"), goods(m));
	}

	@Test
	public void keywordSearchAndNoMatch() throws Exception {
		MainActivity m = main(true);
		tap(m, R.id.shopping_page_tv);
		tap(m, R.id.iv_search_brand);
		type(m, R.id.search_ed, "亚麻");
		tap(m, R.id.do_search_iv);
		assertEquals(Arrays.asList("亚麻床单", "亚麻短裤"), goods(m));

		type(m, R.id.search_ed, "羽绒");
		tap(m, R.id.do_search_iv);
		assertTrue(view(m.getWindow().getDecorView(), R.id.nodata_layout) != null);
		assertTrue(view(m.getWindow().getDecorView(), R.id.gridview_shoping) == null);
		tap(m, R.id.tv_search_cancel);
		assertEquals(Arrays.asList("棉麻衬衫", "纯棉T恤", "牛津纺衬衫"), goods(m));
	}

	@Test
	public void gridLoadsNextPageUntilShortPage() throws Exception {
		for (int i = 0; i < 9; i++) {
			JsonObject p = Store.list("products").get(0).getAsJsonObject().deepCopy();
			p.addProperty("Id", 100 + i);
			Store.list("products").add(p);
		}
		MainActivity m = main(true);
		tap(m, R.id.shopping_page_tv);
		assertEquals(10, goods(m).size());
		View grid = view(m.getWindow().getDecorView(), R.id.gridview_shoping);
		grid.findViewById(R.id.xlistview_footer_content).performClick();
		AppDriver.settle();
		assertEquals(12, goods(m).size());
		assertEquals(View.GONE, grid.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void hotBrandsFollowOpenShopAndProduct() throws Exception {
		MainActivity m = main(true);
		tap(m, R.id.brand_page_tv);
		assertEquals(Arrays.asList("素白", "青禾", "木野"), rows(m, R.id.xlistview_manbrand, "ShopName"));
		View qinghe = row(m, R.id.xlistview_manbrand, "青禾");
		qinghe.findViewById(R.id.tv_if_attention).performClick();
		AppDriver.settle();
		assertTrue(texts(qinghe).contains("已关注"));
		assertEquals("[1,2,3]", focus());

		ListView list = (ListView) view(m.getWindow().getDecorView(), R.id.xlistview_manbrand);
		list.performItemClick(null, 1, 0);
		started("ShopActivity", "vendor_id", "1");
		AdapterView<?> strip = (AdapterView<?>) row(m, R.id.xlistview_manbrand, "素白").findViewById(R.id.hlv_manbrandList);
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		started("ProductDetailActivity", "goods_id", "4");
	}

	@Test
	public void followLoggedOutGoesToLogin() throws Exception {
		MainActivity m = main(false);
		tap(m, R.id.brand_page_tv);
		row(m, R.id.xlistview_manbrand, "青禾").findViewById(R.id.tv_if_attention).performClick();
		AppDriver.settle();
		Intent next = AppDriver.nextStarted();
		assertEquals("so.shanku.essential.activity.NoLoginActivity", next.getComponent().getClassName());
		assertEquals("[1,2]", focus());
	}

	@Test
	public void allBrandsInPinyinSectionsWithSideBarFollowAndShop() throws Exception {
		String[] names = {"Zara", "3D工坊", "森林", "Muji", "爱丽", "冰川", "春风", "大海", "凤凰", "光明"};
		for (int i = 0; i < names.length; i++) {
			vendor(10 + i, names[i]);
		}
		MainActivity m = main(true);
		tap(m, R.id.brand_page_tv);
		tap(m, R.id.rb_man_brand_list);
		assertEquals(Arrays.asList("爱丽", "冰川", "春风", "大海", "凤凰", "光明", "Muji", "木野", "青禾", "森林", "素白",
				"Zara", "3D工坊"), rows(m, R.id.xlistview_manbrand, null));
		assertEquals(Arrays.asList("A", "爱丽"), texts(row(m, R.id.xlistview_manbrand, "爱丽")).subList(0, 2));

		SideBar bar = (SideBar) view(m.getWindow().getDecorView(), R.id.brand_select_new_sidrbar);
		float y = bar.getHeight() * (18 + 0.5f) / SideBar.letters.length;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		AppDriver.advance(100);
		ListView list = (ListView) view(m.getWindow().getDecorView(), R.id.xlistview_manbrand);
		assertEquals(9, list.getFirstVisiblePosition());
		assertEquals(Arrays.asList("S", "森林"), texts(list.getChildAt(0)).subList(0, 2));
		assertEquals("素白", texts(list.getChildAt(1)).get(0));

		View qinghe = row(m, R.id.xlistview_manbrand, "青禾");
		qinghe.findViewById(R.id.tv_if_attention).performClick();
		AppDriver.settle();
		assertTrue(texts(qinghe).contains("已关注"));
		assertEquals("[1,2,3]", focus());
		list.performItemClick(qinghe, list.indexOfChild(qinghe) + list.getFirstVisiblePosition(), 0);
		started("ShopActivity", "vendor_id", "3");
	}

	@Test
	public void brandSearchFindsFollowsOpensShopAndCancels() throws Exception {
		MainActivity m = main(true);
		tap(m, R.id.brand_page_tv);
		tap(m, R.id.title_menu_iv);
		assertEquals(Arrays.asList("木野", "青禾", "素白"), rows(m, R.id.xlistview_brand_search, null));
		type(m, R.id.search_ed, "青");
		tap(m, R.id.do_search_iv);
		assertEquals(Arrays.asList("青禾"), rows(m, R.id.xlistview_brand_search, null));
		View qinghe = row(m, R.id.xlistview_brand_search, "青禾");
		qinghe.findViewById(R.id.tv_if_attention).performClick();
		AppDriver.settle();
		assertTrue(texts(qinghe).contains("已关注"));
		assertEquals("[1,2,3]", focus());
		ListView list = (ListView) view(m.getWindow().getDecorView(), R.id.xlistview_brand_search);
		list.performItemClick(qinghe, 0, 0);
		started("ShopActivity", "vendor_id", "3");

		type(m, R.id.search_ed, "无此品牌");
		tap(m, R.id.do_search_iv);
		assertEquals(0, list.getAdapter().getCount());
		tap(m, R.id.tv_search_cancel);
		assertTrue(view(m.getWindow().getDecorView(), R.id.rg_man_brand) != null);
		assertTrue(view(m.getWindow().getDecorView(), R.id.xlistview_brand_search) == null);
	}
}
