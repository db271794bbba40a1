package so.shanku.essential;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import aym.util.json.JsonParseHelper;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.HistoryPushActivity;
import so.shanku.essential.utils.Utils;
import standin.Store;
import telromex.util.used.view.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.startServer();
		Store.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Utils.saveUserInfos(RuntimeEnvironment.getApplication(), JsonParseHelper.getJsonMap(
				"{\"Id\":1,\"UserName\":\"13800000001\",\"Phone\":\"13800000001\",\"NickName\":\"小明\"}"));
	}

	static View row(XListView list, int pos) {
		list.setSelection(pos + list.getHeaderViewsCount());
		AppDriver.advance(100);
		return list.getChildViewAtPosition(pos);
	}

	static void p(Object o) { System.out.println("EXP " + o); }

	void click(View v) { v.performClick(); AppDriver.settle(); }

	static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) return root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int k = 0; k < g.getChildCount(); k++) { View v = shown(g.getChildAt(k), id); if (v != null) return v; }
		}
		return null;
	}

	@Test
	public void explore2() throws Exception {
		Store.db.getAsJsonObject("config").addProperty("VersionNo", "1.1");
		com.google.gson.JsonArray products = Store.db.getAsJsonArray("products");
		for (int k = 0; k < 5; k++) {
			com.google.gson.JsonObject c = products.get(k).getAsJsonObject().deepCopy();
			c.addProperty("Id", 20 + k);
			c.addProperty("Name", "复制" + k);
			c.addProperty("CreateTime", "2015-07-0" + (k + 1));
			products.add(c);
		}
		com.google.gson.JsonObject bag = products.get(1).getAsJsonObject().deepCopy();
		bag.addProperty("Id", 30); bag.addProperty("Name", "帆布袋"); bag.addProperty("CreateTime", "2015-08-01");
		bag.getAsJsonArray("Specs").get(0).getAsJsonObject().remove("ColorId");
		products.add(bag);
		MainActivity main = AppDriver.start(MainActivity.class);
		Dialog up = ShadowDialog.getLatestDialog();
		p("update dialog " + up + " showing " + up.isShowing() + " " + AppDriver.visibleTexts(main));
		XListView list = main.findViewById(R.id.ptr_list);
		p("count " + list.getAdapter().getCount());
		View footer = list.findViewById(R.id.xlistview_footer_content);
		p("footer vis " + footer.getVisibility());
		click(footer);
		p("count2 " + list.getAdapter().getCount() + " footer vis " + footer.getVisibility() + " toast " + ShadowToast.getTextOfLatestToast());
		// refresh by pulling
		long t = android.os.SystemClock.uptimeMillis();
		list.setSelection(0); AppDriver.advance(100);
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int k = 1; k <= 10; k++) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + k * 10, android.view.MotionEvent.ACTION_MOVE, 100, 100 + k * 40, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 500, 0));
		AppDriver.settle();
		p("count after refresh " + list.getAdapter().getCount());
		p("row0 " + ((TextView) row(list, 0).findViewById(R.id.goods_discribe_tv)).getText());
		click(row(list, 0).findViewById(R.id.add_cart_tv));
		p("direct add toast " + ShadowToast.getTextOfLatestToast() + " next " + AppDriver.nextStarted() + " cart " + Store.db.getAsJsonArray("cart") + " badge " + AppDriver.visibleTexts(main).subList(0, 3));
		// two-picture row swipe
		for (int i = 0; i < 12; i++) {
			View r = row(list, i);
			if (r == null || r.findViewById(R.id.home_goods_pic_vp) == null) continue;
			android.support.v4.view.ViewPager vp = r.findViewById(R.id.home_goods_pic_vp);
			if (vp.getAdapter().getCount() == 2) {
				try { vp.setCurrentItem(1); AppDriver.settle(); p("swiped ok"); } catch (Throwable e) { p("SWIPE FAIL " + e); }
				click(vp.getChildAt(0));
				Intent big = AppDriver.nextStarted();
				Activity bigA = AppDriver.open(big);
				android.support.v4.view.ViewPager g = bigA.findViewById(R.id.gallery_show_big_image);
				p("big2 " + big.getBundleExtra("bundle_extra") + " cur " + g.getCurrentItem() + " dots " + ((android.view.ViewGroup) bigA.findViewById(R.id.view_ind_layout)).getChildCount());
				g.setCurrentItem(g.getCurrentItem() + 1); AppDriver.settle();
				click(bigA.findViewById(R.id.back));
				p("big finishing " + bigA.isFinishing());
				break;
			}
		}
		// recommended goods
		int last = list.getAdapter().getCount() - 3;
		View br = row(list, last);
		p("brand row " + br);
		telromex.util.used.view.view.HorizontalListView h = br.findViewById(R.id.hlv_manbrandList);
		p("hlv children " + h.getChildCount());
		h.performItemClick(h.getChildAt(0), 0, 0); AppDriver.settle();
		p("recommended " + AppDriver.nextStarted());
		click(br.findViewById(R.id.iv_head));
		Intent shop = AppDriver.nextStarted();
		p("shop " + shop + " " + shop.getBundleExtra("bundle_extra"));
		// brand search
		android.view.ViewGroup frames = main.findViewById(R.id.fragment_layout);
		click(main.findViewById(R.id.brand_page_tv));
		p("frames " + frames.getChildCount());
		click(shown(main.getWindow().getDecorView(), R.id.title_menu_iv));
		p("search " + AppDriver.visibleTexts(main) + " frames " + frames.getChildCount());
		click(shown(main.getWindow().getDecorView(), 2131034541));
		p("cancel " + AppDriver.visibleTexts(main) + " frames " + frames.getChildCount());
		click(shown(main.getWindow().getDecorView(), R.id.title_menu_iv));
		p("search2 frames " + frames.getChildCount());
		// update
		click(up.findViewById(R.id.white_two_button));
		AppDriver.settle();
		p("update toast " + ShadowToast.getTextOfLatestToast() + " next " + AppDriver.nextStarted());
	}

	public void explore() throws Exception {
		MainActivity main = AppDriver.start(MainActivity.class);
		p("dialog " + ShadowDialog.getLatestDialog());
		XListView list = main.findViewById(R.id.ptr_list);
		p("count " + list.getAdapter().getCount() + " hdr " + list.getHeaderViewsCount() + " ftr " + list.getFooterViewsCount());
		p(AppDriver.visibleTexts(main));
		View r0 = row(list, 0);
		p("row0 " + r0);
		click(r0.findViewById(R.id.collect_tv));
		p("collect after " + ((TextView) row(list, 0).findViewById(R.id.collect_tv)).getText() + " toast " + ShadowToast.getTextOfLatestToast() + " store " + Store.db.getAsJsonArray("products").get(4));
		click(row(list, 0).findViewById(R.id.collect_tv));
		p("collect after2 " + ((TextView) row(list, 0).findViewById(R.id.collect_tv)).getText());
		int last = list.getAdapter().getCount() - 3;
		View br = row(list, last);
		p("brand row " + br + " " + AppDriver.visibleTexts(main));
		click(br.findViewById(R.id.tv_if_attention));
		p("follow after " + ((TextView) row(list, last).findViewById(R.id.tv_if_attention)).getText() + " store " + Store.db.getAsJsonArray("users").get(0));
		click(row(list, last).findViewById(R.id.tv_if_attention));
		p("follow after2 " + ((TextView) row(list, last).findViewById(R.id.tv_if_attention)).getText());
		click(row(list, 0).findViewById(R.id.share_iv));
		Intent share = AppDriver.nextStarted();
		p("share " + share + " " + share.getExtras());
		Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
		p("share inner " + inner + " " + inner.getExtras());
		click(row(list, 0).findViewById(R.id.add_cart_tv));
		Intent sel = AppDriver.nextStarted();
		p("addcart " + sel + " " + sel.getBundleExtra("bundle_extra"));
		Activity selA = AppDriver.open(sel);
		p("select screen " + AppDriver.visibleTexts(selA));
		click(row(list, 0).findViewById(R.id.brandLogo_iv));
		p("logo " + AppDriver.nextStarted());
		click(row(list, 0).findViewById(R.id.scan_detail_tv));
		p("detail " + AppDriver.nextStarted());
		// pictures
		for (int i = 0; i < last; i++) {
			View r = row(list, i);
			android.support.v4.view.ViewPager vp = r.findViewById(R.id.home_goods_pic_vp);
			p("row " + i + " pics " + vp.getAdapter().getCount() + " " + ((TextView) r.findViewById(R.id.goods_discribe_tv)).getText());
		}
		View r0p = row(list, 0);
		android.support.v4.view.ViewPager vp = r0p.findViewById(R.id.home_goods_pic_vp);
		p("vp children " + vp.getChildCount());
		click(vp.getChildAt(0));
		Intent big = AppDriver.nextStarted();
		p("big " + big);
		try {
			Activity bigA = AppDriver.open(big);
			p("big screen " + AppDriver.visibleTexts(bigA));
		} catch (Throwable t) { p("BIG FAIL " + t); }
		// push
		click(main.findViewById(R.id.push_msg_iv));
		Intent push = AppDriver.nextStarted();
		p("push " + push);
		HistoryPushActivity hp = (HistoryPushActivity) AppDriver.open(push);
		p("history " + AppDriver.visibleTexts(hp));
		XListView hl = hp.findViewById(R.id.history_push);
		View hr = hl.getChildViewAtPosition(0);
		hl.performItemClick(hr, 1, 1);
		Intent det = AppDriver.nextStarted();
		p("detail intent " + det + " " + det.getExtras());
		Activity d = AppDriver.open(det);
		p("detail " + AppDriver.visibleTexts(d) + " store " + Store.db.getAsJsonArray("pushMessages"));
		click(d.findViewById(R.id.seeCommentsDetail_tv));
		Intent cm = AppDriver.nextStarted();
		p("comments " + cm + " " + cm.getExtras());
		AppDriver.returnResult(hp, det, d);
		p("history after " + AppDriver.visibleTexts(hp) + " sel " + hl.getChildViewAtPosition(0).findViewById(R.id.push_title).isSelected());
		click(main.findViewById(R.id.shoppingCart_iv));
		p("cart " + AppDriver.nextStarted());
		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		p("exit " + exit + " " + AppDriver.visibleTexts(main));
		click(exit.findViewById(R.id.white_two_button));
		p("finishing " + main.isFinishing());
	}
}
