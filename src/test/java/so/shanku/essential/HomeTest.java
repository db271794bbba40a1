package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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
import so.shanku.essential.activity.FindCommentsActivity;
import so.shanku.essential.activity.HistoryPushActivity;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.SelectGoodsParamsActivity;
import so.shanku.essential.activity.ShopActivity;
import so.shanku.essential.activity.ShowBigImageActivity;
import so.shanku.essential.activity.SplashActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;
import telromex.util.used.view.view.XListView;

/** Main screen, home feed and push messages (J8-J10), logged in as the seeded user 1 unless told. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login(1);
	}

	private static void login(int id) {
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(),
				JsonParseHelper.getJsonMap("{\"Id\":" + id + ",\"UserName\":\"1380000000" + id + "\"}"));
	}

	private static void click(View v) {
		v.performClick();
		AppDriver.settle();
	}

	/** The shown view with this id (hidden tabs hold views of the same ids). */
	private static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = shown(((ViewGroup) root).getChildAt(i), id);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Scrolls the feed to a row and returns its view. */
	private static View row(XListView list, int pos) {
		list.setSelection(pos + list.getHeaderViewsCount());
		AppDriver.advance(100);
		return list.getChildViewAtPosition(pos);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(XListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static JsonObject find(String list, int id) {
		return Store.find(list, "Id", "" + id);
	}

	/** A user's pull on a list's top, down and let go. */
	private static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.setSelection(0);
		AppDriver.advance(100);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 500, 0));
		AppDriver.settle();
	}

	@Test
	public void splashOpensMainWhoseTabsSearchAndExitWork() throws Exception {
		Activity screen = AppDriver.start(SplashActivity.class);
		for (int i = 0; i < 10 && !(screen instanceof MainActivity); i++) {
			AppDriver.advance(1000);
			Intent next = AppDriver.nextStarted();
			if (next != null) screen = AppDriver.open(next);
		}
		MainActivity main = (MainActivity) screen;
		assertTrue(AppDriver.visibleTexts(main).contains("亚麻短裤"));
		ViewGroup frames = main.findViewById(R.id.fragment_layout);
		int[] tabs = {R.id.find_page_tv, R.id.shopping_page_tv, R.id.brand_page_tv, R.id.userCenter_page_tv,
				R.id.home_page_tv};
		for (int i = 0; i < tabs.length; i++) {
			click(main.findViewById(tabs[i]));
			assertTrue(main.findViewById(tabs[i]).isSelected());
			int showing = 0;
			for (int k = 0; k < frames.getChildCount(); k++) showing += frames.getChildAt(k).isShown() ? 1 : 0;
			assertEquals(1, showing);
			assertEquals(Math.min(i + 2, 5), frames.getChildCount());
		}
		assertTrue(AppDriver.visibleTexts(main).contains("亚麻短裤"));
		click(main.findViewById(R.id.brand_page_tv));
		click(shown(frames, R.id.title_menu_iv));
		assertTrue(AppDriver.visibleTexts(main).contains("[搜索品牌]"));
		int open = frames.getChildCount();
		click(shown(frames, R.id.tv_search_cancel));
		assertTrue(main.findViewById(R.id.brand_page_tv).isSelected());
		click(shown(frames, R.id.title_menu_iv));
		assertEquals(open, frames.getChildCount()); // the old search page is gone
		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		click(exit.findViewById(R.id.white_two_button));
		assertTrue(main.isFinishing());
	}

	@Test
	public void mainOffersTheServicesNewerVersion() throws Exception {
		Store.db.getAsJsonObject("config").addProperty("VersionNo", "1.1");
		MainActivity main = AppDriver.start(MainActivity.class);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertEquals("新版本：优化首页浏览，修复已知问题", text(update.getWindow().getDecorView(), R.id.white_dialog_message));
		click(update.findViewById(R.id.white_two_button));
		Intent install = AppDriver.nextStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith(main.getString(R.string.app_name) + ".apk"));
	}

	@Test
	public void feedLikesFollowsAddsSharesAndOpensPictures() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class);
		XListView list = main.findViewById(R.id.ptr_list);
		// message badge (user 1 has one unread), title, cart badge (two lines of one)
		assertEquals("[1, 精品商城, 2]", AppDriver.visibleTexts(main).subList(0, 3).toString());
		assertEquals(8, rows(list)); // seven shop posts and a recommended brand
		click(row(list, 0).findViewById(R.id.collect_tv));
		assertEquals("2", text(row(list, 0), R.id.collect_tv));
		assertEquals(2, find("products", 5).get("Likes").getAsInt());
		click(row(list, 0).findViewById(R.id.collect_tv));
		assertEquals("1", text(row(list, 0), R.id.collect_tv));
		assertFalse(find("users", 1).getAsJsonArray("Collects").toString().contains("5"));
		click(row(list, 7).findViewById(R.id.tv_if_attention)); // 青禾, which user 1 does not follow
		assertEquals("已关注", text(row(list, 7), R.id.tv_if_attention));
		assertEquals("[1,2,3]", find("users", 1).get("Focus").toString());
		click(row(list, 7).findViewById(R.id.tv_if_attention));
		assertEquals("关注", text(row(list, 7), R.id.tv_if_attention));
		assertEquals("[1,2]", find("users", 1).get("Focus").toString());

		click(row(list, 0).findViewById(R.id.add_cart_tv));
		Activity picker = AppDriver.follow();
		assertTrue(picker instanceof SelectGoodsParamsActivity);
		assertTrue(AppDriver.visibleTexts(picker).contains("卡其"));
		click(row(list, 0).findViewById(R.id.share_iv));
		Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("夏季亚麻五分裤 http://m.shop.example/Product/Index?productId=5",
				share.getStringExtra(Intent.EXTRA_TEXT));
		click(row(list, 0).findViewById(R.id.brandLogo_iv));
		assertEquals(ShopActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		ViewPager pics = row(list, 0).findViewById(R.id.home_goods_pic_vp); // one picture
		click(pics.getChildAt(0));
		Activity big = AppDriver.follow();
		assertTrue(big instanceof ShowBigImageActivity);
		click(big.findViewById(R.id.back));
		assertTrue(big.isFinishing());
		pics = row(list, 5).findViewById(R.id.home_goods_pic_vp); // 棉麻衬衫, two pictures
		pics.setCurrentItem(1);
		AppDriver.settle();
		click(pics.getChildAt(0));
		big = AppDriver.follow();
		ViewPager gallery = big.findViewById(R.id.gallery_show_big_image);
		assertEquals(201, gallery.getCurrentItem());
		gallery.setCurrentItem(202);
		AppDriver.settle();
		assertTrue(((ViewGroup) big.findViewById(R.id.view_ind_layout)).getChildAt(0).isSelected());
	}

	@Test
	public void feedPagesUntilTheLastPageAndPullRefreshes() throws Exception {
		JsonArray products = Store.list("products");
		for (int i = 0; i < 5; i++) {
			JsonObject copy = products.get(i).getAsJsonObject().deepCopy();
			copy.addProperty("Id", 90 + i);
			copy.addProperty("CreateTime", "2015-07-0" + (i + 1));
			products.add(copy);
		}
		MainActivity main = AppDriver.start(MainActivity.class);
		XListView list = main.findViewById(R.id.ptr_list);
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(10, rows(list)); // nine posts and a brand: a full page
		assertTrue(more.isShown());
		click(more);
		assertEquals(15, rows(list)); // the last three posts, one more brand
		assertFalse(more.isShown());
		pull(list);
		assertEquals(10, rows(list));
		assertTrue(more.isShown());
	}

	@Test
	public void goodsWithoutSpecsGoStraightToTheCart() throws Exception {
		JsonObject bag = Store.list("products").get(1).getAsJsonObject().deepCopy();
		bag.addProperty("Id", 90);
		bag.addProperty("CreateTime", "2015-08-01");
		JsonObject spec = bag.getAsJsonArray("Specs").get(0).getAsJsonObject();
		for (String f : new String[]{"Color", "ColorId", "Size", "SizeId"}) spec.remove(f);
		Store.list("products").add(bag);
		MainActivity main = AppDriver.start(MainActivity.class);
		XListView list = main.findViewById(R.id.ptr_list);
		click(row(list, 0).findViewById(R.id.add_cart_tv));
		assertEquals(null, AppDriver.nextStarted());
		assertEquals("3", AppDriver.visibleTexts(main).get(2));
		assertEquals(90, Store.find("cart", "SpecId", "201").get("ProductId").getAsInt());
	}

	@Test
	public void badgesHideAtZeroAndAnEmptyCartStaysShut() throws Exception {
		login(2);
		MainActivity main = AppDriver.start(MainActivity.class);
		assertEquals("精品商城", AppDriver.visibleTexts(main).get(0));
		assertEquals("木野", AppDriver.visibleTexts(main).get(1));
		click(main.findViewById(R.id.shoppingCart_iv));
		assertEquals("购物车是空的", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppDriver.nextStarted());
	}

	@Test
	public void pushMessageOpensMarksReadAndLeadsToItsComments() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class);
		click(main.findViewById(R.id.push_msg_iv));
		HistoryPushActivity history = (HistoryPushActivity) AppDriver.follow();
		XListView list = history.findViewById(R.id.history_push);
		assertEquals("评论回复", text(list.getChildViewAtPosition(0), R.id.push_title));
		assertEquals("夏装上新", text(list.getChildViewAtPosition(1), R.id.push_title));
		list.performItemClick(list.getChildViewAtPosition(0), 1, 1);
		Intent open = AppDriver.nextStarted();
		Activity detail = AppDriver.open(open);
		assertTrue(AppDriver.visibleTexts(detail).contains("\t\t\t\t小红回复了你在《亚麻的夏天》的评论：同感，很凉快"));
		assertTrue(find("pushMessages", 2).get("IsRead").getAsBoolean());
		assertEquals("精品商城", AppDriver.visibleTexts(main).get(0)); // no unread left: badge gone
		click(detail.findViewById(R.id.seeCommentsDetail_tv));
		Intent comments = AppDriver.nextStarted();
		assertEquals(FindCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("msg1")); // the article
		assertEquals("1", comments.getStringExtra("msg4")); // the comment replied to
		AppDriver.returnResult(history, open, detail);
		assertTrue(list.getChildViewAtPosition(0).findViewById(R.id.push_title).isSelected());
	}

	@Test
	public void pushHistoryPagesAndRefreshes() throws Exception {
		JsonArray pushes = Store.list("pushMessages");
		for (int i = 0; i < 10; i++) {
			JsonObject copy = pushes.get(0).getAsJsonObject().deepCopy();
			copy.addProperty("Id", 90 + i);
			pushes.add(copy);
		}
		HistoryPushActivity history = AppDriver.start(HistoryPushActivity.class);
		XListView list = history.findViewById(R.id.history_push);
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(10, rows(list));
		click(more);
		assertEquals(12, rows(list));
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isShown());
		pull(list);
		assertEquals(10, rows(list));
	}
}
