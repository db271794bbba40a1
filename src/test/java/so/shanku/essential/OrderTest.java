/*
 * Robolectric tests drive the app's order screens as the seeded user 1, tapping views and then
 * settling background work through AppDriver, and check both what the screens show and what Store
 * now records. setUp puts the server, Store, the pay helper's flag and the saved user back to the
 * same start, so each test sees the six seeded orders unchanged. Screens are reached either by
 * starting them or by following the intent the last tap started. Rows are rebuilt from the list
 * adapter, and order fields are read from Store by order number, so the assertions see the data
 * after each action.
 */
package so.shanku.essential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import aym.util.json.JsonMap;
import com.alipay.android.msp.demo.UsedMobileSecurePayHelper;
import so.shanku.essential.activity.CommitOrderActivity;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.OrderResultActivity;
import so.shanku.essential.activity.UserOrderActivity;
import so.shanku.essential.activity.UserOrderDetailActivity;
import so.shanku.essential.activity.UserOrderSearchActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;

/** The orders of user 1 (seed: 待付款, 待发货, 待收货, 已完成, 退货已同意, 申请被拒绝, newest first). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		// Store is reset for each test because the tests cancel, pay and return orders, and those
		// changes would otherwise carry into later tests.
		Store.reset();
		// The flag is static and shared by all tests, so it is set back to false before each one.
		UsedMobileSecurePayHelper.answerPaidForTests = false;
		JsonMap<String, Object> user = new JsonMap<String, Object>();
		user.put("Id", "1");
		user.put("UserName", "13800000001");
		// Saves Id 1 and the user name through Utils, so screens that read the saved user act for
		// user 1, whose orders are seeded.
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), user);
	}

	/** From the Me tab; cancel, refund, confirm receipt and logistics change what the list shows. */
	@Test
	public void listedOrdersOfferTheirActions() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class);
		main.findViewById(R.id.userCenter_page_tv).performClick();
		AppDriver.settle();
		main.findViewById(R.id.tr_my_all_orders).performClick();
		Activity orders = AppDriver.follow();
		ListView list = list(orders);
		// The adapter holds two entries besides the orders: the header that row() skips, and one
		// more. Eight entries minus two leaves the six seeded orders.
		assertEquals(6, list.getAdapter().getCount() - 2);
		assertTrue(shown(row(list, 0), R.id.tv_order_pay));

		// Rows are fetched again after each action, so the checks read views built from the
		// adapter's current data and not from views made before the tap.
		click(row(list, 0), R.id.tv_order_cancel);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(row(list, 0)).contains("已取消"));
		assertFalse("a cancelled order offers no pay", shown(row(list, 0), R.id.tv_order_pay));
		click(row(list, 1), R.id.tv_fund_return);
		assertTrue(texts(row(list, 1)).contains("退款审核中"));
		click(row(list, 2), R.id.tv_goods_receive_confirm);
		assertTrue(texts(row(list, 2)).contains("已完成"));
		// Each stored Status is checked by order number. The three numbers are rows 0, 1 and 2 in
		// the newest-first seed order.
		assertEquals(4, status("201506150930001"));
		assertEquals(5, status("201506100815002"));
		assertEquals(3, status("201506050720003"));

		row(list, 2).findViewById(R.id.tv_goods_wuliu).performClick();
		Activity web = AppDriver.follow();
		assertTrue(AppDriver.visibleTexts(web).contains("物流详情"));
		// The logistics page loads a URL that ends with the waybill number of the row-2 order.
		assertTrue(shadowOf((WebView) web.findViewById(R.id.register_agreement_wv)).getLastLoadedUrl()
				.endsWith("&waybillNo=SF1000000003"));

		row(list, 0).findViewById(R.id.tv_order_detail).performClick();
		AppDriver.nextStarted();
		// Restarting the list, as on coming back to it, starts a reload. Nothing is settled before
		// the next tap, so the reply has not arrived yet.
		new Instrumentation().callActivityOnRestart(orders); // back: the list reloads
		row(list, 1).findViewById(R.id.tv_order_detail).performClick(); // before the reload's reply
		// The tap made during the reload still opens row 1's own order, so the rows keep their
		// data until the reply replaces it.
		assertEquals("201506100815002", AppDriver.nextStarted().getStringExtra("msg1"));
		// Lets the pending reload finish before the test ends.
		AppDriver.settle();
	}

	/** The search screen lists orders by words and number, and pays an order unpaid. */
	@Test
	public void searchedOrderIsPaidUnpaid() throws Exception {
		UserOrderActivity orders = AppDriver.start(UserOrderActivity.class);
		orders.findViewById(R.id.title_menu_iv).performClick();
		UserOrderSearchActivity search = (UserOrderSearchActivity) AppDriver.follow();
		ListView list = list(search);
		search("衬衫", search);
		// Two orders match the words, after the same two extra adapter entries are taken off.
		assertEquals(2, list.getAdapter().getCount() - 2);
		assertTrue(AppDriver.visibleTexts(search).contains("棉麻衬衫"));
		search("201506150930001", search);
		assertEquals(1, list.getAdapter().getCount() - 2);

		row(list, 0).findViewById(R.id.tv_order_pay).performClick();
		Intent payType = AppDriver.nextStarted();
		// Tapping pay starts the pay-type chooser. The test opens that intent itself, picks the
		// first type and confirms, and then hands the chooser's result back to the search screen.
		Activity chooser = AppDriver.open(payType);
		((ListView) chooser.findViewById(R.id.shopping_addorder_gvns_payment)).performItemClick(null, 0, 0);
		chooser.findViewById(R.id.u_i_u_bt_config).performClick();
		AppDriver.returnResult(search, payType, chooser);
		Activity commit = AppDriver.follow();
		assertTrue(commit instanceof CommitOrderActivity);
		Intent result = AppDriver.nextStarted();
		assertEquals(OrderResultActivity.class.getName(), result.getComponent().getClassName());
		// The result screen is started with a result code of 1 in msg1, even though setUp makes
		// the pay helper answer unpaid.
		assertTrue(result.getStringExtra("msg1").contains("\"resultCode\":1"));
		assertEquals(0, status("201506150930001"));

		search.findViewById(R.id.tv_search_cancel).performClick();
		assertTrue(search.isFinishing());
	}

	/** The detail shows the order and the buttons its state allows; a chosen pay type is paid with. */
	@Test
	public void detailPaysWithTheChosenTypeAndCancels() throws Exception {
		// Position 0 is the newest order, the unpaid one. Its detail shows cancel and pay but no
		// refund or logistics.
		Activity detail = detail(0);
		List<String> seen = AppDriver.visibleTexts(detail);
		assertTrue(seen.contains("待付款") && seen.contains("工作日送货") && seen.contains("￥208") && seen.contains("纯棉T恤"));
		assertTrue(shown(detail, R.id.tv_order_cancel) && shown(detail, R.id.tv_order_pay));
		assertFalse(shown(detail, R.id.tv_fund_return) || shown(detail, R.id.tv_goods_wuliu));

		detail.findViewById(R.id.pay_style_layout).performClick();
		Intent payType = AppDriver.nextStarted();
		Activity chooser = AppDriver.open(payType);
		((ListView) chooser.findViewById(R.id.shopping_addorder_gvns_payment)).performItemClick(null, 1, 1);
		chooser.findViewById(R.id.u_i_u_bt_config).performClick();
		// The detail restarts before the chooser's result is delivered, as it would on a device.
		// The reload has settled before the result arrives, so the chosen type must still show
		// afterwards.
		back(detail);
		AppDriver.returnResult(detail, payType, chooser);
		assertTrue(AppDriver.visibleTexts(detail).contains("银联支付"));
		detail.findViewById(R.id.tv_order_pay).performClick();
		Intent commit = AppDriver.nextStarted();
		assertEquals(CommitOrderActivity.class.getName(), commit.getComponent().getClassName());
		// The commit screen gets the chosen pay type's id in msg2.
		assertTrue(commit.getStringExtra("msg2").contains("\"selectpayid\":\"5\""));

		detail.findViewById(R.id.tv_order_cancel).performClick();
		AppDriver.settle();
		assertTrue(detail.isFinishing());
		// Cancelling from the detail closes it and leaves the same stored Status as a cancel from
		// the list.
		assertEquals(4, status("201506150930001"));
	}

	/** A return needs a reason, and the detail shows the new state each time it is returned to. */
	@Test
	public void returnWithReasonShowsInDetail() throws Exception {
		// Position 3 is the completed order, which offers logistics and a return.
		UserOrderDetailActivity detail = detail(3);
		detail.findViewById(R.id.tv_goods_wuliu).performClick();
		AppDriver.follow();
		back(detail);
		detail.findViewById(R.id.tv_goods_return).performClick();
		Activity apply = AppDriver.follow();
		apply.findViewById(R.id.btn_confirm).performClick();
		AppDriver.settle();
		assertEquals("请输入退货原因", ShadowToast.getTextOfLatestToast());
		assertFalse(apply.isFinishing());
		// With no reason entered, the apply screen stays open and the stored Status is not
		// changed.
		assertEquals(3, status("201505200900004"));
		((EditText) apply.findViewById(R.id.return_goods_ed)).setText("尺码不合适");
		apply.findViewById(R.id.btn_confirm).performClick();
		AppDriver.settle();
		assertTrue(apply.isFinishing());
		back(detail);
		// Coming back to the detail reloads it, so it shows the state written by the return.
		assertTrue(AppDriver.visibleTexts(detail).contains("退货审核中"));
		assertEquals("尺码不合适", field("201505200900004", "ReturnReason"));
	}

	/** The vendor's return address, then courier and waybill; and why a return was refused. */
	@Test
	public void goodsSentBackAndRefusalRead() throws Exception {
		ListView list = list(AppDriver.start(UserOrderActivity.class));
		// The ReturnAddress is taken off vendor 2 and kept, so it can be put back unchanged for
		// the second attempt.
		JsonElement address = Store.find("vendors", "Id", "2").remove("ReturnAddress");
		row(list, 4).findViewById(R.id.tv_do_goods_return).performClick();
		Activity none = AppDriver.follow(); // the shop has no return address yet
		assertFalse(none.findViewById(R.id.btn_confirm).isClickable());
		// getLatestDialog must have returned a dialog for this line to pass, so one was shown on
		// this screen and is closed again by now.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Store.find("vendors", "Id", "2").add("ReturnAddress", address);
		row(list, 4).findViewById(R.id.tv_do_goods_return).performClick();
		Activity send = AppDriver.follow();
		// Once the address is back, the screen shows its text.
		assertTrue(AppDriver.visibleTexts(send).contains("057180000022"));
		send.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入快递公司", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.express_ed)).setText("顺丰速运");
		((EditText) send.findViewById(R.id.express_num_ed)).setText("SF9000000005");
		send.findViewById(R.id.btn_confirm).performClick();
		AppDriver.settle();
		assertTrue(send.isFinishing());
		// A courier name and a waybill number are both needed. After both are entered the order's
		// Status and ReturnWaybillNo are written.
		assertEquals(8, status("201505100900005"));
		assertEquals("SF9000000005", field("201505100900005", "ReturnWaybillNo"));

		// Row 5 is the refused application, and its reason screen shows the text kept for it.
		row(list, 5).findViewById(R.id.reject_reason_tv).performClick();
		Activity reason = AppDriver.follow();
		assertTrue(AppDriver.visibleTexts(reason).contains("商品已洗涤，影响二次销售，不符合退货条件"));
	}

	/**
	 * Opens the order list and follows the detail tap of the order at the given position.
	 */
	static UserOrderDetailActivity detail(int position) throws Exception {
		ListView list = list(AppDriver.start(UserOrderActivity.class));
		row(list, position).findViewById(R.id.tv_order_detail).performClick();
		return (UserOrderDetailActivity) AppDriver.follow();
	}

	static void search(String words, Activity search) {
		EditText ed = (EditText) search.findViewById(R.id.search_ed);
		ed.setText(words);
		// The search runs on the keyboard's search action, not on text changes. It is settled so
		// that the list holds the reply.
		ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppDriver.settle();
	}

	/** The user comes back to a screen from the one it opened. */
	static void back(Activity activity) {
		// Calls only onRestart through Instrumentation, and then settles so that any reload it
		// starts is done.
		new Instrumentation().callActivityOnRestart(activity);
		AppDriver.settle();
	}

	static ListView list(Activity orders) {
		return (ListView) orders.findViewById(R.id.xlistview_order);
	}

	/** The row of the order at a position (the XListView's header comes first). */
	static View row(ListView list, int position) {
		// getView is given no view to reuse, so every call builds a new row from the adapter's
		// data at that moment.
		return list.getAdapter().getView(position + 1, null, list);
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
		AppDriver.settle();
	}

	static boolean shown(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int status(String orderNum) {
		// Parses the Store's Status field as an int.
		return Integer.parseInt(field(orderNum, "Status"));
	}

	static String field(String orderNum, String name) {
		// Reads one field of the stored order with that order number, as a string.
		return Store.find("orders", "OrderNum", orderNum).get(name).getAsString();
	}

	static List<String> texts(View row) {
		List<String> texts = new java.util.ArrayList<String>();
		// A hidden view adds nothing, and neither does anything inside it, so contains() checks
		// only the text a user could see.
		if (row.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (row instanceof android.widget.TextView) {
			texts.add(((android.widget.TextView) row).getText().toString());
		}
		if (row instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
				// Goes depth-first in child order, so the texts come in layout order.
				texts.addAll(texts(((android.view.ViewGroup) row).getChildAt(i)));
			}
		}
		return texts;
	}
}
