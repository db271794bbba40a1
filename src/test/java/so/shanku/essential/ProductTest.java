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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import aym.util.json.JsonMap;
import so.shanku.essential.activity.ProductDetailActivity;
import so.shanku.essential.activity.SelectGoodsParamsActivity;
import so.shanku.essential.activity.ShopActivity;
import so.shanku.essential.activity.ShopIntroductionActivity;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.BadgeView;
import standin.Store;
import telromex.util.used.view.view.gridview.XGridView;

/** Product detail (J18), spec picker (J19), detail and return pages (J20), shop (J21), shop introduction (J22). */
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

	/** J18: what the service holds for product 1; collect toggles back; share, shop and detail pages open. */
	@Test
	public void detailShowsProductCollectsAndOpensPages() throws Exception {
		ProductDetailActivity a = detail("1");
		assertTrue(AppDriver.visibleTexts(a).containsAll(List.of("素白", "棉麻衬衫", "透气棉麻面料", "满299元包邮", "￥199")));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.view_ind_layout)).getChildCount());
		TextView collect = (TextView) a.findViewById(R.id.collect_tv);
		assertEquals("5", collect.getText().toString());
		assertTrue(collect.isSelected());
		collect.performClick();
		AppDriver.settle();
		assertEquals("4", collect.getText().toString());
		assertFalse(collect.isSelected());
		assertFalse(Store.find("users", "Id", "1").get("Collects").toString().contains("1"));
		collect.performClick();
		AppDriver.settle();
		assertEquals("5", collect.getText().toString());
		assertTrue(collect.isSelected());

		a.findViewById(R.id.share_iv).performClick();
		Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Product/Index?productId=1"));
		a.findViewById(R.id.brandLogo_iv).performClick();
		assertEquals("1", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("vendor_id"));
		a.findViewById(R.id.scan_detail_tv).performClick();
		Activity pages = AppDriver.follow();
		// J20: the product above its details and return-policy pages.
		assertTrue(AppDriver.visibleTexts(pages).containsAll(List.of("素白", "棉麻衬衫", "透气棉麻面料")));
		WebView web = (WebView) pages.findViewById(R.id.tv_detail_msg);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("productId=1&flag=1"));
		pages.findViewById(R.id.tv_return_goods).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("productId=1&flag=2"));
		assertTrue(pages.findViewById(R.id.tv_return_goods).isSelected());
	}

	/** J18: related goods are paged; a related product reloads the screen, paged again. */
	@Test
	public void relatedGoodsPageAndReloadTheScreen() throws Exception {
		addGoods(12, 1);
		Store.find("products", "Id", "101").add("Pics", new com.google.gson.JsonArray());
		ProductDetailActivity a = detail("101");
		XGridView grid = (XGridView) a.findViewById(R.id.gridview_product_detail);
		assertEquals(10, grid.getAdapter().getCount());
		loadMore(grid);
		assertEquals(13, grid.getAdapter().getCount());
		item(grid, "亚麻床单").performClick();
		AppDriver.settle();
		assertTrue(AppDriver.visibleTexts(a).contains("水洗亚麻"));
		assertEquals(10, grid.getAdapter().getCount());
		loadMore(grid);
		assertEquals(13, grid.getAdapter().getCount());
	}

	/** J19 and the badge: each choice is priced by the service, a sold-out spec cannot be added, the chosen one is. */
	@Test
	public void specPickerPricesEachChoiceAndAddsThatSpec() throws Exception {
		ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
				detailIntent("1")).setup();
		AppDriver.settle();
		c.get().findViewById(R.id.add_cart_tv).performClick();
		c.pause().stop();
		SelectGoodsParamsActivity s = (SelectGoodsParamsActivity) AppDriver.follow();
		List<TextView> chips = new ArrayList<TextView>();
		chips(s.findViewById(R.id.goods_params), chips); // 白色 灰色 M L
		TextView add = (TextView) s.findViewById(R.id.add_cart_tv);
		chips.get(3).performClick();
		AppDriver.settle();
		assertEquals("￥209", text(s, R.id.goods_price_tv));
		assertEquals("白色,L", text(s, R.id.select_goods_params_tv));
		assertFalse(add.isEnabled());
		assertEquals("已售完", add.getText().toString());
		chips.get(2).performClick();
		AppDriver.settle();
		assertEquals("￥199", text(s, R.id.goods_price_tv));
		assertTrue(add.isEnabled());
		add.performClick();
		AppDriver.settle();
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		assertNotNull(cartLine("1", "101"));

		c.restart().resume();
		AppDriver.settle();
		assertEquals("3", badge(c.get()).getText().toString());
		c.get().findViewById(R.id.title_menu_iv).performClick();
		assertTrue(AppDriver.nextStarted().getComponent().getClassName().endsWith("ShopCartActivity"));
	}

	/** J18 rules: a sold-out product cannot be added; an off-sale one shows so. */
	@Test
	public void soldOutAndOffSaleProductsCannotBeAdded() throws Exception {
		for (JsonElement spec : Store.find("products", "Id", "1").getAsJsonArray("Specs")) {
			spec.getAsJsonObject().addProperty("Stock", 0);
		}
		ProductDetailActivity a = detail("1");
		assertEquals("已售完", text(a, R.id.goods_retain_tv));
		a.findViewById(R.id.add_cart_tv).performClick();
		assertEquals("该商品已售完", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.nextStarted());
		ProductDetailActivity off = detail("8");
		assertEquals("已下架", text(off, R.id.add_cart_tv));
		assertFalse(off.findViewById(R.id.add_cart_tv).isEnabled());
	}

	/** J21: a shop's page, follow toggling back, the hot carousel, men's and women's goods paged, share, a product. */
	@Test
	public void shopPageFollowsAndPagesGoods() throws Exception {
		addGoods(11, 1);
		addGoods(1, 2);
		ShopActivity shop = shop("3");
		assertTrue(AppDriver.visibleTexts(shop).containsAll(List.of("青禾", "天然面料家居", "男士(13)", "女士(3)", "关注")));
		TextView follow = (TextView) shop.findViewById(R.id.attention_tag_iv);
		follow.performClick();
		AppDriver.settle();
		assertEquals("已关注", follow.getText().toString());
		assertTrue(Store.find("users", "Id", "1").get("Focus").toString().contains("3"));
		follow.performClick();
		AppDriver.settle();
		assertEquals("关注", follow.getText().toString());
		assertFalse(Store.find("users", "Id", "1").get("Focus").toString().contains("3"));

		ViewPager hot = (ViewPager) shop.findViewById(R.id.shop_hot_goods_vp);
		assertEquals(3, hot.getAdapter().getCount());
		hot.setCurrentItem(1);
		assertNotNull(findText(hot, "水洗棉被套").getAnimation());

		XGridView grid = (XGridView) shop.findViewById(R.id.shop_goods_xgv);
		assertEquals(10, grid.getAdapter().getCount());
		loadMore(grid);
		assertEquals(13, grid.getAdapter().getCount());
		shop.findViewById(R.id.womanType_tv).performClick();
		AppDriver.settle();
		assertEquals(3, grid.getAdapter().getCount());
		item(grid, "亚麻床单").performClick();
		assertEquals("3", AppDriver.nextStarted().getBundleExtra("bundle_extra").getString("goods_id"));
		shop.findViewById(R.id.title_menu_iv).performClick();
		Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("ShopMall/Index?vid=3"));
	}

	/** J22: the introduction from a shop's "more": links to a browser, the QR code, stores, a call. */
	@Test
	public void shopIntroductionLinksQrStoresAndCall() throws Exception {
		shop("1").findViewById(R.id.detail_more).performClick();
		ShopIntroductionActivity in = (ShopIntroductionActivity) AppDriver.follow();
		assertTrue(AppDriver.visibleTexts(in).containsAll(List.of("简约素色服饰", "http://www.subai.example",
				"素白北京三里屯店", "上海市黄浦区马当路245号")));
		in.findViewById(R.id.tv_internet).performClick();
		assertEquals("http://www.subai.example", AppDriver.nextStarted().getDataString());
		in.findViewById(R.id.iv_weibo).performClick();
		assertEquals("http://weibo.example/subai", AppDriver.nextStarted().getDataString());
		in.findViewById(R.id.iv_weichat).performClick();
		assertTrue(in.popupWindow.isShowing());
		in.popupWindow.getContentView().findViewById(R.id.close_tv).performClick();
		assertFalse(in.popupWindow.isShowing());
		ListView stores = (ListView) in.findViewById(R.id.listview_shopintroduction);
		findText(stores, "02180000012").performClick();
		Intent call = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:02180000012", call.getDataString());
	}

	// ------------------------------------------------

	private static Intent detailIntent(String goodsId) {
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goodsId);
		return new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("bundle_extra", bundle);
	}

	private static ProductDetailActivity detail(String goodsId) {
		return AppDriver.start(ProductDetailActivity.class, detailIntent(goodsId));
	}

	private static ShopActivity shop(String vendorId) {
		Bundle bundle = new Bundle();
		bundle.putString("vendor_id", vendorId);
		bundle.putString("vendor_name", "店铺");
		return AppDriver.start(ShopActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("bundle_extra", bundle));
	}

	/** n goods of shop 3 (青禾) for men (sex 1) or women (2), ids from 101, sold less than its own goods. */
	private static void addGoods(int n, int sex) {
		for (int i = 0; i < n; i++) {
			int id = Store.nextId("products") < 101 ? 101 : Store.nextId("products");
			Store.list("products").add(JsonParser.parseString("{Id:" + id + ",Name:'棉麻家居服" + id
					+ "',VendorId:3,CategoryId:213,Sex:" + sex + ",IsShelves:true,Price:99.0,marketPice:129.0,Sales:1,"
					+ "CreateTime:'2015-07-01',Likes:0,Pics:['/Upload/p3a.png'],Description:'家居服',Specs:[{Id:" + id
					+ "01,Color:'米色',ColorId:11,Size:'M',SizeId:21,Price:99.0,Stock:5}]}"));
		}
	}

	private static JsonObject cartLine(String productId, String specId) {
		for (JsonElement e : Store.list("cart")) {
			JsonObject l = e.getAsJsonObject();
			if (l.get("ProductId").getAsString().equals(productId) && l.get("SpecId").getAsString().equals(specId)
					&& l.get("UserName").getAsString().equals("13800000001")) {
				return l;
			}
		}
		return null;
	}

	private static void loadMore(XGridView grid) {
		View footer = grid.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		AppDriver.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static BadgeView badge(Activity a) {
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.title_menu_iv).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return (BadgeView) frame.getChildAt(i);
			}
		}
		return null;
	}

	/** The clickable text views under v (the spec chips), in order. */
	private static void chips(View v, List<TextView> out) {
		if (v instanceof TextView && v.hasOnClickListeners()) {
			out.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			chips(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The grid item showing text. */
	private static View item(View grid, String text) {
		View v = findText(grid, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
