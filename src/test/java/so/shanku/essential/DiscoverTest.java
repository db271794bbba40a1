/*
 * Tests the Discover tab's article feed, an article's detail page and its comments screen against
 * Store's data, which each test resets and then extends. Helpers add rows to Store from JSON text,
 * log in by saving a user map that holds only Id, and count a list's rows without its header and
 * footer views. Paging is done by clicking the list's load-more footer and then settling. row
 * forces a layout on a tall screen so rows exist as child views. Where a test clicks before
 * settle, the replies land afterwards; the tests check which list those late replies reach.
 */
package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aym.util.json.JsonMap;
import so.shanku.essential.activity.FindCommentsActivity;
import so.shanku.essential.activity.FindDetailActivity;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.NoLoginActivity;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;
import telromex.util.used.view.view.HorizontalListView;
import telromex.util.used.view.view.gridview.XGridView;

/** Discover: the feed tab, an article, its comments, against the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	/**
	 * The article title: it is passed as msg2 to the comments screen and must appear among the
	 * detail page's visible texts.
	 */
	private static final String TITLE = "亚麻衣物的挑选与打理";

	/**
	 * No user is saved here, so a test that does not call login runs as a visitor.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
	}

	/** Eight older articles besides the seeded ones, and the Discover tab opened on them. */
	private static MainActivity discoverWithOlderArticles() {
		// Ids 10 to 17 with 2014 dates. Together with the seeded articles the feed holds 11, so
		// the first page shows 10 and load-more adds one.
		for (int i = 0; i < 8; i++) {
			add("discovers", "{Id:" + (10 + i) + ",Title:'旧文" + i + "',CreateTime:'2014-01-1" + i + "',ProductIds:[]}");
		}
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.find_page_tv).performClick();
		AppDriver.settle();
		return main;
	}

	/** The Discover tab pages the articles, searches them by title, opens an article or one of its products. */
	@Test
	public void feedPagesSearchesAndOpensArticlesAndProducts() throws Exception {
		MainActivity main = discoverWithOlderArticles();
		ListView feed = (ListView) main.findViewById(R.id.find_page_lv);
		// The first page shows 10 rows, and load-more adds the eleventh.
		assertEquals(10, rows(feed));
		loadMore(feed);
		assertEquals(11, rows(feed));

		View first = row(feed, 0);
		assertEquals("亚麻的夏天", text(first, R.id.find_item_big_title_tv));
		first.findViewById(R.id.find_item_more_tv).performClick();
		// The article id travels in the goods_id bundle key, like a product's.
		assertOpened(FindDetailActivity.class, "1");
		((HorizontalListView) first.findViewById(R.id.find_page_item_hv)).performItemClick(null, 1, 0);
		assertOpened(ProductDetailActivity.class, "5");

		main.findViewById(R.id.title_menu_iv).performClick();
		main.findViewById(R.id.do_search_iv).performClick();
		// Searching with an empty key shows a toast and leaves the rows clickable.
		assertEquals(main.getString(R.string.search_key_null), ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.find_item_more_tv).performClick();
		assertOpened(FindDetailActivity.class, "1");
		((EditText) main.findViewById(R.id.search_ed)).setText("衬衫");
		main.findViewById(R.id.do_search_iv).performClick();
		AppDriver.settle();
		assertEquals(1, rows(feed));
		assertEquals("衬衫的搭配", text(row(feed, 0), R.id.find_item_big_title_tv));
		main.findViewById(R.id.tv_search_cancel).performClick();
		// No settle follows the cancel, so the 11 rows come back from what the list already held
		// rather than from a new request.
		assertEquals(11, rows(feed));
	}

	/** A reply that comes after the user left search, or began one, stays with the list that asked for it. */
	@Test
	public void lateRepliesStayWithTheListThatAskedForThem() throws Exception {
		MainActivity main = discoverWithOlderArticles();
		ListView feed = (ListView) main.findViewById(R.id.find_page_lv);
		main.findViewById(R.id.title_menu_iv).performClick();
		((EditText) main.findViewById(R.id.search_ed)).setText("衬衫");
		// The search is cancelled before settle, so its reply arrives after the feed is back, and
		// the feed keeps its 10 rows.
		main.findViewById(R.id.do_search_iv).performClick();
		main.findViewById(R.id.tv_search_cancel).performClick();
		AppDriver.settle();
		assertEquals(10, rows(feed));

		// A load-more click whose reply is still pending when the search begins: after settle the
		// search list shows only its one match.
		feed.findViewById(R.id.xlistview_footer_content).performClick();
		main.findViewById(R.id.title_menu_iv).performClick();
		main.findViewById(R.id.do_search_iv).performClick();
		AppDriver.settle();
		assertEquals(1, rows(feed));
		main.findViewById(R.id.tv_search_cancel).performClick();
		loadMore(feed);
		assertEquals(11, rows(feed));
	}

	/** The article with its counts; a like the service counts; related goods paged and opened; share; comments. */
	@Test
	public void articleLikesSharesPagesGoodsAndOpensComments() throws Exception {
		// Logged in as user 1 so the like is accepted.
		login("1");
		JsonArray ids = Store.find("discovers", "Id", "1").getAsJsonArray("ProductIds");
		// Appends nine copies cycling through the first three ids, making 12 related goods. Grid
		// position 3 is a copy of index 0, which opens product 5.
		for (int i = 0; i < 9; i++) {
			ids.add(ids.get(i % 3));
		}
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", "1");
		bundle.putString("goods_name", "亚麻的夏天");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindDetailActivity.class);
		// goods_id carries the article id 1, as the feed opens it.
		Activity detail = AppDriver.start(FindDetailActivity.class, intent.putExtra(Utils.BUNDLE_EXTRA, bundle));
		assertTrue(AppDriver.visibleTexts(detail).contains(TITLE));
		assertEquals("评论(3)", text(detail.getWindow().getDecorView(), R.id.comments_num_tv));
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.praise_tv));

		Thread.sleep(800); // Utils.isFastClick drops a tap within 800 ms of another test's
		detail.findViewById(R.id.praise_layout).performClick();
		AppDriver.settle();
		// The count goes from 1 to 2 on screen, the like button is selected, and the service
		// stores 2.
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.praise_tv));
		assertTrue(detail.findViewById(R.id.praise_layout).isSelected());
		assertEquals(2, Store.find("discovers", "Id", "1").get("PraiseCount").getAsInt());

		XGridView grid = (XGridView) detail.findViewById(R.id.relation_goods_xgv);
		assertEquals(10, grid.getAdapter().getCount());
		grid.findViewById(R.id.xlistview_footer_content).performClick();
		AppDriver.settle();
		// The grid shows 10 goods and then 12 after load-more.
		assertEquals(12, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 0);
		assertOpened(ProductDetailActivity.class, "5");

		detail.findViewById(R.id.share_iv).performClick();
		// The share click starts a chooser. Its EXTRA_INTENT holds the shared text, which ends
		// with the detail path for article 1.
		Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("FindBrand/FindBrandDetail?disId=1"));

		detail.findViewById(R.id.all_comments_layout).performClick();
		Intent comments = AppDriver.nextStarted();
		assertEquals(FindCommentsActivity.class.getName(), comments.getComponent().getClassName());
		// The comments screen gets the article id as the msg1 extra.
		assertEquals("1", comments.getStringExtra("msg1"));
	}

	/** Comments page by page; a reply is stored by the service and listed first, to whom it answers. */
	@Test
	public void commentsPageAndAReplyIsStoredAndListed() throws Exception {
		// Nine comments by user 1 on article 1, all top level (ReturnId 0), on top of the seeded
		// ones.
		for (int i = 0; i < 9; i++) {
			add("comments", "{Id:" + (20 + i) + ",DiscoverId:1,UserInfoId:1,Content:'第" + i + "条',ReturnId:0}");
		}
		login("2");
		Activity screen = openComments(new Intent());
		ListView list = (ListView) screen.findViewById(R.id.goods_comments_xlv);
		assertEquals(10, rows(list));
		loadMore(list);
		assertEquals(12, rows(list));
		assertEquals("亚麻穿着真的很凉快", text(row(list, 11), R.id.comments_content_tv));

		// Unlike row, performItemClick takes the raw list position, which includes any header
		// views.
		list.performItemClick(null, 12, 0);
		EditText edit = (EditText) screen.findViewById(R.id.comment_edit);
		// The hint names the author of the comment being answered.
		assertEquals("回复：小明", edit.getHint().toString());
		edit.setText("谢谢分享");
		screen.findViewById(R.id.comment_submit).performClick();
		AppDriver.settle();
		JsonObject stored = last("comments");
		// Stored as user 2, answering comment 1, with the typed text. The reply then heads the
		// list with its reply prefix, and the box is emptied.
		assertEquals("2|1|谢谢分享", stored.get("UserInfoId").getAsString() + "|"
				+ stored.get("ReturnId").getAsString() + "|" + stored.get("Content").getAsString());
		assertEquals("回复@小明：谢谢分享", text(row(list, 0), R.id.comments_content_tv));
		assertEquals("", edit.getText().toString());
	}

	/** An empty comment sends nothing; a visitor is sent to log in; your own comment is not replied to. */
	@Test
	public void emptyCommentRefusedVisitorSentToLoginOwnCommentNotAnswered() throws Exception {
		// Count taken before both tries, to show that neither the empty submit nor the visitor's
		// submit stores a comment.
		int stored = Store.list("comments").size();
		Activity screen = openComments(new Intent());
		EditText edit = (EditText) screen.findViewById(R.id.comment_edit);
		screen.findViewById(R.id.comment_submit).performClick();
		AppDriver.settle();
		assertNull(AppDriver.nextStarted());
		edit.setText("好看");
		screen.findViewById(R.id.comment_submit).performClick();
		AppDriver.settle();
		assertEquals(NoLoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		assertEquals(stored, Store.list("comments").size());

		// After logging in, clicking user 1's own comment only shows a toast, so the next submit
		// stays top level with ReturnId 0.
		login("1");
		ListView list = (ListView) screen.findViewById(R.id.goods_comments_xlv);
		list.performItemClick(null, 3, 0);
		assertEquals(screen.getString(R.string.index_nocomment), ShadowToast.getTextOfLatestToast());
		edit.setText("再来一件");
		screen.findViewById(R.id.comment_submit).performClick();
		AppDriver.settle();
		assertEquals("0", last("comments").get("ReturnId").getAsString());
	}

	/** A reply written in one comment's thread (opened from a reply message) shows in that thread, which stays on screen. */
	@Test
	public void replyInACommentsThreadKeepsTheThread() throws Exception {
		login("2");
		// msg3 and msg4 open a single comment's thread, which starts with 3 rows.
		Activity screen = openComments(new Intent().putExtra("msg3", 1).putExtra("msg4", "1"));
		ListView list = (ListView) screen.findViewById(R.id.goods_comments_xlv);
		assertEquals(3, rows(list));
		list.performItemClick(null, 3, 0);
		((EditText) screen.findViewById(R.id.comment_edit)).setText("我也想买");
		screen.findViewById(R.id.comment_submit).performClick();
		AppDriver.settle();
		// The thread grows from 3 rows to 4. The reply is added at the end, and the thread's first
		// comment stays at row 0.
		assertEquals(4, rows(list));
		assertEquals("亚麻穿着真的很凉快", text(row(list, 0), R.id.comments_content_tv));
		assertEquals("回复@素白：我也想买", text(row(list, 3), R.id.comments_content_tv));
	}

	private static void login(String id) {
		// Saves a user map with only Id, which is enough for these screens to treat the user as
		// logged in.
		JsonMap<String, Object> user = new JsonMap<String, Object>();
		user.put("Id", id);
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), user);
	}

	private static void add(String list, String json) {
		// JsonParser parses leniently, so the unquoted keys and single-quoted strings in the
		// tests' JSON are accepted.
		Store.list(list).add(JsonParser.parseString(json));
	}

	private static JsonObject last(String list) {
		JsonArray rows = Store.list(list);
		return rows.get(rows.size() - 1).getAsJsonObject();
	}

	/** The comments of article 1, opened as its detail page opens them (plus the intent's own extras). */
	private static Activity openComments(Intent intent) {
		// setClass keeps any extras the caller already put on the intent.
		intent.setClass(RuntimeEnvironment.getApplication(), FindCommentsActivity.class);
		return AppDriver.start(FindCommentsActivity.class, intent.putExtra("msg1", "1").putExtra("msg2", TITLE));
	}

	private static void assertOpened(Class<?> cls, String goodsId) {
		Intent next = AppDriver.nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Reads goods_id for both articles and products, since both screens take their id under
		// that key.
		assertEquals(goodsId, next.getBundleExtra(Utils.BUNDLE_EXTRA).getString("goods_id"));
	}

	private static int rows(ListView list) {
		assertFalse(list.getVisibility() == View.GONE);
		// Fails if the list is GONE. Otherwise it counts only the adapter's data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the list's "load more" footer. */
	private static void loadMore(ListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		AppDriver.settle();
	}

	/** Row i of a list as laid out on a tall screen. */
	private static View row(ListView list, int i) {
		// Measuring and laying out at 480 by 8000 makes the list build rows for every position;
		// the index is then shifted by the header count and the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
