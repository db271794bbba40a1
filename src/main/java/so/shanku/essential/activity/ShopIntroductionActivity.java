/*
 * Shows a shop's introduction page. On creation it reads the shop id from the launching intent and
 * requests the vendor description. The reply fills in the logo, the description text, the website
 * label and a list of offline stores. The first reply record is kept in jsonMap, which the
 * website, Weibo and WeChat click handlers read later; until the reply arrives they see only empty
 * values. Website and Weibo values open through a VIEW intent. The WeChat value is loaded as an
 * image into a full-screen popup, and phone taps from the store list go to startTelPhone.
 */
package so.shanku.essential.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import so.shanku.essential.adapter.ShopIntroductAdapter;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.view.SquareImageView;

/**
 * @ClassName: ShopIntroductionActivity
 * @Description: 店铺简介
 */
public class ShopIntroductionActivity extends BaseUIActivity implements ShopIntroductAdapter.TelPhoneClick {

    /**
     * Taken from the "msg1" extra and sent unchanged as VendorId, even if the extra is absent.
     */
    private String shopId; // 店铺id
    @ViewInject(id = R.id.iv_shopintroduct)
    private ImageView iv_shopintroduct; // 店铺图片
    private SquareImageView squareImageView;
    @ViewInject(id = R.id.tv_shopintroduct)
    private TextView tv_shopintroduct; // 店铺介绍
    @ViewInject(id = R.id.listview_shopintroduction)
    private ListView listview_shopintroduction; // 门店
    private ShopIntroductAdapter shopIntroductAdapter;
    @ViewInject(click = "tv_internet_click", id = R.id.tv_internet)
    private TextView tv_internet; // tab1 店铺公司官网
    @ViewInject(click = "iv_weibo_click", id = R.id.iv_weibo)
    private ImageView iv_weibo; // tab1微博
    @ViewInject(click = "iv_weichat_click", id = R.id.iv_weichat)
    private ImageView iv_weichat; // tab1微信
    @ViewInject(id = R.id.linear_more_msg)
    private LinearLayout linear_more_msg;

    public PopupWindow popupWindow;

