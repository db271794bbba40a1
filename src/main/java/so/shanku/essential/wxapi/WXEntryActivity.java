/*
 * Adds nothing of its own, so all WeChat callback handling is inherited from the Umeng
 * WXCallbackActivity.
 */
package so.shanku.essential.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
