/*
 * Shows the about-us text fetched from the user web service. onCreate sets up the title bar and
 * fires one request. The callback checks transport success and the response code, then renders the
 * first Info entry's ContentInfo as HTML. The loading toast is dismissed on every path through the
 * callback.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseUIActivity;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;

public class AboutUsActivity extends BaseUIActivity {

	@ViewInject(id = R.id.tv_content_info)
	private TextView tv_content_info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivty_about_us);
		initActivity(true, R.drawable.back, null, R.string.my_about_us, -1, null);
		getData_AboutUs();
	}

	public void getData_AboutUs() {
		// The loading toast stays up until the callback dismisses it, whatever the result.
		loadingToast.show();
		GetDataQueue dataQueue = new GetDataQueue();
		dataQueue.setActionName("/UserWebService.asmx/SelectAppAbout");
		dataQueue.setCallBack(callBack);
		dataQueue.setParams(null);
		dataQueue.setWhat(GetDataConfing.what_SelectAppAbout);
		getDataUtil.getData(dataQueue);
	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		public void onLoaded(GetServicesDataQueue queue) {
			if (queue.isOk()) {
				// Only responses that pass the code check get rendered; other results leave the
				// text view unchanged.
				if(ShowGetDataError.isOkAndCodeIsNot1(AboutUsActivity.this, queue.getInfo())) {
					if (queue.what == GetDataConfing.what_SelectAppAbout) {
						List<JsonMap<String, Object>> aboutInfo = JsonParseHelper.getJsonMap_List_JsonMap(queue.getInfo(), "Info");
						// getStringNoNull keeps a missing ContentInfo from reaching Html.fromHtml
						// as null.
						String contentInfo = aboutInfo.get(0).getStringNoNull("ContentInfo");
						tv_content_info.setText(Html.fromHtml(contentInfo));
					}
				}
			}else{
				ShowGetDataError.showNetError(AboutUsActivity.this);
			}
			loadingToast.dismiss();
		}
	};
}
