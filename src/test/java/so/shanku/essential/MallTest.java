/*
 * Exercises the mall and brand tabs of the main screen: sorting, filtering by category, brand and
 * price, keyword search, paging, following brands, and the pinyin-sorted brand index with its side
 * bar. Each test resets the store and may add rows to it. It then starts the screen through main,
 * which either logs user 1 in through the splash screen or opens MainActivity directly. Several
 * tab fragments reuse view ids, so every lookup goes through find, which takes the first shown
 * match under the window of the activity held in m. List helpers read adapter items or rendered
 * row texts for the assertions.
 */
package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

/** Mall and brand tabs from the app's start, as user 1 (follows brands 1, 2) unless told. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
	/**
	 * The activity that v and the other helpers search. main sets it, and the recreate test sets
	 * it again after each recreate.
	 */
	private Activity m;

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
	}

	/**
	 * The logged-in path saves user 1, starts SplashActivity, advances 3000 ms and takes the
	 * activity that the splash started. The logged-out path opens MainActivity without saving a
	 * user. Either way the given tab is tapped last.
	 */
	private void main(boolean loggedIn, int tab) throws Exception {
		if (loggedIn) {
			Utils.saveUserInfos(RuntimeEnvironment.getApplication(),
					JsonParseHelper.getJsonMap("{\"Id\":1,\"UserName\":\"13800000001\"}"));
			AppDriver.start(SplashActivity.class);
			AppDriver.advance(3000);
			m = AppDriver.follow();
		} else {
			m = AppDriver.start(MainActivity.class);
		}
		tap(tab);
	}

	/** The shown view with this id (the tabs' fragments share ids). */
	private static View find(View root, int id) {
		// Searches depth-first, children in index order, and returns null when no shown view has
		// the id. Copies of the id in hidden tabs are skipped, because isShown needs the view and
		// all its ancestors visible.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Starts at the decor view of whatever m holds at call time.
	 */
	private View v(int id) {
		return find(m.getWindow().getDecorView(), id);
	}

	private void tap(int id) {
		v(id).performClick();
		AppDriver.settle();
	}

	private void type(int id, String text) {
		((EditText) v(id)).setText(text);
	}

	/**
	 * Passes the laid-out child at that index together with the same position, so the position
	 * must be among the children on screen. Settles afterwards, like tap.
	 */
	private void pick(int id, int position) {
		AdapterView<?> list = (AdapterView<?>) v(id);
		list.performItemClick(list.getChildAt(position), position, 0);
		AppDriver.settle();
	}

	/** Each row's field, or a SortModel's name. */
	private List<String> rows(int id, String field) {
		View view = v(id);
		// XGridView is read through its own getAdapter, and anything else is cast to ListView. A
		// HeaderViewListAdapter is unwrapped so its header and footer entries are not counted.
		ListAdapter adapter = view instanceof XGridView ? ((XGridView) view).getAdapter() : ((ListView) view).getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// A SortModel row gives its name and ignores field, which is why callers pass null for
			// the brand index and search lists. Other rows are read as maps by key.
			names.add(row instanceof SortModel ? ((SortModel) row).getName() : (String) ((Map<?, ?>) row).get(field));
		}
		return names;
	}

	private List<String> goods() {
		return rows(R.id.gridview_shoping, "SalesName");
	}

	/**
	 * Looks only at the list's laid-out children, so a row scrolled out of view is not found and
	 * null is returned.
	 */
	private View row(int listId, String text) {
		ListView list = (ListView) v(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Collects the texts of shown TextViews depth-first in tree order. Index positions in
	 * assertions therefore follow layout order, for example a section letter before the brand
	 * name.
	 */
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

	/** true when the row then reads as followed. */
	private static boolean follow(View row) {
		// Settles before reading, so the answer reflects the reply to the follow request.
		row.findViewById(R.id.tv_if_attention).performClick();
		AppDriver.settle();
		return texts(row).contains("已关注");
	}

	/** One tap opens the filter panel, whichever panel was last hidden. */
	private void openFilter() {
		tap(R.id.tv_select);
	}

	private static String focus() {
		return Store.find("users", "Id", "1").get("Focus").toString();
	}

	/**
	 * Takes the next started intent and checks that its activity is in the app's activity package.
	 * It then reads the key from the Bundle stored under bundle_extra.
	 */
	private static void started(String cls, String key, String value) {
		Intent next = AppDriver.nextStarted();
		assertEquals("so.shanku.essential.activity." + cls, next.getComponent().getClassName());
		assertEquals(value, next.getBundleExtra("bundle_extra").getString(key));
	}

	/**
	 * The default order puts 棉麻衬衫 first, and price low to high puts 纯棉T恤 first. Category 0 with
	 * brand 1 leaves only 牛津纺衬衫, and the grid click at position 1 opens goods 6.
	 */
	@Test
	public void mallSortsFiltersAndOpensProduct() throws Exception {
		main(true, R.id.shopping_page_tv);
		assertEquals(Arrays.asList("棉麻衬衫", "纯棉T恤", "牛津纺衬衫"), goods());
		tap(R.id.tv_order);
		tap(R.id.tv_price_low_to_high);
		assertEquals(Arrays.asList("纯棉T恤", "棉麻衬衫", "牛津纺衬衫"), goods());
		tap(R.id.tv_order);
		// Tapping the order button again leaves the order panel shown, since v returns only shown
		// views.
		assertNotNull(v(R.id.shoppingMall_order_layout));

		openFilter();
		pick(R.id.gridview_classify, 0);
		pick(R.id.gridview_brand, 1);
		tap(R.id.btn_right_confirm);
		assertEquals(Arrays.asList("牛津纺衬衫"), goods());
		((XGridView) v(R.id.gridview_shoping)).performItemClick(null, 1, 0);
		started("ProductDetailActivity", "goods_id", "6");
	}

	/**
	 * A lower bound of 200 alone keeps one product. Clearing it and giving only an upper bound of
	 * 150 keeps another, so either end may be empty.
	 */
	@Test
	public void priceRangeWithOneEndEmpty() throws Exception {
		main(true, R.id.shopping_page_tv);
		openFilter();
		type(R.id.et_price_from, "200");
		tap(R.id.btn_right_confirm);
		assertEquals(Arrays.asList("牛津纺衬衫"), goods());
		openFilter();
		type(R.id.et_price_from, "");
		type(R.id.et_price_to, "150");
		tap(R.id.btn_right_confirm);
		assertEquals(Arrays.asList("纯棉T恤"), goods());
	}

	/**
	 * After a category filter, switching the group tab reloads that group's goods. Confirming the
	 * filter afterwards keeps them, so the earlier category choice was dropped. Picking the second
	 * top category renames the button, leaves a single group tab and lists its goods.
	 */
	@Test
	public void groupTabAndTopCategoryReloadGoodsAndDropFilterChoice() throws Exception {
		main(true, R.id.shopping_page_tv);
		openFilter();
		pick(R.id.gridview_classify, 1);
		tap(R.id.btn_right_confirm);
		assertEquals(Arrays.asList("纯棉T恤"), goods());

		ViewGroup tabs = (ViewGroup) v(R.id.linearlayout_shoping);
		tabs.getChildAt(1).findViewById(R.id.tv_shopping_radiobutton).performClick();
		AppDriver.settle();
		assertEquals(Arrays.asList("直筒长裤", "亚麻短裤"), goods());
		openFilter();
		tap(R.id.btn_right_confirm);
		assertEquals(Arrays.asList("直筒长裤", "亚麻短裤"), goods());

		tap(R.id.tv_classfiy);
		assertEquals(Arrays.asList("服装", "家居"), rows(R.id.lv_top_center_select, "name"));
		pick(R.id.lv_top_center_select, 1);
		assertEquals("家居", ((TextView) v(R.id.tv_classfiy)).getText().toString());
		assertEquals(1, tabs.getChildCount());
		assertEquals(Arrays.asList("亚麻床单", "水洗棉被套"), goods());
	}

	@Test
	public void topCategoryWithoutGroupsShowsItsEmptyList() throws Exception {
		// Adds a third top-level category with no groups under it. Picking it at position 2 leaves
		// no group tabs and shows the empty layout.
		Store.list("categories").add(JsonParser.parseString("{Id:3,Name:'饰品',ParentId:0}"));
		main(true, R.id.shopping_page_tv);
		tap(R.id.tv_classfiy);
		pick(R.id.lv_top_center_select, 2);
		assertEquals(0, ((ViewGroup) v(R.id.linearlayout_shoping)).getChildCount());
		assertNotNull(v(R.id.nodata_layout));
	}

	/**
	 * A search with no match hides the grid, so v returns null for it. Cancel restores the
	 * unfiltered goods.
	 */
	@Test
	public void keywordSearchAndNoMatch() throws Exception {
		main(true, R.id.shopping_page_tv);
		tap(R.id.iv_search_brand);
		type(R.id.search_ed, "亚麻");
		tap(R.id.do_search_iv);
		assertEquals(Arrays.asList("亚麻床单", "亚麻短裤"), goods());
		type(R.id.search_ed, "羽绒");
		tap(R.id.do_search_iv);
		assertTrue(v(R.id.nodata_layout) != null);
		assertNull(v(R.id.gridview_shoping));
		tap(R.id.tv_search_cancel);
		assertEquals(Arrays.asList("棉麻衬衫", "纯棉T恤", "牛津纺衬衫"), goods());
	}

	@Test
	public void gridLoadsNextPageUntilShortPage() throws Exception {
		// Nine copies of the first product, ids 100 to 108, make twelve products. The first page
		// shows ten, and the footer loads the last two. A page shorter than ten hides the footer.
		for (int i = 0; i < 9; i++) {
			JsonObject p = Store.list("products").get(0).getAsJsonObject().deepCopy();
			p.addProperty("Id", 100 + i);
			Store.list("products").add(p);
		}
		main(true, R.id.shopping_page_tv);
		assertEquals(10, goods().size());
		View footer = v(R.id.gridview_shoping).findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		AppDriver.settle();
		assertEquals(12, goods().size());
		assertEquals(View.GONE, footer.getVisibility());
	}

	/**
	 * Hot brands start as 素白, 青禾, 木野, and following 青禾 appends vendor 3 to user 1's Focus. Item
	 * position 1 opens vendor 1's shop. The first entry of 素白's horizontal product list opens
	 * goods 4.
	 */
	@Test
	public void hotBrandsFollowOpenShopAndProduct() throws Exception {
		main(true, R.id.brand_page_tv);
		assertEquals(Arrays.asList("素白", "青禾", "木野"), rows(R.id.xlistview_manbrand, "ShopName"));
		assertTrue(follow(row(R.id.xlistview_manbrand, "青禾")));
		assertEquals("[1,2,3]", focus());
		((ListView) v(R.id.xlistview_manbrand)).performItemClick(null, 1, 0);
		started("ShopActivity", "vendor_id", "1");
		((AdapterView<?>) row(R.id.xlistview_manbrand, "素白").findViewById(R.id.hlv_manbrandList)).performItemClick(null, 0, 0);
		started("ProductDetailActivity", "goods_id", "4");
	}

	@Test
	public void hotBrandsPullRefreshDropsTheOldRowsUntilTheReply() throws Exception {
		main(true, R.id.brand_page_tv);
		ListView list = (ListView) v(R.id.xlistview_manbrand);
		list.setSelection(0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 100, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 9, 100 + i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 9, 500, 0));
		// Read right after the release and before settling, so it captures the list already
		// emptied while the refresh is pending. After settling, the three brands return.
		int during = list.getAdapter().getCount() - 2;
		AppDriver.settle();
		assertEquals(0, during);
		assertEquals(Arrays.asList("素白", "青禾", "木野"), rows(R.id.xlistview_manbrand, "ShopName"));
	}

	/**
	 * Built through a controller so that it can be recreated. The controller holds a new activity
	 * after recreate, so m must be reassigned. The restored brand tab stays selected and only two
	 * frames exist.
	 */
	@Test
	public void brandTabShowsOneHotListAfterTheScreenIsRecreated() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		m = screen.get();
		tap(R.id.brand_page_tv);
		screen.recreate();
		AppDriver.settle();
		m = screen.get();
		assertTrue(m.findViewById(R.id.brand_page_tv).isSelected()); // the restored tabs, no new home over them
		assertEquals(2, ((ViewGroup) m.findViewById(R.id.fragment_layout)).getChildCount());
		tap(R.id.brand_page_tv);
		// shown counts every shown match, so exactly one hot list proves the brand fragment was
		// not added a second time.
		assertEquals(1, shown(m.getWindow().getDecorView(), R.id.xlistview_manbrand));
		assertEquals(Arrays.asList("素白", "青禾", "木野"), rows(R.id.xlistview_manbrand, "ShopName"));
	}

	/**
	 * Unlike find, counts all shown views with the id instead of stopping at the first.
	 */
	private static int shown(View root, int id) {
		int n = root.getId() == id && root.isShown() ? 1 : 0;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			n += shown(((ViewGroup) root).getChildAt(i), id);
		}
		return n;
	}

	/**
	 * main(false) saves no user, so the follow tap starts NoLoginActivity and Focus keeps [1,2].
	 */
	@Test
	public void followLoggedOutGoesToLogin() throws Exception {
		main(false, R.id.brand_page_tv);
		follow(row(R.id.xlistview_manbrand, "青禾"));
		assertEquals("so.shanku.essential.activity.NoLoginActivity", AppDriver.nextStarted().getComponent().getClassName());
		assertEquals("[1,2]", focus());
	}

	/**
	 * The ten vendors get ids 10 to 19, so 森林, at index 2, is vendor 12. The index orders Chinese
	 * names by pinyin initial and merges Latin names among them, Muji before 木野. The name that
	 * starts with a digit comes last.
	 */
	@Test
	public void allBrandsInPinyinSectionsWithSideBarFollowAndShop() throws Exception {
		String[] names = {"Zara", "3D工坊", "森林", "Muji", "爱丽", "冰川", "春风", "大海", "凤凰", "光明"};
		for (int i = 0; i < names.length; i++) {
			JsonObject v = new JsonObject();
			v.addProperty("Id", 10 + i);
			v.addProperty("ShopName", names[i]);
			Store.list("vendors").add(v);
		}
		main(true, R.id.brand_page_tv);
		tap(R.id.rb_man_brand_list);
		assertEquals(Arrays.asList("爱丽", "冰川", "春风", "大海", "凤凰", "光明", "Muji", "木野", "青禾", "森林", "素白",
				"Zara", "3D工坊"), rows(R.id.xlistview_manbrand, null));

		SideBar bar = (SideBar) v(R.id.brand_select_new_sidrbar);
		long t = SystemClock.uptimeMillis();
		// The touch lands at 18.5/27 of the bar's height, the middle of slot 18 when the height is
		// split into 27 equal slots. The asserts show this selects S and scrolls position 9, the S
		// header with 森林, to the top.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 27, 0));
		AppDriver.advance(100);
		ListView list = (ListView) v(R.id.xlistview_manbrand);
		assertEquals(9, list.getFirstVisiblePosition());
		assertEquals(Arrays.asList("S", "森林"), texts(list.getChildAt(0)).subList(0, 2));
		assertEquals("素白", texts(list.getChildAt(1)).get(0));

		assertTrue(follow(list.getChildAt(0)));
		assertEquals("[1,2,12]", focus());
		// Position 9 goes with child 0 because that child is the first visible position.
		list.performItemClick(list.getChildAt(0), 9, 0);
		started("ShopActivity", "vendor_id", "12");
	}

	/**
	 * The search page starts with all three brands, and 青 narrows them to 青禾. Here position 0 is
	 * the first brand and opens vendor 3. A term with no match empties the adapter. Cancel hides
	 * the search list and shows the brand tab's radio group again.
	 */
	@Test
	public void brandSearchFindsFollowsOpensShopAndCancels() throws Exception {
		main(true, R.id.brand_page_tv);
		tap(R.id.title_menu_iv);
		assertEquals(Arrays.asList("木野", "青禾", "素白"), rows(R.id.xlistview_brand_search, null));
		type(R.id.search_ed, "青");
		tap(R.id.do_search_iv);
		assertEquals(Arrays.asList("青禾"), rows(R.id.xlistview_brand_search, null));
		assertTrue(follow(row(R.id.xlistview_brand_search, "青禾")));
		assertEquals("[1,2,3]", focus());
		ListView list = (ListView) v(R.id.xlistview_brand_search);
		list.performItemClick(null, 0, 0);
		started("ShopActivity", "vendor_id", "3");

		type(R.id.search_ed, "无此品牌");
		tap(R.id.do_search_iv);
		assertEquals(0, list.getAdapter().getCount());
		tap(R.id.tv_search_cancel);
		assertTrue(v(R.id.rg_man_brand) != null);
		assertNull(v(R.id.xlistview_brand_search));
	}
}
