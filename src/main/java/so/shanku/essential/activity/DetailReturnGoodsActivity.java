/*
 * Shows one product with two tabs rendered in a WebView, chosen by a flag sent to a mobile page:
 * product details (1) and return information (2). onCreate reads the product id and shop name from
 * the intent extras "msg1" and "msg2", requests the product info and configures the WebView. The
 * callback takes the first entry of "Info", fills the image, name and description, then calls
 * setSelection(1) to load the details page. The two tab clicks call setSelection with 1 or 2, and
 * both the top image and the cancel view close the screen.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.view.WebViewNoScroll;

public class DetailReturnGoodsActivity extends BaseUIActivity {

	/**
	 * Sent as ProudcId in the product request and as the productId query value in every tab URL.
	 */
	private String productId;
	@ViewInject(click = "iv_detail_top_click", id = R.id.iv_detail_top)
	private ImageView iv_detail_top;
	@ViewInject(id = R.id.tv_goods_name)
	private TextView tv_goods_name;
	@ViewInject(id = R.id.tv_goods_msg)
	private TextView tv_goods_msg;
	@ViewInject(click = "tv_detail_goods_click", id = R.id.tv_detail_goods)
	private TextView tv_detail_goods;
	@ViewInject(click = "tv_return_goods_click", id = R.id.tv_return_goods)
	private TextView tv_return_goods;
	@ViewInject(id = R.id.tv_detail_msg)
	private WebViewNoScroll tv_detail_msg;
	@ViewInject(id = R.id.tv_return_detail)
	private TextView tv_return_detail;
	@ViewInject(click = "tv_cancle_click", id = R.id.tv_cancle)
	private TextView tv_cancle;

	/**
	 * Holds the first product entry of the reply, as passed to setData_return.
	 */
	private JsonMap<String, Object> jsonMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_return);
		Intent intent = getIntent();
		productId = intent.getStringExtra("msg1");
		String shopName = intent.getStringExtra("msg2");
		setCenter_title(shopName);
		// The details tab is highlighted before any data arrives; setSelection(1) sets the same
		// state again once the reply is in.
		tv_detail_goods.setSelected(true);
		tv_return_goods.setSelected(false);
		// The page itself is loaded only through setSelection, from the callback or a tab click,
		// so applying the WebView settings after this call still affects it.
		getData_detailReturn();

		WebSettings settings = tv_detail_msg.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(false);
		// Single-column layout together with overview mode fits the page to the view width instead
		// of a wide viewport.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		// Pinch zoom is allowed through the built-in controls, while the on-screen zoom buttons
		// stay hidden.
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true); // 支持放大
		settings.setLoadWithOverviewMode(true);
	}

	public void iv_detail_top_click(View view) {
		finish();
	}

	public void tv_cancle_click(View view) {
		finish();
	}

	public void tv_detail_goods_click(View view) {
		setSelection(1);
	}

	public void tv_return_goods_click(View view) {
		setSelection(2);
	}

	/**
	 * Sends the product id as plain form parameters (setParamsNoJson) with Params_key StrTxt. The
	 * reply is handled by callBack under what_GetProdctInfo.
	 */
	public void getData_detailReturn() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("ProudcId", productId);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProudctInfo");
		queue.setParamsNoJson(params);
		queue.setCallBack(callBack);
		queue.setWhat(GetDataConfing.what_GetProdctInfo);
		getDataUtil.getData(queue);
	}

	/**
	 * A transport failure shows a network error, and only what_GetProdctInfo replies that pass the
	 * ShowGetDataError check are parsed. The first "Info" entry drives the whole page, and the
	 * loading toast is dismissed on every outcome.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(
						DetailReturnGoodsActivity.this, entity.getInfo())) {

					if (entity.what == GetDataConfing.what_GetProdctInfo) {
						List<JsonMap<String, Object>> list = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(),
										"Info");
						jsonMap = list.get(0);
						setData_return(jsonMap);
					}

				}
			} else {
				ShowGetDataError
						.showNetError(DetailReturnGoodsActivity.this);
			}
			loadingToast.dismiss();
		}
	};

	@SuppressWarnings("unchecked")
	public void setData_return(JsonMap data) {
		// The picture URL doubles as the key into the app-wide bitmap map. A cached bitmap is set
		// directly; otherwise ImageLoader loads the URL with the default options and
		// ImageLoaderBitmapCallBack.
		String productPic = data.getStringNoNull("ProductPic");
		if (MyApplication.getInstance().getBitmapHashMap()
				.containsKey(productPic)) {
			iv_detail_top.setImageBitmap(MyApplication.getInstance().getBitmapHashMap()
					.get(productPic));
		} else {
			ImageLoader.getInstance().displayImage(
					productPic,
					iv_detail_top,
					MyApplication.getInstance().getDefaultOption(),
					new ImageLoaderBitmapCallBack());
		}
		tv_goods_name.setText(data.getStringNoNull("SalesName"));
		String dis_str = data.getStringNoNull("describe");
		// An empty description hides the text view instead of leaving a blank gap.
		if (TextUtils.isEmpty(dis_str)) {
			tv_goods_msg.setVisibility(View.GONE);
		} else {
			tv_goods_msg.setText(dis_str);
		}
		// Opens the details tab once the product data is on screen.
		setSelection(1);
	}

	/**
	 * Any value other than 1 highlights the return tab. The value goes into the URL's flag
	 * parameter unchanged, so setSelection(2) loads the page with flag=2.
	 */
	public void setSelection(int i) {
		String url = "http://m.shop.example/Product/AppReturnProductDetail?productId="
				+ productId + "&flag=" + i;
		if (i == 1) {
			tv_detail_goods.setSelected(true);
			tv_return_goods.setSelected(false);
		} else {
			tv_detail_goods.setSelected(false);
			tv_return_goods.setSelected(true);
		}
		tv_detail_msg.loadUrl(url);
		tv_detail_msg.setVisibility(View.VISIBLE);
		// Both tabs render in the WebView, so tv_return_detail is hidden whichever tab is chosen.
		tv_return_detail.setVisibility(View.GONE);
	}

}
