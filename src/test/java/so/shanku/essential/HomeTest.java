/*
 * Drives the app's main screen under Robolectric against a store that each test resets, then
 * checks both the screen and the stored rows. setUp starts the server, resets the store, mounts
 * external storage and saves user 1 as logged in, so every test begins from the same seed. Small
 * helpers click and settle, scroll a feed row into view, read badges and list sizes, clone stored
 * rows and fake a pull gesture. Tests change the store before starting an activity when they need
 * more data.
 */
package so.shanku.essential;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import aym.util.json.JsonParseHelper;
import so.shanku.essential.activity.*;
import so.shanku.essential.utils.Utils;
import standin.Store;
import telromex.util.used.view.view.XListView;

/** Main screen, home feed and push messages, as the seeded user 1 unless told. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * External storage is reported as mounted for every test. login(1) comes last, and a test may
	 * call login again to act as someone else, as the empty-cart test does with user 2.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login(1);
	}

	/**
	 * The saved user info holds only Id and UserName, and the name is 1380000000 followed by the
	 * id. Id 1 gives 13800000001, the same account MeTest logs in with.
	 */
	private static void login(int id) {
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(),
				JsonParseHelper.getJsonMap("{\"Id\":" + id + ",\"UserName\":\"1380000000" + id + "\"}"));
	}

	/**
	 * Every click is followed by AppDriver.settle, so assertions written after click see what the
	 * tap led to without settling themselves.
	 */
	private static void click(View v) {
		v.performClick();
		AppDriver.settle();
	}

	/**
	 * Scrolls with setSelection(pos + 1), one past the data position to match the extra entry
	 * before the data rows, and waits 100 ms. It then returns the child for data position pos.
	 * Tests call it again after each click instead of keeping the view.
	 */
	private static View row(XListView list, int pos) {
		list.setSelection(pos + 1);
		AppDriver.advance(100);
		return list.getChildViewAtPosition(pos);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The count badge is the second child of the icon's parent. count reads its text, and tests
	 * use badge directly to check whether it is shown.
	 */
	private static View badge(Activity main, int icon) {
		return ((ViewGroup) main.findViewById(icon).getParent()).getChildAt(1);
	}

	private static String count(Activity main, int icon) {
		return ((TextView) badge(main, icon)).getText().toString();
	}

	/**
	 * Drops the two adapter entries that are not data rows, so an adapter count of 10 reads as 8
	 * rows.
	 */
	private static int rows(XListView list) {
		return list.getAdapter().getCount() - 2;
	}

	private static JsonObject find(String list, int id) {
		return Store.find(list, "Id", "" + id);
	}

	/** Copies of stored rows, with new ids and later times. */
	private static void copies(String list, int n) {
		JsonArray rows = Store.list(list);
		for (int i = 0; i < n; i++) {
			// (i + 1) % 2 alternates the source between stored rows 1 and 0, starting with row 1.
			// Each copy gets Id 90 + i, so n = 5 adds ids 90 to 94. Its CreateTime ends in a digit
			// that rises with i, so later copies sort as newer.
			JsonObject copy = rows.get((i + 1) % 2).getAsJsonObject().deepCopy();
			copy.addProperty("Id", 90 + i);
			copy.addProperty("CreateTime", "2015-07-0" + (i + 1));
			rows.add(copy);
		}
	}

	/**
	 * A press at y 100, ten moves 40 px apart reaching y 500, and a release there, all within 20
	 * ms of the press. The feed and push tests use this drag from the top to reset paging to the
	 * first page.
	 */
	private static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.setSelection(0);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 100, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 9, 100 + i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 9, 500, 0));
		AppDriver.settle();
	}

	/**
	 * Tab i adds a fragment until all five exist, so the frame count is min(i + 2, 5). The first
	 * frame is the home fragment, which is why tab i shows child (i + 1) % 5; home, at i = 4,
	 * shows child 0.
	 */
	@Test
	public void mainTabsSearchAndExitWork() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class);
		ViewGroup frames = main.findViewById(R.id.fragment_layout);
		int[] tabs = {R.id.find_page_tv, R.id.shopping_page_tv, R.id.brand_page_tv, R.id.userCenter_page_tv,
				R.id.home_page_tv};
		for (int i = 0; i < 5; i++) {
			click(main.findViewById(tabs[i]));
			assertTrue(main.findViewById(tabs[i]).isSelected());
			assertEquals(Math.min(i + 2, 5), frames.getChildCount());
			assertTrue(frames.getChildAt((i + 1) % 5).isShown());
		}
		assertTrue(AppDriver.visibleTexts(main).contains("亚麻短裤"));
		click(main.findViewById(R.id.brand_page_tv));
		// Child 3 is the brand fragment, and its menu icon adds a search page as child 5, the
		// sixth frame.
		click(frames.getChildAt(3).findViewById(R.id.title_menu_iv));
		assertTrue(AppDriver.visibleTexts(main).contains("[搜索品牌]"));
		click(frames.getChildAt(5).findViewById(R.id.tv_search_cancel));
		assertTrue(frames.getChildAt(3).isShown());
		click(frames.getChildAt(3).findViewById(R.id.title_menu_iv));
		assertEquals(6, frames.getChildCount()); // the first search page was removed
		// Going back from the main screen asks in a dialog, and its white_two_button finishes the
		// activity.
		main.onBackPressed();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.white_two_button));
		assertTrue(main.isFinishing());
	}

	/**
	 * Row 0 is product 5, the newest post. Its like count toggles 1, 2, 1, the store follows, and
	 * user 1's Collects ends at [1,3]. Row 7 is the recommended brand, whose follow button appends
	 * 3 to Focus and then removes it.
	 */
	@Test
	public void feedLikesFollowsAddsSharesAndOpensPictures() throws Exception {
		find("products", 1).addProperty("Description", "透气\"棉麻\"面料");
		MainActivity main = AppDriver.start(MainActivity.class);
		XListView list = main.findViewById(R.id.ptr_list);
		assertEquals("1", count(main, R.id.push_msg_iv)); // one unread
		assertEquals("2", count(main, R.id.shoppingCart_iv)); // two lines of one
		assertEquals(8, rows(list)); // seven shop posts, newest first, and a recommended brand
		assertEquals("仅剩5件", text(row(list, 0), R.id.goods_retain_tv)); // the stock count, worded
		click(row(list, 0).findViewById(R.id.collect_tv));
		assertEquals("2", text(row(list, 0), R.id.collect_tv));
		assertEquals(2, find("products", 5).get("Likes").getAsInt());
		click(row(list, 0).findViewById(R.id.collect_tv));
		assertEquals("1", text(row(list, 0), R.id.collect_tv));
		assertEquals("[1,3]", find("users", 1).get("Collects").toString());
		click(row(list, 7).findViewById(R.id.tv_if_attention)); // 青禾, not followed yet
		assertEquals("已关注", text(row(list, 7), R.id.tv_if_attention));
		assertEquals("[1,2,3]", find("users", 1).get("Focus").toString());
		click(row(list, 7).findViewById(R.id.tv_if_attention));
		assertEquals("关注", text(row(list, 7), R.id.tv_if_attention));
		assertEquals("[1,2]", find("users", 1).get("Focus").toString());

		click(row(list, 0).findViewById(R.id.add_cart_tv));
		assertTrue(AppDriver.visibleTexts(AppDriver.follow()).contains("卡其"));
		click(row(list, 0).findViewById(R.id.share_iv));
		// The share tap starts a chooser, and the text is on the intent wrapped inside it, hence
		// the EXTRA_INTENT lookup.
		Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("夏季亚麻五分裤 http://m.shop.example/Product/Index?productId=5",
				share.getStringExtra(Intent.EXTRA_TEXT));
		click(row(list, 0).findViewById(R.id.brandLogo_iv));
		assertEquals(ShopActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		click(row(list, 0).findViewById(R.id.scan_detail_tv));
		assertEquals("5", AppDriver.nextStarted().getStringExtra("msg1")); // its details page

		click(((ViewGroup) row(list, 0).findViewById(R.id.home_goods_pic_vp)).getChildAt(0)); // one picture
		assertTrue(AppDriver.follow() instanceof ShowBigImageActivity);
		click(row(list, 5).findViewById(R.id.collect_tv)); // collected: a tap drops it
		assertEquals("4", text(row(list, 5), R.id.collect_tv));
		assertEquals("透气\"棉麻\"面料", text(row(list, 5), R.id.goods_feature_discribe_tv));
		ViewPager pics = row(list, 5).findViewById(R.id.home_goods_pic_vp); // 棉麻衬衫, two pictures
		// Moves to the second picture before tapping, so the gallery opens on that picture and not
		// on the first.
		pics.setCurrentItem(1);
		AppDriver.settle();
		click(pics.getChildAt(0));
		ViewPager gallery = AppDriver.follow().findViewById(R.id.gallery_show_big_image);
		assertEquals(201, gallery.getCurrentItem()); // the second of two
	}

	/**
	 * Five copies make twelve posts. The first page holds nine plus a brand, and the footer tap
	 * loads the last three plus another brand. That short page hides the footer. The pull then
	 * reloads only the first page and shows the footer again.
	 */
	@Test
	public void feedPagesUntilTheLastPageAndPullRefreshes() throws Exception {
		copies("products", 5);
		MainActivity main = AppDriver.start(MainActivity.class);
		XListView list = main.findViewById(R.id.ptr_list);
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(10, rows(list)); // nine posts and a brand: a full page
		click(more);
		assertEquals(14, rows(list)); // the last three posts and another brand
		assertEquals(View.GONE, more.getVisibility());
		pull(list);
		assertEquals(10, rows(list));
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	/**
	 * copies makes product 90 the newest post, so it is row 0. Removing the colour and size fields
	 * from its first spec leaves nothing to choose. The tap then adds it to the cart at once: no
	 * activity starts and the badge goes from 2 to 3.
	 */
	@Test
	public void goodsWithoutSpecsGoStraightToTheCart() throws Exception {
		copies("products", 1);
		JsonObject spec = find("products", 90).getAsJsonArray("Specs").get(0).getAsJsonObject();
		for (String f : new String[]{"Color", "ColorId", "Size", "SizeId"}) spec.remove(f);
		MainActivity main = AppDriver.start(MainActivity.class);
		click(row((XListView) main.findViewById(R.id.ptr_list), 0).findViewById(R.id.add_cart_tv));
		assertNull(AppDriver.nextStarted());
		assertEquals("3", count(main, R.id.shoppingCart_iv));
		assertNotNull(Store.find("cart", "ProductId", "90"));
	}

	/**
	 * User 2 has an empty cart, so the badge is hidden and the cart icon shows a toast instead of
	 * opening a page.
	 */
	@Test
	public void anEmptyCartHidesItsBadgeAndStaysShut() throws Exception {
		login(2);
		MainActivity main = AppDriver.start(MainActivity.class);
		assertFalse(badge(main, R.id.shoppingCart_iv).isShown());
		click(main.findViewById(R.id.shoppingCart_iv));
		assertEquals("购物车是空的", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());
	}

	/**
	 * The first history row is push message 2, still unread. Opening it marks it read in the store
	 * and hides the unread badge on the main screen. The detail's link opens the comments page
	 * with msg1 for the article and msg4 for the comment replied to. Returning the detail's result
	 * marks the row's title selected.
	 */
	@Test
	public void pushMessageOpensMarksReadAndLeadsToItsComments() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class);
		click(main.findViewById(R.id.push_msg_iv));
		Activity history = AppDriver.follow();
		XListView list = history.findViewById(R.id.history_push);
		assertEquals("评论回复", text(list.getChildViewAtPosition(0), R.id.push_title));
		assertEquals("夏装上新", text(list.getChildViewAtPosition(1), R.id.push_title));
		// Position 1 is passed for the first child, one past the extra entry before the data rows.
		list.performItemClick(list.getChildViewAtPosition(0), 1, 1);
		Intent open = AppDriver.nextStarted();
		Activity detail = AppDriver.open(open);
		assertTrue(AppDriver.visibleTexts(detail).contains("\t\t\t\t小红回复了你在《亚麻的夏天》的评论：同感，很凉快"));
		assertTrue(find("pushMessages", 2).get("IsRead").getAsBoolean());
		assertFalse(badge(main, R.id.push_msg_iv).isShown()); // no unread left
		click(detail.findViewById(R.id.seeCommentsDetail_tv));
		Intent comments = AppDriver.nextStarted();
		assertEquals(FindCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("msg1")); // the article
		assertEquals("1", comments.getStringExtra("msg4")); // the comment replied to
		AppDriver.returnResult(history, open, detail);
		assertTrue(list.getChildViewAtPosition(0).findViewById(R.id.push_title).isSelected());
	}

	/**
	 * Ten copies join the two stored messages. The first page shows ten, and the footer adds the
	 * last two with a no-more-data toast. A pull goes back to ten.
	 */
	@Test
	public void pushHistoryPagesAndRefreshes() throws Exception {
		copies("pushMessages", 10);
		XListView list = AppDriver.start(HistoryPushActivity.class).findViewById(R.id.history_push);
		assertEquals(10, rows(list));
		click(list.findViewById(R.id.xlistview_footer_content));
		assertEquals(12, rows(list));
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		pull(list);
		assertEquals(10, rows(list));
	}
}
