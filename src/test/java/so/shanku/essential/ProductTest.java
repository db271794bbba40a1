/*
 * Robolectric tests cover the product detail, spec picker, product pages, shop and shop
 * introduction screens, run as user 1 against a Store reset for each test. Tests start screens
 * through AppDriver, or build them with Robolectric controllers when they need newIntent or
 * lifecycle steps. Each tap is followed by a settle, and the tests then check visible texts,
 * adapter counts, started intents and Store contents. addGoods adds goods to shop 3 so there is
 * more than a page to load. Two tests tap while holding the Store class lock, before the first
 * replies are settled, to show that early taps do nothing.
 */
package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import aym.util.json.JsonParseHelper;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.activity.ShopActivity;
import so.shanku.essential.activity.ShopIntroductionActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;
import telromex.util.used.view.view.gridview.XGridView;

/** Product detail, spec picker, detail and return pages, shop, shop introduction. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
		// The user map is parsed from JSON with a numeric Id of 1 and saved as the current user.
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(),
				JsonParseHelper.getJsonMap("{\"Id\":1,\"UserName\":\"13800000001\"}"));
	}

	/** Product 1 as the service holds it; collect toggles back; share, shop and detail pages. */
	@Test
	public void detailShowsProductCollectsAndOpensPages() throws Exception {
		ProductDetailActivity a = detail("1");
		assertTrue(AppDriver.visibleTexts(a).containsAll(List.of("素白", "棉麻衬衫", "透气棉麻面料", "满299元包邮", "￥199")));
		// The dot indicator has one child per picture, and product 1 has two.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.view_ind_layout)).getChildCount());
		ViewGroup pics = (ViewGroup) a.findViewById(R.id.home_goods_pic_vp);
		View next = null; // the page a swipe brings in holds the second picture, not a blank
		for (int i = 0; i < pics.getChildCount(); i++) {
			// The page just right of the visible one starts where the visible one ends, at scrollX
			// plus the pager's width. Its tag is the picture index it holds, so 1 is the second
			// picture. If no child is there, next stays null and the tag check fails the test.
			if (pics.getChildAt(i).getLeft() == pics.getScrollX() + pics.getWidth()) next = pics.getChildAt(i);
		}
		assertEquals(1, next.getTag());
		TextView collect = (TextView) a.findViewById(R.id.collect_tv);
		assertEquals("5", collect.getText().toString());
		click(collect);
		// Product 1 starts as collected with 5. One tap uncollects it, so the count drops to 4 and
		// user 1's Collects keeps only 3. A second tap puts both back.
		assertEquals("4", collect.getText().toString());
		assertFalse(collect.isSelected());
		assertEquals("[3]", Store.find("users", "Id", "1").get("Collects").toString());
		click(collect);
		assertEquals("5", collect.getText().toString());
		assertTrue(collect.isSelected());

		click(a.findViewById(R.id.share_iv));
		// Share starts a chooser, and the share intent itself is inside it under EXTRA_INTENT.
		Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Product/Index?productId=1"));
		click(a.findViewById(R.id.brandLogo_iv));
		assertEquals("1", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("vendor_id"));
		click(a.findViewById(R.id.scan_detail_tv));
		Activity pages = AppDriver.follow();
		assertTrue(AppDriver.visibleTexts(pages).containsAll(List.of("素白", "棉麻衬衫", "透气棉麻面料")));
		WebView web = (WebView) pages.findViewById(R.id.tv_detail_msg);
		// The pages screen loads flag=1 first, and the return-goods tab loads the same page with
		// flag=2.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("productId=1&flag=1"));
		click(pages.findViewById(R.id.tv_return_goods));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("productId=1&flag=2"));
	}

	/**
	 * Related goods are paged; a related product reloads the screen (here from one without pictures, and to one
	 * without), paged again; a product opened by a new intent pages its own; one without pictures is shared.
	 */
	@Test
	public void relatedGoodsPageAndReloadTheScreen() throws Exception {
		addGoods(12, 1);
		// Products 101 and 102 are two of the twelve added goods, and both are given an empty
		// picture list.
		Store.find("products", "Id", "101").add("Pics", new JsonArray());
		Store.find("products", "Id", "102").add("Pics", new JsonArray());
		// A controller is used here so that a new intent can be sent to the same activity later.
		ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
				detailIntent("101")).setup();
		AppDriver.settle();
		ProductDetailActivity a = c.get();
		click(a.findViewById(R.id.share_iv));
		assertNotNull(AppDriver.nextStarted());
		XGridView grid = (XGridView) a.findViewById(R.id.gridview_product_detail);
		// The first page holds 10 related goods, and loading more brings 13.
		assertEquals(10, grid.getAdapter().getCount());
		loadMore(grid);
		assertEquals(13, grid.getAdapter().getCount());
		click(grid, "亚麻床单");
		assertTrue(AppDriver.visibleTexts(a).contains("水洗亚麻"));
		// Tapping a related product reloads the screen in place, and its related goods start again
		// from the first page.
		assertEquals(10, grid.getAdapter().getCount());
		loadMore(grid);
		assertEquals(13, grid.getAdapter().getCount());
		click(grid, "棉麻家居服102");
		// A product with no pictures shows the no-picture image and hides the pager.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_pic_iv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.home_goods_pic_vp).getVisibility());
		c.newIntent(detailIntent("1"));
		AppDriver.settle();
		// After the new intent, the grid holds only product 1's 2 related goods, not the earlier
		// pages.
		assertEquals(2, grid.getAdapter().getCount());
	}

	/** Spec picker and the cart badge: each choice is priced by the service, a sold-out spec cannot be added, the chosen one is. */
	@Test
	public void specPickerPricesEachChoiceAndAddsThatSpec() throws Exception {
		ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
				detailIntent("1")).setup();
		AppDriver.settle();
		// The user's cart amount before adding, so the check after adding does not rest on what
		// the seed holds.
		int had = cartCount();
		click(c.get().findViewById(R.id.add_cart_tv));
		// The detail is paused and stopped while the picker covers it, as on a device, so the
		// later restart and resume run the way they would there.
		c.pause().stop();
		Activity s = AppDriver.follow();
		TextView add = (TextView) s.findViewById(R.id.add_cart_tv);
		click(s.findViewById(R.id.goods_params), "L");
		assertEquals("￥209", text(s, R.id.goods_price_tv));
		// The L spec is priced at 209 and cannot be added. The M spec is priced at 199 and can.
		assertFalse(add.isEnabled());
		click(s.findViewById(R.id.goods_params), "M");
		assertEquals("￥199", text(s, R.id.goods_price_tv));
		assertTrue(add.isEnabled());
		click(add);
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		assertEquals(had + 1, cartCount());
		// The cart line added to Store carries the id of the chosen spec, 101.
		assertTrue(Store.list("cart").toString().contains("\"SpecId\":101"));

		c.restart().resume();
		AppDriver.settle();
		View menu = c.get().findViewById(R.id.title_menu_iv);
		// The badge is the second child of the menu icon's parent, and after the restart it shows
		// the cart amount plus one.
		assertEquals(String.valueOf(had + 1), ((TextView) ((ViewGroup) menu.getParent()).getChildAt(1)).getText().toString());
		click(menu);
		assertTrue(AppDriver.nextStarted().getComponent().getClassName().endsWith("ShopCartActivity"));
	}

	/** A sold-out product cannot be added. */
	@Test
	public void soldOutProductCannotBeAdded() throws Exception {
		for (JsonElement spec : Store.find("products", "Id", "1").getAsJsonArray("Specs")) {
			// Every spec of product 1 is set to no stock in Store before the screen is opened, so
			// the screen's first load already sees it as sold out.
			spec.getAsJsonObject().addProperty("Stock", 0);
		}
		ProductDetailActivity a = detail("1");
		assertEquals("已售完", text(a, R.id.goods_retain_tv));
		click(a.findViewById(R.id.add_cart_tv));
		assertEquals("该商品已售完", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());
	}

	/** A shop's page, follow toggling back, the hot carousel, men's and women's goods paged, a product, share. */
	@Test
	public void shopPageFollowsAndPagesGoods() throws Exception {
		addGoods(11, 1);
		addGoods(1, 2);
		ShopActivity shop = shop("3");
		// Shop 3 is shown with 13 men's and 3 women's goods. With 11 and 1 added, the shop's own
		// goods make up the other 2 on each side.
		assertTrue(AppDriver.visibleTexts(shop).containsAll(List.of("青禾", "天然面料家居", "男士(13)", "女士(3)", "关注")));
		TextView follow = (TextView) shop.findViewById(R.id.attention_tag_iv);
		click(follow);
		assertEquals("已关注", follow.getText().toString());
		// Following adds shop 3 to user 1's Focus, and following again takes it back out.
		assertEquals("[1,2,3]", Store.find("users", "Id", "1").get("Focus").toString());
		click(follow);
		assertEquals("关注", follow.getText().toString());
		assertEquals("[1,2]", Store.find("users", "Id", "1").get("Focus").toString());

		android.support.v4.view.ViewPager hot = (android.support.v4.view.ViewPager) shop.findViewById(R.id.shop_hot_goods_vp);
		assertEquals(3, hot.getAdapter().getCount());
		hot.setCurrentItem(1);
		// The page showing that text has an animation set once item 1 is current.
		assertNotNull(find(hot, "水洗棉被套").getAnimation());
		// Waits up to 50 rounds of 100 ms, settling each round, for the carousel to move on by
		// itself from item 1.
		for (int i = 0; i < 50 && hot.getCurrentItem() == 1; i++) {
			Thread.sleep(100);
			AppDriver.settle();
		}
		assertEquals(2, hot.getCurrentItem());

		XGridView grid = (XGridView) shop.findViewById(R.id.shop_goods_xgv);
		assertEquals(10, grid.getAdapter().getCount());
		loadMore(grid);
		assertEquals(13, grid.getAdapter().getCount());
		click(shop.findViewById(R.id.womanType_tv));
		// The women's tab replaces the grid with that side's 3 goods. It does not add them to the
		// men's goods.
		assertEquals(3, grid.getAdapter().getCount());
		click(grid, "亚麻床单");
		// A grid tap starts the product detail with that product's goods_id in bundle_extra, the
		// same shape detailIntent builds.
		assertEquals("3", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("goods_id"));
		click(shop.findViewById(R.id.title_menu_iv));
		Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("ShopMall/Index?vid=3"));
	}

	/** Taps before the shop's reply do nothing; each side pages on; another shop starts over; a failed page stops. */
	@Test
	public void shopSidesPageOnAndAnotherShopStartsOver() throws Exception {
		addGoods(11, 1);
		addGoods(11, 2);
		ActivityController<ShopActivity> c;
		// The screen is set up and both taps are made while the lock is held, so neither tap has
		// the shop's data yet.
		synchronized (Store.class) { // the stand-in answers once the taps are done
			c = Robolectric.buildActivity(ShopActivity.class, shopIntent("3")).setup();
			c.get().findViewById(R.id.title_menu_iv).performClick();
			c.get().findViewById(R.id.detail_more).performClick();
		}
		AppDriver.settle();
		// Neither tap made before the reply started any screen.
		assertNull(AppDriver.nextStarted());
		XGridView grid = (XGridView) c.get().findViewById(R.id.shop_goods_xgv);
		loadMore(grid);
		click(c.get().findViewById(R.id.womanType_tv));
		// Eleven women's goods added plus the shop's 2 make 13, shown as a first page of 10 and
		// then the rest.
		assertEquals(10, grid.getAdapter().getCount());
		loadMore(grid);
		assertEquals(13, grid.getAdapter().getCount());
		c.newIntent(shopIntent("2"));
		AppDriver.settle();
		// Another shop's goods replace shop 3's and start from its first page.
		assertEquals(3, grid.getAdapter().getCount());
		c.newIntent(shopIntent("3"));
		AppDriver.settle();
		// Shop 3 is removed from Store only after its first page has loaded, so it is the next
		// page's request that fails.
		Store.list("vendors").remove(Store.find("vendors", "Id", "3"));
		loadMore(grid);
		assertEquals("店铺不存在", ShadowToast.getTextOfLatestToast());
		// After the failure the footer's progress bar is hidden, so the grid does not keep showing
		// a load.
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
	}

	/** Links tapped before the introduction's reply, or one the shop left empty, open nothing and keep the screen. */
	@Test
	public void shopIntroductionLinksBeforeLoadOrEmptyOpenNothing() throws Exception {
		Store.find("vendors", "Id", "1").addProperty("WeiBo", "");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: no app takes an empty link
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopIntroductionActivity.class).putExtra("msg1", "1");
		ActivityController<ShopIntroductionActivity> c;
		// The website and WeChat taps are made before the introduction's reply is settled.
		synchronized (Store.class) {
			c = Robolectric.buildActivity(ShopIntroductionActivity.class, intent).setup();
			c.get().findViewById(R.id.tv_internet).performClick();
			c.get().findViewById(R.id.iv_weichat).performClick();
		}
		AppDriver.settle();
		click(c.get().findViewById(R.id.iv_weibo));
		assertNull(AppDriver.nextStarted());
		// The WeChat tap made before loading did not create the popup, and the empty WeiBo link
		// started nothing.
		assertNull(c.get().popupWindow);
	}

	/** The introduction from a shop's "more": links to a browser, the QR code, stores, a call. */
	@Test
	public void shopIntroductionLinksQrStoresAndCall() throws Exception {
		click(shop("1").findViewById(R.id.detail_more));
		ShopIntroductionActivity in = (ShopIntroductionActivity) AppDriver.follow();
		assertTrue(AppDriver.visibleTexts(in).containsAll(List.of("简约素色服饰", "素白北京三里屯店", "上海市黄浦区马当路245号")));
		click(in.findViewById(R.id.tv_internet));
		// Each link is started as an intent whose data is the shop's stored address.
		assertEquals("http://www.subai.example", AppDriver.nextStarted().getDataString());
		click(in.findViewById(R.id.iv_weibo));
		assertEquals("http://weibo.example/subai", AppDriver.nextStarted().getDataString());
		click(in.findViewById(R.id.iv_weichat));
		assertTrue(in.popupWindow.isShowing());
		// Tapping a store row that shows a phone number dials that number.
		click(in.findViewById(R.id.listview_shopintroduction), "02180000012");
		Intent call = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:02180000012", call.getDataString());
	}

	/**
	 * Puts goods_id in a bundle under bundle_extra, the shape that the brand-logo and grid-tap
	 * intents are checked for.
	 */
	private static Intent detailIntent(String goodsId) {
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goodsId);
		return new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("bundle_extra", bundle);
	}

	private static ProductDetailActivity detail(String goodsId) {
		return AppDriver.start(ProductDetailActivity.class, detailIntent(goodsId));
	}

	private static Intent shopIntent(String vendorId) {
		Bundle bundle = new Bundle();
		bundle.putString("vendor_id", vendorId);
		// Every shop intent carries the same vendor_name. The tests check only vendor_id.
		bundle.putString("vendor_name", "店铺");
		return new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("bundle_extra", bundle);
	}

	private static ShopActivity shop(String vendorId) {
		return AppDriver.start(ShopActivity.class, shopIntent(vendorId));
	}

	/** n goods of shop 3 (青禾) for men (sex 1) or women (2), ids from 101, selling less than its own goods. */
	private static void addGoods(int n, int sex) {
		for (int i = 0; i < n; i++) {
			// Ids start at 101 or above, so added goods never reuse a seeded id, and tests can
			// name 101 and 102. Each product's only spec id is its own id followed by 01, for
			// example 10101 for product 101.
			int id = Math.max(101, Store.nextId("products"));
			// Gson's parseString reads leniently, so the unquoted keys and single-quoted strings
			// parse.
			Store.list("products").add(JsonParser.parseString("{Id:" + id + ",Name:'棉麻家居服" + id
					+ "',VendorId:3,CategoryId:213,Sex:" + sex + ",IsShelves:true,Price:99.0,marketPice:129.0,Sales:1,"
					+ "CreateTime:'2015-07-01',Likes:0,Pics:['/Upload/p3a.png'],Description:'家居服',Specs:[{Id:" + id
					+ "01,Color:'米色',ColorId:11,Size:'M',SizeId:21,Price:99.0,Stock:5}]}"));
		}
	}

	private static int cartCount() {
		int n = 0;
		for (JsonElement e : Store.list("cart")) {
			boolean mine = e.getAsJsonObject().get("UserName").getAsString().equals("13800000001");
			// Adds the Amount of each cart line that belongs to user 1, so a line with an amount
			// of 2 counts as 2. Other users' lines are skipped.
			n += mine ? e.getAsJsonObject().get("Amount").getAsInt() : 0;
		}
		return n;
	}

	private static void loadMore(XGridView grid) {
		View footer = grid.findViewById(R.id.xlistview_footer_content);
		// The footer must be visible before it is tapped, so a grid with no further page fails
		// here instead of taking a tap.
		assertEquals(View.VISIBLE, footer.getVisibility());
		click(footer);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(View v) {
		v.performClick();
		// Every tap through this helper is settled, so replies and UI updates are done before the
		// next check.
		AppDriver.settle();
	}

	/** Taps the row or chip under root that shows text. */
	private static void click(View root, String text) {
		View v = find(root, text);
		// Climbs from the view that shows the text up to the first ancestor that has a click
		// listener, so a tap on a label reaches its row or chip.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		click(v);
	}

	private static View find(View v, String text) {
		// Needs the whole text to be equal, not just to contain the given text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// Searches depth-first in child order and returns the first match, or null if no view
		// under v shows the text.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
