/*
 * Runs the launch screen: it plays a two-stage logo animation, loads payment configuration from
 * the server into Confing and Keys, and, for a logged-in user, fetches the followed brands into
 * MyApplication. stepsBeforeNext is a shared countdown. Each finished step calls
 * jumpToNextOrSetCanJump, which decrements it, and the screen leaves only when it reaches zero, so
 * the steps may finish in any order. A failed configuration load finishes the activity without
 * navigating. The version-check path also counts steps through the same method, whichever button
 * or error ends it.
 */
package so.shanku.essential.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil.IGetServicesDataCallBack;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;

import com.alipay.android.msp.demo.Keys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataConfing;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Confing;
import so.shanku.essential.utils.Utils;

/**
 * 应用启动界面，可在此检查版本更新等功能
 *
 */
public class SplashActivity extends BaseActivity {
	
	/** 是否可以跳转到下一个界面（有启动时动画，还有其它事件需要处理，都完成了才能跳转）*/
	private int stepsBeforeNext = 3;
	
	/**
	 * Used to check whether external storage exists before creating the download directory or
	 * checking the version.
	 */
	private SdcardHelper sdHelper;
	private VersionUpdateUtil util;

	@ViewInject(id = R.id.essential_logo_iv)
	private ImageView essential_logo_iv;
	@ViewInject(id = R.id.splash_line_iv)
	private ImageView splash_line_iv;
	@ViewInject(id = R.id.logo_msg_iv)
	private ImageView logo_msg_iv;


	/**
	 * Second-stage animations, kept as fields so the first stage's start callback can cancel them
	 * and startNextAnimation can run them later.
	 */
	Animation animAlphaIn,animin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity_layout);

