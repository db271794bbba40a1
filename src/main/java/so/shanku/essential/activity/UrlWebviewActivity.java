/*
 * Shows one of three web pages in a WebView, chosen by the int extra msg1: 1 loads the help
 * centre, 2 asks the server for the logistics-tracking URL of the order number given in msg2 and
 * loads it when the reply arrives, and any other value loads the registration agreement.
 * setWebViewFeature must run before any load so the page opens with JavaScript, DOM storage and
 * zoom enabled. It also keeps link navigation inside the view and drives the progress bar.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil.IGetServicesDataCallBack;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;

/**
 * 网页显示界面（注册协议、帮助中心、物流详情）
 *
 */
public class UrlWebviewActivity extends BaseUIActivity {
	//注册协议
	private String registerAgreeMentUrl = "http://m.mall.example/LoginManager/AppRegistAgreement";
	//帮助中心
	private String help_url = "http://m.mall.example/ShopMall/Help_Center_App";
	
	/**
	 * One WebView shows all three kinds of page, whatever its id suggests.
	 */
	@ViewInject(id = R.id.register_agreement_wv)
	private WebView register_agreement_wv;
	@ViewInject(id = R.id.myProgressBar)
	private ProgressBar myProgressBar;
	
	/** 0:注册协议，1： 帮助中心  2：物流详情  */
	private int flag = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_agreement);
		
		try {
			// A missing extra gives 0, which selects the registration agreement.
			flag = getIntent().getIntExtra("msg1", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setWebViewFeature();
		if(flag == 1){
			setCenter_title(R.string.my_help_center);
			register_agreement_wv.loadUrl(help_url);
		}else if(flag == 2){
			setCenter_title(R.string.logistics_detail_title);
			getLogisticsDetailUrl(getIntent().getStringExtra("msg2"));
		}else{
			setCenter_title(R.string.register_agreement);
			register_agreement_wv.loadUrl(registerAgreeMentUrl);
		}
	}
	
	private IGetServicesDataCallBack callBack = new IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext, entity.getInfo())) {
				// Only the first Info entry is used. An empty list leaves the WebView blank with
				// no message shown.
				if (entity.what == GetDataConfing.What_QueryLogisticsByOrderNum) {
						List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						if (!info.isEmpty()) {
							String urlStr = info.get(0).getStringNoNull("Url");
							// Removes every "amp;" from the URL, which turns HTML-escaped "&amp;"
							// into "&", e.g. "a=1&amp;b=2" becomes "a=1&b=2".
							urlStr = urlStr.replaceAll("amp;", "");
							register_agreement_wv.loadUrl(urlStr);
						}
					}
				}
			} else {
				ShowGetDataError.showNetError(mContext);
			}
			// The loading toast shown in getLogisticsDetailUrl is dismissed on both success and
			// failure.
			loadingToast.dismiss();
		}
	};

	private void getLogisticsDetailUrl(String ordereNum) {
		loadingToast.show();
		Map<String, Object>  params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("orderNum", ordereNum);
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBack);
		queue.setActionName("/UserWebService.asmx/QueryLogisticsByOrderNum");
		queue.setWhat(GetDataConfing.What_QueryLogisticsByOrderNum);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}

	/**
	 * Must run before loadUrl so the first page already loads with these settings.
	 */
	private void setWebViewFeature() {
		final WebSettings webSettings = register_agreement_wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setEnableSmoothTransition(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(true);
		
		register_agreement_wv.setHapticFeedbackEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		register_agreement_wv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each clicked link in this same WebView instead of handing it to an outside
				// browser.
				view.loadUrl(url);
				return false;
			}
		});
		register_agreement_wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100%. Any lower value shows it again and sets its progress, so
				// it reappears when a new page starts loading.
				if (newProgress == 100) {
					myProgressBar.setVisibility(View.GONE);
				} else {
					if (View.VISIBLE != myProgressBar.getVisibility()) {
						myProgressBar.setVisibility(View.VISIBLE);
					}
					myProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
