/*
 * Exercises the shopping cart, the order form with its address, payment-way and coupon screens,
 * and the payment result screens under Robolectric, logged in as user 1. Each test starts from
 * Store's reset data and then drives the screens through AppDriver. tap clicks and then settles.
 * child taps a view, keeps the intent that click started in the field started, and opens that
 * activity. back hands the child's result to the parent through that same intent. Assertions check
 * both the texts on screen and the rows Store holds once the app's requests have answered. Because
 * of the shared field, each back call must follow the child call that opened the screen it closes.
 */
package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import aym.util.json.JsonMap;
import so.shanku.essential.activity.CommitOrderActivity;
import so.shanku.essential.activity.CommitOrderActivity_copy;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.ShopCartActivity;
import so.shanku.essential.activity.ShoppingUserRecipientActivity;
import so.shanku.essential.activity.UserOrderActivity;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.wxapi.WXPayEntryActivity;
import standin.Store;

/** Cart, order form, addresses, payment, as user 1 with the seeded cart and addresses. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * Intent of the screen most recently opened by child. back reuses it, so any later child call
	 * overwrites the intent that an earlier screen needs for its result.
	 */
	private Intent started;

	/**
	 * Runs before each test, so every test begins from Store's reset rows and the same saved
	 * login, a user map holding only Id and UserName.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
		JsonMap<String, Object> user = new JsonMap<String, Object>();
		user.put("Id", "1");
		user.put("UserName", "13800000001");
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), user);
	}

	@After
	public void tearDown() {
		// answerPaidForTests is static and outlives a test. Clearing it stops a WeChat payment in
		// a later test from being reported as paid.
		WXAPIFactory.answerPaidForTests = false;
	}

	@Test
	public void cartChecksChangesOpensAndDeletes() throws Exception {
		Activity cart;
		// The Store class monitor is held while the screen is built and select-all is tapped, and
		// settle runs only after the block ends.
		synchronized (Store.class) { // the service answers only after select-all is tapped: nothing
			cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
			cart.findViewById(R.id.totle_selected_cb).performClick();
		}
		AppDriver.settle();
		assertEquals("合计：259.00", text(cart, R.id.totle_money_tv));
		tap(line(cart, 1).findViewById(R.id.select_goods_cb));
		assertEquals("合计：458.00", text(cart, R.id.totle_money_tv));
		tap(shop(cart, 0).findViewById(R.id.select_goods_cb));
		assertEquals("合计：199.00", text(cart, R.id.totle_money_tv));
		tap(cart.findViewById(R.id.totle_selected_cb));
		tap(line(cart, 0).findViewById(R.id.num_add_tv));
		// The plus button writes the new amount to the service's cart row, not only to the screen.
		assertEquals(2, Store.find("cart", "Id", "1").get("Amount").getAsInt());
		assertEquals("合计：717.00", text(cart, R.id.totle_money_tv));

		ListView goods = (ListView) shop(cart, 0).findViewById(R.id.lv_noScrool);
		// A row of a shop's nested goods list opens product 2, and the shop's brand name opens
		// vendor 2, both through the bundle extra.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		assertEquals("2", AppDriver.nextStarted().getBundleExtra(Utils.BUNDLE_EXTRA).getString("goods_id"));
		tap(shop(cart, 0).findViewById(R.id.brandName_tv));
		assertEquals("2", AppDriver.nextStarted().getBundleExtra(Utils.BUNDLE_EXTRA).getString("vendor_id"));

		// The title menu asks to delete. ensure presses the dialog's negative button, which here
		// carries out the delete, so the service's cart ends empty and the no-data layout shows.
		tap(cart.findViewById(R.id.title_menu_iv));
		ensure();
		assertEquals(0, Store.list("cart").size());
		assertTrue(cart.findViewById(R.id.nodata_layout).isShown());
	}

	@Test
	public void amountIn1To999AndOnlyAMembersValidCheckedLinesCheckOut() throws Exception {
		Activity cart = AppDriver.start(ShopCartActivity.class);
		tap(line(cart, 0).findViewById(R.id.num_tv));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText num = (EditText) dialog.findViewById(R.id.i_s_et_product_pronum);
		num.setText("999");
		// The amount stays within 1 to 999. Plus at 999 leaves 999, plus then minus on an empty
		// field leaves it empty, 0 is refused with the dialog still open, and 5 is accepted and
		// stored.
		tap(dialog.findViewById(R.id.i_s_iv_pronum_jia));
		assertEquals("999", num.getText().toString());
		num.setText("");
		tap(dialog.findViewById(R.id.i_s_iv_pronum_jia));
		tap(dialog.findViewById(R.id.i_s_iv_pronum_jian));
		assertEquals("", num.getText().toString());
		num.setText("0");
		tap(dialog.findViewById(R.id.i_s_bt_queding));
		assertTrue(dialog.isShowing());
		num.setText("5");
		tap(dialog.findViewById(R.id.i_s_bt_queding));
		assertEquals(5, Store.find("cart", "Id", "1").get("Amount").getAsInt());

		// Zero stock on product 2's first spec makes shop 1's line invalid, so checking it and
		// checking out brings up the invalid-content toast.
		Store.find("products", "Id", "2").getAsJsonArray("Specs").get(0).getAsJsonObject().addProperty("Stock", 0);
		tap(line(cart, 1).findViewById(R.id.select_goods_cb));
		tap(cart.findViewById(R.id.ensure_order_tv));
		assertEquals(cart.getString(R.string.shopcart_container_invalidate), ShadowToast.getTextOfLatestToast());

		tap(line(cart, 0).findViewById(R.id.select_goods_cb));
		// With the login style saved as true, checkout starts the order form with the int extra
		// msg1 set to 1.
		Utils.saveUserLoginStyle(cart, true);
		tap(cart.findViewById(R.id.ensure_order_tv));
		assertEquals(1, AppDriver.nextStarted().getIntExtra("msg1", 0));
	}

	@Test
	public void checkoutWithAddressPayWayCouponMakesOrderThatStaysUnpaid() throws Exception {
		Activity main = AppDriver.start(MainActivity.class);
		// Drains every screen MainActivity started while opening, so the next nextStarted is the
		// one the cart icon starts.
		while (AppDriver.nextStarted() != null) {
		}
		tap(main.findViewById(R.id.shoppingCart_iv));
		Activity cart = AppDriver.follow();
		Activity order = child(cart, R.id.ensure_order_tv);
		// Kept because later child calls replace started, and the order form's result must reach
		// the cart through the intent that opened it.
		Intent orderIntent = started;
		assertEquals("王小明", text(order, R.id.s_a_o_tv_shouhuoren));
		assertEquals("￥269.00", text(order, R.id.s_a_o_tv_totalmoney));

		Activity addresses = child(order, R.id.s_a_o_ll_shouhuorenxinxi);
		ListView rows = (ListView) addresses.findViewById(R.id.s_u_r_lmlv_recipient_list);
		tap(rows.getChildAt(1).findViewById(R.id.i_s_u_r_i_ib_chooice));
		back(order, addresses);
		assertEquals("王大明", text(order, R.id.s_a_o_tv_shouhuoren));

		// Moves the default payment from the first pay type to the third, so confirming without a
		// pick shows that type.
		Store.list("payTypes").get(0).getAsJsonObject().addProperty("IsDefault", false);
		Store.list("payTypes").get(2).getAsJsonObject().addProperty("IsDefault", true); // WeChat now
		Activity payWays = child(order, R.id.s_a_o_ll_payandsend);
		tap(payWays.findViewById(R.id.u_i_u_bt_config));
		back(order, payWays);
		assertEquals("微信支付", text(order, R.id.s_a_o_tv_payway));
		payWays = child(order, R.id.s_a_o_ll_payandsend);
		((ListView) payWays.findViewById(R.id.shopping_addorder_gvns_payment)).performItemClick(null, 1, 1);
		tap(payWays.findViewById(R.id.u_i_u_bt_config));
		back(order, payWays);
		assertEquals("银联支付", text(order, R.id.s_a_o_tv_payway));

		Activity coupons = child(order, R.id.s_a_o_ll_youhuiquan);
		// Coupon 2 is marked used after the coupon list has loaded, so picking it is refused with
		// a toast and the screen stays open.
		Store.find("coupons", "Id", "2").addProperty("IsUsed", true); // used meanwhile
		pick(coupons, 1);
		assertEquals("该优惠券不能用于所选商品", ShadowToast.getTextOfLatestToast());
		assertFalse(coupons.isFinishing());
		pick(coupons, 0);
		back(order, coupons);
		// Traced: 269 minus the 20 coupon discount gives 249. Tapping the coupon row again clears
		// the coupon back to 269, and picking coupon 0 once more restores the 20 discount.
		assertEquals("￥249.00", text(order, R.id.s_a_o_tv_totalmoney));
		tap(order.findViewById(R.id.s_a_o_ll_youhuiquan));
		assertEquals("￥269.00", text(order, R.id.s_a_o_tv_totalmoney));
		pick(coupons = child(order, R.id.s_a_o_ll_youhuiquan), 0);
		back(order, coupons);
		assertEquals("￥20.00", text(order, R.id.s_a_o_tv_privilege_discount));

		assertEquals("200.0", text(order, R.id.jifen_availble_tv));
		// 250 points exceeds the 200 available and is refused. 150 points take 1.50 off, so 249
		// becomes 247.50.
		type(order, R.id.jifen_ed, "250");
		tap(order.findViewById(R.id.select_jifen_bt));
		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		type(order, R.id.jifen_ed, "150");
		tap(order.findViewById(R.id.select_jifen_bt));
		assertEquals("￥247.50", text(order, R.id.s_a_o_tv_totalmoney));

		type(order, R.id.s_a_o_et_fapiaotaitou, "某某公司");
		type(order, R.id.s_a_o_et_note, "周末送货");
		tap(order.findViewById(R.id.s_a_o_ib_commitorder));
		// Submission posts outside the main looper, so the payment screen's intent is polled for
		// rather than read once.
		Intent pay = waitStarted();
		JsonArray orders = Store.list("orders");
		JsonObject made = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals("王大明 5 1 某某公司 周末送货 247.5", made.get("Consignee").getAsString() + " " + made.get("PayTypeId")
				+ " " + made.get("CouponItemId") + " " + made.get("InvoiceTitle").getAsString() + " "
				+ made.get("Remark").getAsString() + " " + made.get("RealTotal"));
		// 200 points less the 150 spent leaves 50, and the ordered cart line is gone from the
		// service.
		assertEquals(50, Store.find("users", "Id", "1").get("Points").getAsInt());
		assertNull(Store.find("cart", "Id", "1"));

		AppDriver.open(pay);
		// The payment screen goes on to the result screen, which shows the order unpaid with the
		// new order number and 247.50.
		assertResult(AppDriver.follow(), false, made.get("OrderNum").getAsString(), "￥247.50");
		assertTrue(order.isFinishing());
		// The order form has finished itself. Returning its result to the cart reloads it, and
		// with the line gone the total is 0.00.
		AppDriver.returnResult(cart, orderIntent, order);
		assertEquals("合计：0.00", text(cart, R.id.totle_money_tv));
		ListView myOrders = AppDriver.start(UserOrderActivity.class).findViewById(R.id.xlistview_order);
		assertEquals(made.get("OrderNum").getAsString(), ((JsonMap<?, ?>) myOrders.getAdapter().getItem(1)).getStringNoNull("OrderNum"));
	}

	@Test
	public void addressInUseNotDeletedOtherIsDefaultClearsInOneTapNewOneTakesTownAndIsPicked() throws Exception {
		// The screen opens with msg1 "1", as the order form opens it.
		Activity list = addresses();
		ListView rows = (ListView) list.findViewById(R.id.s_u_r_lmlv_recipient_list);
		// A long press on row 0 (the address in use) followed by the dialog's second button is
		// refused with the in-use toast. The same on row 1 deletes it, leaving one address.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.white_two_button));
		assertEquals(list.getString(R.string.address_using), ShadowToast.getTextOfLatestToast());
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.white_two_button));
		assertEquals(1, Store.list("addresses").size());

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity edit = AppDriver.follow();
		assertEquals("王小明", ((TextView) edit.findViewById(R.id.u_n_a_et_recipient)).getText().toString());
		// One tap on the default icon in the edit screen clears isDefault in the service.
		tap(edit.findViewById(R.id.iv_address_default));
		assertFalse(Store.find("addresses", "Id", "1").get("isDefault").getAsBoolean());

		Activity add = child(list, R.id.add_address_layout);
		((Spinner) add.findViewById(R.id.u_n_a_sp_city)).setSelection(2);
		AppDriver.settle();
		Spinner town = (Spinner) add.findViewById(R.id.u_n_a_sp_city4);
		assertTrue(town.isShown());
		assertEquals("北山街道", town.getSelectedItem());
		type(add, R.id.u_n_a_et_recipient, "李四");
		type(add, R.id.u_n_a_et_phone, "13900000009");
		type(add, R.id.u_n_a_et_address, "西溪路1号");
		Thread.sleep(850); // Utils.isFastClick: no other tap in the last 800 ms
		tap(add.findViewById(R.id.u_n_a_ib_config));
		JsonObject made = Store.find("addresses", "consignee", "李四");
		assertEquals(3010101, made.get("subDistrictId").getAsInt());

		back(list, add);
		// The new address sits at row 1. Choosing it sets the list's result, whose msg4 extra is
		// the new address's Id.
		tap(rows.getChildAt(1).findViewById(R.id.i_s_u_r_i_ib_chooice));
		assertEquals(made.get("Id").getAsString(), shadowOf(list).getResultIntent().getStringExtra("msg4"));
	}

	@Test
	public void alipayAndWeChatEndUnpaidWeChatThroughItsEntryScreen() throws Exception {
		AppDriver.start(CommitOrderActivity.class, payIntent(1));
		assertResult(AppDriver.follow(), false, "201506150930001", "￥208.00");

		AppDriver.start(CommitOrderActivity.class, payIntent(9));
		// Pay id 9 goes through WXPayEntryActivity, which finishes at once and then starts the
		// result screen.
		Activity entry = AppDriver.follow();
		assertTrue(entry instanceof WXPayEntryActivity && entry.isFinishing());
		assertResult(AppDriver.follow(), false, "201506150930001", "￥208.00");

		// With the flag set, the same WeChat path ends on the paid title.
		WXAPIFactory.answerPaidForTests = true;
		AppDriver.start(CommitOrderActivity.class, payIntent(9));
		AppDriver.follow();
		assertResult(AppDriver.follow(), true, "201506150930001", "￥208.00");

		AppDriver.start(CommitOrderActivity_copy.class, payIntent(9)); // asks the order's own amount
		assertTrue(AppDriver.follow() instanceof WXPayEntryActivity);
	}

	/**
	 * Taps a view, records the intent it started in started, and opens it. The result is null when
	 * the intent names another app's screen.
	 */
	private Activity child(Activity parent, int viewId) throws Exception {
		tap(parent.findViewById(viewId));
		started = AppDriver.nextStarted();
		return AppDriver.open(started);
	}

	/**
	 * performItemClick is given no row view, and ensure confirms the dialog the pick brings up.
	 */
	private static void pick(Activity coupons, int position) {
		((ListView) coupons.findViewById(R.id.xlistview_discount)).performItemClick(null, position, position);
		ensure();
	}

	private void back(Activity parent, Activity child) {
		AppDriver.returnResult(parent, started, child);
	}

	/** As the order form opens them: address 1 in use; user 1's unpaid seeded order. */
	private static Activity addresses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingUserRecipientActivity.class);
		// msg1 "1" marks address 1 as the one in use.
		return AppDriver.start(ShoppingUserRecipientActivity.class, intent.putExtra("msg1", "1"));
	}

	private static Intent payIntent(int payId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommitOrderActivity.class);
		// msg1 is 3, and msg2 is the order JSON with ActualPayPrice 208.0, which the result screen
		// shows as ￥208.00.
		return intent.putExtra("msg1", 3).putExtra("msg2", "{\"OrderNum\":\"201506150930001\",\"ActualPayPrice\":"
				+ "\"208.0\",\"selectpayid\":\"" + payId + "\",\"productName\":\"棉麻衬衫,\"}");
	}

	private static void assertResult(Activity result, boolean paid, String orderNum, String total) {
		// Each label must match one whole visible text, with the order number or total appended to
		// the string resource.
		List<String> texts = AppDriver.visibleTexts(result);
		assertTrue(texts.contains(result.getString(
				paid ? R.string.order_confirm_title_success : R.string.order_confirm_title_no_success)));
		assertTrue(texts.contains(result.getString(R.string.order_confirm_order_number) + orderNum));
		assertTrue(texts.contains(result.getString(R.string.order_confirm_total_price) + total));
	}

	/** Order submission posts on a plain thread (GetData.doPost). */
	private static Intent waitStarted() throws InterruptedException {
		// Up to 500 rounds of settle and a 20 ms sleep, roughly ten seconds of sleeping at least,
		// before failing with an AssertionError.
		for (int i = 0; i < 500; i++) {
			AppDriver.settle();
			Intent next = AppDriver.nextStarted();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no screen started");
	}

	private static void ensure() {
		// The latest dialog must be an AlertDialog, or the cast throws.
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
	}

	private static void tap(View view) {
		// Settling after each click lets the app's requests call back before the next assertion.
		view.performClick();
		AppDriver.settle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View shop(Activity cart, int position) {
		// getChildAt counts laid-out child views, so the position is that of a row currently built
		// on screen.
		return ((ListView) cart.findViewById(R.id.goods_list)).getChildAt(position);
	}

	/** Shop 0 木野 with line 1, shop 1 素白 with unchecked line 2. */
	private static View line(Activity cart, int shop) {
		// Returns the first row of the given shop's nested goods list.
		return ((ListView) shop(cart, shop).findViewById(R.id.lv_noScrool)).getChildAt(0);
	}
}