//TODO      添加品牌的集合，删除或添加时需要调用此方法
		if(Utils.isHasLogin(mContext)){
			// Three steps when logged in: the brand list, the payment configuration and the end of
			// the second animation.
			stepsBeforeNext = 3;
			getData_UserBrand(false);
		}else{
			// No brand request is made here, so only the configuration load and the animation end
			// count down from 2.
			stepsBeforeNext = 2;
		}

		
		WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;//获取当前手机的像素密度,注:和density同名的还有scaledDensity，scaledDensity和density的比率一般是1,但字体变大时scaledDensity会被拉大。
        // Screen size and density are cached on the application object for other screens to read.
        myApplication.setScreenWidth(width);
        myApplication.setScreenHeight(height);
        myApplication.setScreenDensity(density);
        util = VersionUpdateUtil.init(this);
        // Default page size, used until the configuration response overrides it with its own
        // PageSize value, which also defaults to 10.
        Confing.PageSize = 10;
		sdHelper = new SdcardHelper();
        
        //加载支付等配置参数
        next();
        
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the logo animation restarts whenever the
		// activity comes back to the front.
		startAnimation();
	}
	
	//开始动画
	private void startAnimation(){
		// Stage one zooms the logo out. Its end listener starts stage two, and animin's end is
		// what counts as the animation step.
		final Animation animout =  AnimationUtils.loadAnimation(this,R.anim.zoom_exit);
		animAlphaIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		animin =  AnimationUtils.loadAnimation(this, R.anim.zoom_enter);
		essential_logo_iv.startAnimation(animout);
		animout.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				startNextAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				// Cancels any stage-two animations still running and hides the line and message
				// images, so only the logo shows during stage one.
				animAlphaIn.cancel();
				animin.cancel();
				splash_line_iv.setVisibility(View.GONE);
				logo_msg_iv.setVisibility(View.GONE);
			}
			
		});
		animin.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The countdown moves only when the line animation ends, not when the alpha fade
				// on the message image ends.
				jumpToNextOrSetCanJump();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
		});
	}
	
	//开始第二个动画
	private void startNextAnimation(){
		// Swaps the logo for the message image and line, then plays the zoom-in on the line and
		// the fade-in on the message together.
		essential_logo_iv.setVisibility(View.GONE);
		logo_msg_iv.setVisibility(View.VISIBLE);
		splash_line_iv.startAnimation(animin);
		logo_msg_iv.startAnimation(animAlphaIn);
		splash_line_iv.setVisibility(View.VISIBLE);
	}



	private IGetServicesDataCallBack callBackAttentionBrandCallback = new IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// The brand list is stored only when the request succeeds, the response passes the
			// error check and the what code matches. Otherwise nothing is stored.
			if (entity.isOk()) {
				if (ShowGetDataError.isOkAndCodeIsNot1(mContext, entity.getInfo())) {
					//获得关注品牌的
					if (entity.what == GetDataConfing.what_GetFocusVendorVO) {
//TODO                          获得品牌数据
						ArrayList<JsonMap<String, Object>> data = (ArrayList<JsonMap<String, Object>>) JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						MyApplication.getInstance().setAttentionBrands(data);
					}
				}
			}
			// Runs whether or not the load worked, so a failed brand request still counts as a
			// finished step and never blocks the jump.
			loadingToast.dismiss();
			jumpToNextOrSetCanJump();
		}
	};

	//异步获取用户关注的品牌列表
	private void getData_UserBrand(boolean chearAllData) {
		Map<String, Object>  params = new HashMap<String, Object>();
		params.put("Params_key", "StrTxt");
		params.put("currentPage", 1);
		// A page size of 10000 on page 1 asks for the whole list in a single request.
		params.put("pageSize", 10000);
		params.put("UserInfoId", Utils.getUserId(this));
		GetDataQueue queue = new GetDataQueue();
		queue.setCallBack(callBackAttentionBrandCallback);
		queue.setActionName("/UserWebService.asmx/GetFocusVendorVO");
		queue.setWhat(GetDataConfing.what_GetFocusVendorVO);
		queue.setParamsNoJson(params);
		getDataUtil.getData(queue);
	}
  
	private void next() {
		//检查必要的文件
		if(sdHelper.ExistSDCard()){
			// mkdir makes only the last directory level and its result is ignored, so the code
			// assumes the parent path already exists.
			File downLoadDir = new File(Confing.productPath);
			if(!downLoadDir.exists()){
				downLoadDir.mkdir();
			}
		}
		
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ShoppingCartWebService.asmx/GetWebAlipayConfig");
		Map<String, String>  params = new HashMap<String, String>();
		queue.setParams(params);
		queue.setCallBack(new IGetServicesDataCallBack() {
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if(entity.isOk()){
					List<JsonMap<String, Object>> info = JsonParseHelper.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
					// An empty Info list counts as a network error. The activity finishes and the
					// countdown is never decremented.
					if(info.size() == 0){
						toast.showToast(R.string.neterror);
						finish();
					}else{
						
						//提取配置参数等等
						final JsonMap<String, Object> config = info.get(0);
						Confing.PayPartnerID = config.getStringNoNull("PartnerID");
						Confing.PaySellerNo = config.getStringNoNull("SellerNo");
						Confing.PayPrivateKey = config.getStringNoNull("PrivateKey");
						Confing.RSA_ALIPAY_PUBLIC = config.getStringNoNull("AlipayPublicKey");
						Confing.PayNotifyUrl = config.getStringNoNull("NotifyUrl");
						// Falls back to 30 when the field is absent.
						Confing.ValidationCodeEffectionTime =  config.getInt("ValidationCodeEffectionTime", 30);
						Confing.PageSize = config.getInt("PageSize", 10);
						Confing.WeiXinPaySignKey = config.getStringNoNull("WeiXinPaySignKey");
						Confing.WeiXinPartnerId = config.getStringNoNull("WeiXinPartnerId");
						Confing.WeiXinPartnerKey = config.getStringNoNull("WeiXinPartnerKey");
						Confing.WeiXinNotifyUrl = config.getStringNoNull("WeiXinNotifyUrl");
						
						// Each of the five Alipay values must be non-empty or the screen closes.
						// The WeiXin values are copied without this check.
						if("".equals(Confing.PayPartnerID) || "".equals(Confing.PaySellerNo) || "".equals(Confing.PayPrivateKey) || "".equals(Confing.PayNotifyUrl) || "".equals(Confing.RSA_ALIPAY_PUBLIC)){
							toast.showToast(R.string.neterror);
							finish();
							return;
						}
						
						//生成支付宝支付的Key等
						Keys.PRIVATE = Confing.PayPrivateKey;
						// Copies the checked values into Keys, the static holder the payment code
						// reads, so this must happen before any payment screen opens.
						Keys.DEFAULT_PARTNER = Confing.PayPartnerID;
						Keys.DEFAULT_SELLER = Confing.PaySellerNo;
						Keys.URL = Confing.PayNotifyUrl;
						Keys.PUBLIC = Confing.RSA_ALIPAY_PUBLIC;

						Keys.WeiXinPaySignKey = Confing.WeiXinPaySignKey;
						Keys.WeiXinPartnerId = Confing.WeiXinPartnerId;
						Keys.WeiXinPartnerKey = Confing.WeiXinPartnerKey;
						Keys.WeiXinNotifyUrl = Confing.WeiXinNotifyUrl;
						
						// The configuration step is counted only on full success. Every failure
						// branch above calls finish instead.
						jumpToNextOrSetCanJump();
					}
				}else{
					// Request-level failure, such as no network, also ends the screen without
					// navigating.
					toast.showToast(R.string.neterror);
					finish();
				}
			}
		});
		getDataUtil.getData(queue);
	}
	
	/** 更新版本 （检查版本）*/
	private void upversion() {
		util = VersionUpdateUtil.init(this);
		// Without external storage there is nowhere to save the download, so the check is skipped
		// and counted as done.
		if(!sdHelper.ExistSDCard()){
			toast.showToast(R.string.nosdcard);
			jumpToNextOrSetCanJump();
			return;
		}
		util.doSelectVersion("http://service.mall.example/", "/UserWebService.asmx/SelectAppVersionInfo", null, false, versionSelectedCallBack);
	}
	
	//版本回调接口
	IVersionSelectedCallBack versionSelectedCallBack = new IVersionSelectedCallBack() {
		@Override
		public boolean isUpdate(String json, String versionName, int versionCode) {
			String jsonStr = null;
			try {
				// Trims any text around the JSON object, from the first opening brace to the last
				// closing brace inclusive, e.g. "x{…}y" becomes "{…}". If no brace is found the
				// substring call throws, and that is handled as "no update".
				jsonStr = json.substring(json.indexOf("{"),json.lastIndexOf("}")+1);
			} catch (Exception e) {
				e.printStackTrace();
				jumpToNextOrSetCanJump();
				return false;
			}
			if (ShowGetDataError.isCodeIsNot1(mContext, jsonStr)) {
				List<JsonMap<String,Object>> tempList = JsonParseHelper.getJsonMap_List_JsonMap(jsonStr, "Info");
				if(tempList.size() == 0){
					jumpToNextOrSetCanJump();
					return false;
				}else{
					// A dialog appears only when the server VersionNo differs from the installed
					// versionName and both VersionNo and VersionPath are non-empty. In every other
					// case the step is counted at once.
					final JsonMap<String, Object> info = tempList.get(0);
					//判断版本是否正确
					if (!info.getStringNoNull("VersionNo").equals(versionName) && !"".equals(info.getStringNoNull("VersionNo")) && !"".equals(info.getStringNoNull("VersionPath"))) 
					{
						//弹框更新
						showNewVersion(info,versionName,versionCode);
					} else {
						jumpToNextOrSetCanJump();
					}
					// Every path returns false. The dialog, or the direct countdown call, handles
					// what happens next.
					return false;
				}
			} else {
				jumpToNextOrSetCanJump();
				return false;
			}
		}

		@Override
		public void netError(String mes) {
			jumpToNextOrSetCanJump();
		}
	};
	
	/**
	 * 显示新版本
	 * @param info
	 * @param versionName
	 * @param versionCode
	 */
	private void showNewVersion(final JsonMap<String, Object> info, String versionName,int versionCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_version_select);
		builder.setMessage(info.getStringNoNull("Description"));
		builder.setPositiveButton(R.string.app_version_update,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String appName = getString(R.string.app_name);
						// Downloads the package from VersionPath into Confing.productPath as the
						// app name plus ".apk", then counts the step without waiting for the
						// download to finish.
						util.doUpdateVersion(info.getStringNoNull("VersionPath"), Confing.productPath + appName + ".apk", appName, R.drawable.app_icon,true);
						jumpToNextOrSetCanJump();
					}
				});
		builder.setNegativeButton(R.string.app_version_iknow,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						jumpToNextOrSetCanJump();
					}
				});
		builder.show();
	}

	/** 尝试跳转到下一个Activity */
	private void jumpToNextOrSetCanJump() {
		// Decrements on every call, and the check uses <= so extra calls after zero do not skip
		// the jump.
		stepsBeforeNext--;
		if(stepsBeforeNext <=0){
			if(!Utils.isHasLogin(this)){
				Intent intentLogin = new Intent(SplashActivity.this, NoLoginActivity.class);
				// Users who are not logged in go to NoLoginActivity with msg1 = 0. Logged-in users
				// go to MainActivity, and the splash is closed either way through jumpTo's true
				// flag.
				intentLogin.putExtra("msg1", 0);
				jumpTo(intentLogin, true);
			}else{
				jumpTo(MainActivity.class, true);
			}
		}
	}
}
