/*
 * Reuses the order list of UserOrderActivity but hides its title bar, shows the search bar, and
 * loads orders when the keyboard's search action fires. setSearch fills the request queue with the
 * keyword-search action, its what code and the current text of search_ed. Cancel closes the screen
 * and goes back to the order list.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;

/**
 * 订单搜索：我的订单的列表和订单操作，按输入的关键字（订单号、商品、店铺）查询
 */
public class UserOrderSearchActivity extends UserOrderActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on super.onCreate having set the content view; otherwise titleLayout and the
		// search bar are null here.
		titleLayout.setVisibility(View.GONE);
		findViewById(R.id.linearlayout_search).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.search_ed)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the search action loads; returning false for other actions leaves them to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getData_UserOrder(true);
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * 模糊查询订单（what 36）
	 */
	@Override
	void setSearch(GetDataQueue queue, Map<String, Object> params) {
		params.put("Params_key", GetDataConfing.Key_Str);
		// The keyword is read when the request is built, after trimming, so an empty box sends an
		// empty Key.
		params.put("Key", ((EditText) findViewById(R.id.search_ed)).getText().toString().trim());
		queue.setActionName(GetDataConfing.GetAction_SelectOrdersBySearch);
		queue.setWhat(GetDataConfing.what_SelectOrdersBySearch);
		queue.setParamsNoJson(params);
	}

	/**
	 * 取消搜索，回到我的订单
	 */
	@Override
	public void search_cancel_click(View view) {
		finish();
	}
}
