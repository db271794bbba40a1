/*
 * Shows the outcome of an order payment from a JSON string passed as intent extra "msg1". Its
 * resultCode picks the success or failure texts, while OrderNum and ActualPayPrice fill the number
 * and total views. When extra "msg2" is true it also calls UPPayAssistEx.installUPPayPlugin. The
 * detail link opens UserOrderActivity for the same order number.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.unionpay.UPPayAssistEx;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.utils.StringUtil;

public class OrderResultActivity extends BaseUIActivity {

	@ViewInject(click = "order_confirm_tv_detail_click", id = R.id.order_confirm_tv_detail)
	private TextView tv_detail;
	@ViewInject(id = R.id.order_confirm_tv_stutas)
	private TextView tv_stutas;
	@ViewInject(id = R.id.order_confirm_tv_ordernumber)
	private TextView tv_ordernumber;
	@ViewInject(id = R.id.order_confirm_tv_note)
	private TextView tv_note;
	@ViewInject(id = R.id.order_confirm_tv_total)
	private TextView tv_total;
	private JsonMap<String, Object> data;
	private String orderNum, result;
	private int resultCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_result);
		result = getIntent().getStringExtra("msg1");
		data = JsonParseHelper.getJsonMap(result);
		// A reply without resultCode reads as 0 and so shows the paid texts.
		resultCode = data.getInt("resultCode", 0);
		showPayResult(resultCode);
		orderNum = data.getStringNoNull("OrderNum");
		data.getStringNoNull("productName");
		String totalPrice = data.getStringNoNull("ActualPayPrice");
		// The formatted price is appended to the localized label, so the label string carries no
		// placeholder.
		tv_total.setText(getString(R.string.order_confirm_total_price)
				+ StringUtil.getFormatMoneyWithSignMust(totalPrice));
		tv_ordernumber.setText(getString(R.string.order_confirm_order_number)
				+ orderNum);
		boolean isInstallUnionPayPlugin = getIntent().getBooleanExtra("msg2",
				false);
		// The extra defaults to false, so the plugin install runs only when the caller passes
		// true.
		if (isInstallUnionPayPlugin) {
			UPPayAssistEx.installUPPayPlugin(this);
		}
	}

	private void showPayResult(int resultCode) {
		// 0 means the order was paid, anything else means it was not
		if (resultCode == 0) {
			setCenter_title(R.string.order_confirm_title_success);
			tv_stutas.setText(R.string.order_confirm_success);
			tv_note.setText(R.string.order_confirm_sending);
		} else {
			setCenter_title(R.string.order_confirm_title_no_success);
			tv_stutas.setText(R.string.order_confirm_no_success);
			tv_note.setText(R.string.order_confirm_nopay);
		}
	}

	public void order_confirm_tv_detail_click(View view) {
		Intent intent = new Intent(this, UserOrderActivity.class);
		// orderNum is read in onCreate, so the order screen receives the number from this same
		// JSON.
		intent.putExtra("msg1", orderNum);
		jumpTo(intent, true);
	}

}
