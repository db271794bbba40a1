/*
 * Receives the pay result when control returns from the payment app. onCreate hands the launching
 * intent to the WeChat API, which then calls onResp. onResp broadcasts errCode under the extra
 * "result" and closes the screen; requests reaching onReq are ignored.
 */
package so.shanku.essential.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信支付后回到这里，把结果以 "payresult" 广播交给收银台（CommitOrderActivity），0 为支付成功
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("payresult");
		intent.putExtra("result", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
