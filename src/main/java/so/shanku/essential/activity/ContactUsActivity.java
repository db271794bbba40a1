/*
 * Shows the shop's contact phone and email, fetched from the web service when the screen opens,
 * and lets the user dial the number or write an email. onCreate calls getData_ContactUs, which
 * shows the loading toast and queues a request. The callback fills the phone and email fields and
 * both text views, then dismisses the toast. The two click handlers read those fields, so before
 * the reply arrives they still hold null.
 */
package so.shanku.essential.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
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

/**
 * 联系我们
 */

public class ContactUsActivity extends BaseUIActivity {

    //调用电话
    @ViewInject(click = "call_phone_click", id = R.id.linear_call_phone)
    private LinearLayout linear_call_phone;
    //调用邮箱
    @ViewInject(click = "send_email", id = R.id.linear_send_email)
    private LinearLayout linear_send_email;

    /**
     * Both fields are filled only by the callback, from the first entry of the reply's "Info"
     * list, and are read by the click handlers.
     */
    private String phone;
    private String email;

    //电话
    @ViewInject(id = R.id.tv_phone_number)
    private TextView tv_phone_number;

    //邮箱
    @ViewInject(id = R.id.tv_email)
    private TextView tv_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initActivity(true, R.drawable.back, null, R.string.my_contact_us, -1, null);
        // The request is asynchronous; its result comes back through callBack.
        getData_ContactUs();

    }

    /**
     * Runs for each finished request. A transport failure shows a network error, and a reply that
     * fails the ShowGetDataError check is not parsed. Only the What_GetContact_Us reply is read.
     */
    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                if (ShowGetDataError.isOkAndCodeIsNot1(ContactUsActivity.this, entity.getInfo())) {
                    List<JsonMap<String, Object>> msgList = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                    if (entity.what == GetDataConfing.What_GetContact_Us) {  //获取 电话和邮箱
                        phone = msgList.get(0).getStringNoNull("contactphone");
                        email = msgList.get(0).getStringNoNull("contactemail");

                        tv_phone_number.setText(phone);
                        tv_email.setText(email);
                    }


                }
            } else {
                ShowGetDataError.showNetError(ContactUsActivity.this);
            }
            // Dismissed on success and failure alike, matching the show in getData_ContactUs.
            loadingToast.dismiss();
        }
    };

    public void call_phone_click(View view) {
        startTelPhone(phone);
    }

    private void getData_ContactUs() {
        loadingToast.show();
        GetDataQueue queue = new GetDataQueue();
        queue.setActionName("/UserWebService.asmx/GetContact_Us");
        queue.setCallBack(callBack);
        queue.setParams(null);
        // The what code lets the shared callback tell this reply apart from others.
        queue.setWhat(GetDataConfing.What_GetContact_Us);
        getDataUtil.getData(queue);

    }

    public void send_email(View view) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle email, addressed to the
        // loaded email, with fixed subject and body text.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "标题");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "内容");
        startActivity(emailIntent);
    }
}