    private TextView close_tv; // 关闭按钮
    /**
     * Starts as an empty map rather than null, so the click handlers can call getStringNoNull
     * before any data has loaded; a successful reply replaces it with the first "Info" record.
     */
    private JsonMap<String, Object> jsonMap = new JsonMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_introduction);
        // Must be read before the request below, which sends it as VendorId.
        shopId = getIntent().getStringExtra("msg1");

        getData_ShopIntroduct(); // 获取店铺介绍 数据
    }

    public void gotoInternet(String internetUrl) {
        // 官网
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // NEW_TASK lets the browser open as its own task. Uri.parse does not check the string, so
        // an empty field gives an empty VIEW data Uri, which no activity may handle.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(internetUrl));
        // When no app handles the Uri, the exception is only printed, so the tap has no visible
        // effect.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 店铺公司官网
    public void tv_internet_click(View view) {
        // Before the introduction has loaded, jsonMap is empty and the link is empty too.
        gotoInternet(jsonMap.getStringNoNull("CompanyWebseit"));
    }

    // tab1微博
    public void iv_weibo_click(View view) {
        // 微博链接
        gotoInternet(jsonMap.getStringNoNull("WeiBo"));

    }

    // tab1微信
    public void iv_weichat_click(View view) {
        // 显示微信二维码
        String weichat = jsonMap.getStringNoNull("WeChat");
        // An empty value, including the one seen before loading finishes, shows no popup at all.
        if (!TextUtils.isEmpty(weichat)) {
            showPopView(weichat);
        }

    }

    /**
     * 获取店铺介绍 数据
     **/
    public void getData_ShopIntroduct() {
        // The toast is dismissed at the end of callBack on every path, whether the reply succeeds,
        // reports an error code or fails on the network.
        loadingToast.show();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Params_key", "StrTxt");
        params.put("VendorId", shopId);

        GetDataQueue queue = new GetDataQueue();
        queue.setCallBack(callBack);
        queue.setActionName("/ProudctWebService.asmx/GetVendorDescribeVO");
        // The what code is how callBack recognises this reply; any other code is ignored there.
        queue.setWhat(GetDataConfing.what_GetVendorDescribeVO); // 店铺简介:30
        queue.setParamsNoJson(params);
        getDataUtil.getData(queue);

    }

    private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

        @Override
        public void onLoaded(GetServicesDataQueue entity) {
            if (entity.isOk()) {
                // Only the what 30 reply is parsed here. An empty "Info" list leaves the page
                // unfilled.
                if (ShowGetDataError.isOkAndCodeIsNot1(ShopIntroductionActivity.this, entity.getInfo())) {
                    if (entity.what == GetDataConfing.what_GetVendorDescribeVO) {// 店铺简介:30
                        List<JsonMap<String, Object>> data = JsonParseHelper
                                .getJsonMap_List_JsonMap(entity.getInfo(), "Info");
                        // Guards get(0): an empty list leaves jsonMap as it was.
                        if (!data.isEmpty()) {
                            jsonMap = data.get(0);
                            setIntroductData(jsonMap);
                        }
                    }
                }

            } else {
                ShowGetDataError.showNetError(ShopIntroductionActivity.this);
            }
            loadingToast.dismiss();
        }
    };


    public void setIntroductData(JsonMap data) {
        String brandLogo = data.getStringNoNull("brandLogo");
        // The application-wide bitmap map is keyed by the image URL. A cached bitmap is set
        // directly; otherwise ImageLoader fetches the URL with the app's default display options.
        if (MyApplication.getInstance().getBitmapHashMap().containsKey(brandLogo)) {
            iv_shopintroduct.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(brandLogo));
        } else {
            ImageLoader.getInstance().displayImage(brandLogo, iv_shopintroduct,
                    MyApplication.getInstance().getDefaultOption(), new ImageLoaderBitmapCallBack());
        }
        tv_shopintroduct.setText(data.getStringNoNull("VendorInfo"));
        tv_internet.setText(data.getStringNoNull("CompanyWebseit")); // 公司官网

        // A new adapter is built on each call. Registering this activity as the TelPhoneClick
        // listener is what routes phone taps to telPhoneClick.
        shopIntroductAdapter = new ShopIntroductAdapter(this, data.getList_JsonMap("OfflineStoreList"));
        listview_shopintroduction.setAdapter(shopIntroductAdapter);
        shopIntroductAdapter.setTelPhoneClick(this);
    }

    private void showPopView(String weichatStr) {

        // The popup is built only on the first call, so the QR image is set from the first
        // weichatStr. Later calls reuse that view and only show it again if it is hidden.
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.weichat_code_layout, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setContentView(view);

            squareImageView = (SquareImageView) view.findViewById(R.id.weChat_code_iv);
            if (MyApplication.getInstance().getBitmapHashMap().containsKey(weichatStr)) {
                squareImageView.setImageBitmap(MyApplication.getInstance().getBitmapHashMap().get(weichatStr));
            } else {
                ImageLoader.getInstance().displayImage(weichatStr, squareImageView, MyApplication.getInstance().getDefaultOption(), new ImageLoaderBitmapCallBack());
            }

            popupWindow.setAnimationStyle(R.style.popupAnimation);
            squareImageView = (SquareImageView) view.findViewById(R.id.weChat_code_iv);

            close_tv = (TextView) view.findViewById(R.id.close_tv);
            close_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing keeps the popup object, so the next WeChat tap reuses it.
                    popupWindow.dismiss();

                }
            });
            // iv_weibo serves only as the anchor that supplies a window token. NO_GRAVITY at (0,
            // 0) with MATCH_PARENT size makes the popup cover the whole window.
            popupWindow.showAtLocation(iv_weibo, Gravity.NO_GRAVITY, 0, 0);
        } else if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(iv_weibo, Gravity.NO_GRAVITY, 0, 0);
        }

    }

    @Override
    public void telPhoneClick(String phone) {
        startTelPhone(phone);
    }
}
