package so.shanku.essential;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aym.util.json.JsonMap;
import so.shanku.essential.activity.ShopCartActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
		JsonMap<String, Object> user = new JsonMap<String, Object>();
		user.put("Id", "1");
		user.put("UserName", "13800000001");
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), user);
	}

	@Test
	public void explore2() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), so.shanku.essential.activity.ShoppingUserRecipientActivity.class);
		in.putExtra("msg1", "1");
		Activity list = AppDriver.start(so.shanku.essential.activity.ShoppingUserRecipientActivity.class, in);
		list.findViewById(R.id.add_address_layout).performClick();
		Intent ai = AppDriver.nextStarted();
		Activity add = AppDriver.open(ai);
		System.out.println("ADD: " + AppDriver.visibleTexts(add));
		android.widget.Spinner p = (android.widget.Spinner) add.findViewById(R.id.u_n_a_sp_city);
		p.setSelection(2); AppDriver.settle();
		android.widget.Spinner c = (android.widget.Spinner) add.findViewById(R.id.u_n_a_sp_city1);
		android.widget.Spinner d = (android.widget.Spinner) add.findViewById(R.id.u_n_a_sp_city3);
		android.widget.Spinner t = (android.widget.Spinner) add.findViewById(R.id.u_n_a_sp_city4);
		System.out.println("ADD2: " + AppDriver.visibleTexts(add) + " town vis " + t.getVisibility());
		d.setSelection(0); AppDriver.settle();
		System.out.println("ADD3: " + AppDriver.visibleTexts(add) + " town vis " + t.getVisibility() + " count " + (t.getAdapter()==null?-1:t.getAdapter().getCount()));
		// edit
		ListView al = (ListView) list.findViewById(R.id.s_u_r_lmlv_recipient_list);
		al.performItemClick(al.getChildAt(0), 0, 0);
		Intent ei = AppDriver.nextStarted();
		Activity edit = AppDriver.open(ei);
		AppDriver.settle();
		System.out.println("EDIT: " + AppDriver.visibleTexts(edit));
		t = (android.widget.Spinner) edit.findViewById(R.id.u_n_a_sp_city4);
		System.out.println(" town vis " + t.getVisibility() + " sel " + t.getSelectedItem());
		edit.findViewById(R.id.iv_address_default).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " " + Store.list("addresses"));
	}

	public void xexplore() throws Exception {
		ShopCartActivity cart = AppDriver.start(ShopCartActivity.class);
		System.out.println("CART: " + AppDriver.visibleTexts(cart));
		ListView list = (ListView) cart.findViewById(R.id.goods_list);
		System.out.println("rows " + list.getAdapter().getCount());
		cart.findViewById(R.id.ensure_order_tv).performClick();
		AppDriver.settle();
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		Intent next = AppDriver.nextStarted();
		System.out.println("next " + next);
		Activity order = AppDriver.open(next);
		System.out.println("ORDER: " + AppDriver.visibleTexts(order));
		// address
		order.findViewById(R.id.s_a_o_ll_shouhuorenxinxi).performClick();
		Intent ai = AppDriver.nextStarted();
		Activity addr = AppDriver.open(ai);
		System.out.println("ADDR: " + AppDriver.visibleTexts(addr));
		ListView al = (ListView) addr.findViewById(R.id.s_u_r_lmlv_recipient_list);
		System.out.println("addr rows " + al.getAdapter().getCount() + " child " + al.getChildCount());
		View row = al.getAdapter().getView(1, null, al);
		row.findViewById(R.id.i_s_u_r_i_ib_chooice).performClick();
		System.out.println("addr finishing " + addr.isFinishing());
		AppDriver.returnResult(order, ai, addr);
		System.out.println("ORDER2: " + AppDriver.visibleTexts(order));
		// pay way
		order.findViewById(R.id.s_a_o_ll_payandsend).performClick();
		Intent pi = AppDriver.nextStarted();
		Activity pay = AppDriver.open(pi);
		System.out.println("PAY: " + AppDriver.visibleTexts(pay));
		ListView pl = (ListView) pay.findViewById(R.id.shopping_addorder_gvns_payment);
		System.out.println("pay rows " + pl.getAdapter().getCount() + " child " + pl.getChildCount());
		pl.performItemClick(null, 2, 2);
		pay.findViewById(R.id.u_i_u_bt_config).performClick();
		AppDriver.returnResult(order, pi, pay);
		System.out.println("ORDER3: " + AppDriver.visibleTexts(order));
		// coupon
		order.findViewById(R.id.s_a_o_ll_youhuiquan).performClick();
		Intent ci = AppDriver.nextStarted();
		Activity cou = AppDriver.open(ci);
		System.out.println("COUPON: " + AppDriver.visibleTexts(cou) + " toast " + ShadowToast.getTextOfLatestToast());
		ListView cl = (ListView) cou.findViewById(R.id.xlistview_discount);
		System.out.println("coupon rows " + cl.getAdapter().getCount());
		cl.performItemClick(null, 0, 0);
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		System.out.println("coupon finishing " + cou.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		AppDriver.returnResult(order, ci, cou);
		System.out.println("ORDER4: " + AppDriver.visibleTexts(order));
		((android.widget.EditText) order.findViewById(R.id.s_a_o_et_fapiaotaitou)).setText("某公司");
		((android.widget.EditText) order.findViewById(R.id.s_a_o_et_note)).setText("请尽快发货");
		order.findViewById(R.id.s_a_o_ib_commitorder).performClick();
		Intent ni = null;
		for (int i = 0; i < 300 && ni == null; i++) { Thread.sleep(20); AppDriver.settle(); ni = AppDriver.nextStarted(); }
		System.out.println("submit next " + ni + " toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("orders " + Store.list("orders").get(Store.list("orders").size() - 1));
		System.out.println("cart " + Store.list("cart"));
		Activity commit = AppDriver.open(ni);
		AppDriver.settle();
		Intent ri = AppDriver.nextStarted();
		System.out.println("commit next " + ri);
		Activity res = AppDriver.open(ri);
		System.out.println("RESULT: " + AppDriver.visibleTexts(res));
	}
}
