/*
 * Runs the user-centre screen: a main panel with account shortcuts and a second "more" panel with
 * about, help, feedback, version check and contact entries, swapped by my_back() and
 * moreAndMore(). Login state, read through Utils on creation, resume, hide/show and on returning
 * from child screens, decides which header and buttons are visible. Tapping the avatar opens a
 * popup that leads through gallery or camera, then cropping, into a Base64 PNG upload whose
 * returned URL is shown and saved. The version check and logout each open a shared
 * WihteRoundCornersDialog whose button callback finishes the action.
 */
package so.shanku.essential.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.shanku.essential.R;
import so.shanku.essential.activity.AboutUsActivity;
import so.shanku.essential.activity.ContactUsActivity;
import so.shanku.essential.activity.LoginActivity;
import so.shanku.essential.activity.MainActivity;
import so.shanku.essential.activity.NoLoginActivity;
import so.shanku.essential.activity.RegisterActivity;
import so.shanku.essential.activity.ShoppingRivilegeActivity;
import so.shanku.essential.activity.ShoppingUserRecipientActivity;
import so.shanku.essential.activity.UrlWebviewActivity;
import so.shanku.essential.activity.UserBrandActivity;
import so.shanku.essential.activity.UserChangeMainActivity;
import so.shanku.essential.activity.UserCollectionActivity;
import so.shanku.essential.activity.UserDataActivity;
import so.shanku.essential.activity.UserFeedBackActivity;
import so.shanku.essential.activity.UserOrderActivity;
import so.shanku.essential.app.MyApplication;
import so.shanku.essential.getdata.GetDataQueue;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.CircleImageView;
import so.shanku.essential.utils.Confing;
import so.shanku.essential.utils.CropImage;
import so.shanku.essential.utils.ImageLoaderBitmapCallBack;
import so.shanku.essential.utils.LogUtil;
import so.shanku.essential.utils.PicHelper;
import so.shanku.essential.utils.Utils;
import so.shanku.essential.view.WihteRoundCornersDialog;

public class UserCenterFragment extends BaseFragment {
	private View view;
	@ViewInject(R.id.all_layout_back)
	private ImageView my_back;
	@ViewInject(R.id.tv_user_name)
	private TextView tv_user_name;
	@ViewInject(R.id.my_registration_time)
	private TextView my_registration_time;
	@ViewInject(R.id.my_sv)
	private ScrollView my_sv;
	@ViewInject(R.id.iv_taking_pictures)
	private CircleImageView iv_taking_pictures;
	@ViewInject(R.id.title_menu_iv)
	private ImageView iv_more_and_more;
	@ViewInject(R.id.tv_goto_login)
	private TextView tv_goto_login;
	@ViewInject(R.id.tv_goto_register)
	private TextView tv_goto_register;

	@ViewInject(R.id.linear_login_register)
	private LinearLayout linear_login_register;
	// ----个人数据
	@ViewInject(R.id.tr_my_the_personal_data)
	private LinearLayout tr_my_the_personal_data;
	@ViewInject(R.id.tr_my_security_center)
	private LinearLayout tr_my_security_center;
	@ViewInject(R.id.tr_my_all_orders)
	private LinearLayout tr_my_all_orders;
	@ViewInject(R.id.tr_my_coupons)
	private LinearLayout tr_my_coupons;
	@ViewInject(R.id.tr_my_positioning)
	private LinearLayout tr_my_positioning;
	@ViewInject(R.id.tr_my_collection)
	private LinearLayout tr_my_collection;
	@ViewInject(R.id.tr_my_brand)
	private LinearLayout tr_my_brand;
	@ViewInject(R.id.bt_my_log_out)
	private Button bt_my_log_out;
	// ----更多及更多

	@ViewInject(R.id.tr_my_about_us)
	private LinearLayout tr_my_about_us;
	@ViewInject(R.id.tr_my_help_center)
	private LinearLayout tr_my_help_center;
	@ViewInject(R.id.tr_my_feedback)
	private LinearLayout tr_my_feedback;
	@ViewInject(R.id.tr_my_version_checking)
	private LinearLayout tr_my_version_checking;
	@ViewInject(R.id.tr_my_contact_us)
	private LinearLayout tr_my_contact_us;
	@ViewInject(R.id.my_the_current_version)
	private TextView my_the_current_version;

	@ViewInject(R.id.head_title)
	private TextView tv_my_center;
	@ViewInject(R.id.more_and_more)
	private LinearLayout more_and_more;
	/**
	 * One dialog field is shared by the version prompt and the logout prompt; each callback
	 * dismisses whichever dialog was last assigned here.
	 */
	WihteRoundCornersDialog builder;

	// 显示选择图片资源页面
	public PopupWindow popupWindow;
	/**
	 * Popup content and buttons are built once in showModPhotosView and reused while popupWindow
	 * is non-null.
	 */
	private View viewCamera;
	private Button select_photo_camera_bt, select_photo_local_bt;

	private SdcardHelper sdHelper;
	/**
	 * Target file of the last camera capture; onActivityResult reads it back for
	 * select_camera_requestcode, so it must be set by startCamera before that result arrives.
	 */
	private File image;
	@ViewInject(R.id.linear_top_account)
	private LinearLayout linear_top_account;

	/**
	 * 从本地选择
	 */
	private final int select_local_requestcode = 1;
	/**
	 * 本地图库4.4
	 */
	private final int select_local_requestcode_kitkat = 2;
	/**
	 * 从相机选择
	 */
	private final int select_camera_requestcode = 3;
	/**
	 * 裁剪图片
	 */
	private final int crop_requestcode = 4;
	/**
	 * 去登陆
	 */
	private final int logincode = 5;
	/**
	 * 去注册
	 */
	private final int registercode = 6;
	/**
	 * 默认选中品牌
	 */
	private final int attentionbrand = 7;
	/**
	 * 返回用户中心在刷新数据
	 */
	private final int personcenter = 8;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first: it injects every @ViewInject field, and the calls after it
		// would hit null views otherwise.
		view = inflater.inflate(R.layout.my_fragment, container, false);
		initView();
		iv_more_and_more.setImageResource(R.drawable.more);
		// Starts on the main panel with the "more" panel hidden.
		my_back();
		judgeIsLogin();
		setOnClick();
		util = VersionUpdateUtil.init(activity);
		sdHelper = new SdcardHelper();
		return view;
	}

	/**
	 * Logged in shows the logout button and account header and hides the login/register row;
	 * logged out shows the reverse.
	 */
	public void judgeIsLogin() {
		if (Utils.isHasLogin(getActivity())) {
			bt_my_log_out.setVisibility(View.VISIBLE);
			linear_login_register.setVisibility(View.GONE);
			linear_top_account.setVisibility(View.VISIBLE);
		} else {
			bt_my_log_out.setVisibility(View.GONE);
			linear_login_register.setVisibility(View.VISIBLE);
			linear_top_account.setVisibility(View.GONE);
		}
	}

	/**
	 * Casts the host to MainActivity, so this fragment must be hosted by MainActivity. Logged out,
	 * it falls back to the default name string and the built-in icon.
	 */
	public void setNameAndPhoto() {
		if (((MainActivity) getActivity()).isHasLogin()) {
			tv_user_name.setText(Utils.getUserNickNameOrAccount(getActivity()));
			ImageLoader.getInstance().displayImage(Utils.getUserPic(getActivity()),
					iv_taking_pictures, MyApplication.getInstance()
							.getUserHeadOption(), new ImageLoaderBitmapCallBack());
		} else {
			tv_user_name.setText(R.string.test_mainname);
			iv_taking_pictures.setImageResource(R.drawable.tubiao);
		}
	}

	// 监听事件
	public void setOnClick() {
		iv_more_and_more.setOnClickListener(myclick);
		my_back.setOnClickListener(myclick);
		iv_taking_pictures.setOnClickListener(myclick);
		tr_my_the_personal_data.setOnClickListener(myclick);
		tr_my_security_center.setOnClickListener(myclick);
		tr_my_all_orders.setOnClickListener(myclick);
		tr_my_coupons.setOnClickListener(myclick);
		tr_my_positioning.setOnClickListener(myclick);
		tr_my_collection.setOnClickListener(myclick);
		tr_my_brand.setOnClickListener(myclick);
		bt_my_log_out.setOnClickListener(myclick);
		my_registration_time.setOnClickListener(visitorRegister);
		tr_my_about_us.setOnClickListener(moreAndMore);
		tr_my_help_center.setOnClickListener(moreAndMore);
		tr_my_feedback.setOnClickListener(moreAndMore);
		tr_my_version_checking.setOnClickListener(moreAndMore);
		tr_my_contact_us.setOnClickListener(moreAndMore);
		tv_goto_login.setOnClickListener(myclick);
		tv_goto_register.setOnClickListener(myclick);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		ViewUtils.inject(this, view);
		my_the_current_version.setText(getString(R.string.my_the_current_version)
				+ " V" + MyApplication.getInstance().getVersionName());
		refreshUserPhotoAndStatue();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		refreshUserPhotoAndStatue();
	}

	/**
	 * Visitor accounts (getUserLoginStyle true) get a clickable "not registered" prompt wired to
	 * visitorRegister. Other accounts get a non-clickable registration line, INVISIBLE rather than
	 * GONE when the time is empty, so the layout keeps its space.
	 */
	private void refreshUserPhotoAndStatue() {
		setNameAndPhoto();
		String registerTime = Utils.getRegisterTime(activity);
		if (Utils.getUserLoginStyle(getActivity())) {
			my_registration_time.setText(R.string.visitor_noregister);
			my_registration_time.setClickable(true);
		} else {
			my_registration_time.setClickable(false);
			if (TextUtils.isEmpty(registerTime)) {
				my_registration_time.setVisibility(View.INVISIBLE);
			} else {
				my_registration_time.setVisibility(View.VISIBLE);
				my_registration_time.setText(getString(R.string.register_time)
						+ registerTime);
			}
		}
	}

	/**
	 * 游客点击去登录
	 */
	View.OnClickListener visitorRegister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.gotoLogin();
		}
	};

	/**
	 * 点击事件的监听
	 */
	View.OnClickListener myclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Screens opened with startActivityForResult (login, register, personal data, brand)
			// have a matching branch in onActivityResult that refreshes this view. The others are
			// opened with a plain startActivity and trigger nothing on return.
			switch (v.getId()) {

			// 跳转到登录
			case R.id.tv_goto_login:
				Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intentLogin, logincode);
				break;

			// 返回
			case R.id.all_layout_back:
				my_back();
				break;
			// 更多及设置
			case R.id.title_menu_iv:
				moreAndMore();
				break;
			case R.id.iv_taking_pictures:
				showModPhotosView();
				break;
			case R.id.tv_goto_register:
				Intent intentRegister = new Intent(getActivity(),
						RegisterActivity.class);
				intentRegister.putExtra("msg1", 1);
				startActivityForResult(intentRegister, registercode);
				break;

			// 个人数据
			case R.id.tr_my_the_personal_data:
				Intent personData = new Intent(getActivity(), UserDataActivity.class);
				startActivityForResult(personData, personcenter);
				break;
			// 安全中心
			case R.id.tr_my_security_center:
				Intent personSafe = new Intent(getActivity(),
						UserChangeMainActivity.class);
				startActivity(personSafe);
				break;
			// 全部订单
			case R.id.tr_my_all_orders:
				Intent personOrder = new Intent(getActivity(), UserOrderActivity.class);
				startActivity(personOrder);
				break;
			// 优惠券
			case R.id.tr_my_coupons:
				Intent personDiscount = new Intent(getActivity(),
						ShoppingRivilegeActivity.class);
				personDiscount.putExtra("msg1", true);
				startActivity(personDiscount);
				break;
			// 收货地址
			case R.id.tr_my_positioning: {
				Intent intent = new Intent(activity, ShoppingUserRecipientActivity.class);
				intent.putExtra("msg1", "UserActivity");
				startActivity(intent);
			}
				break;
			// 收藏

			case R.id.tr_my_collection:
				Intent personCollection = new Intent(getActivity(),
						UserCollectionActivity.class);
				startActivity(personCollection);
				break;
			// 品牌
			case R.id.tr_my_brand:
				Intent personBrand = new Intent(getActivity(), UserBrandActivity.class);
				startActivityForResult(personBrand, attentionbrand);
				break;

			// 退出登录
			case R.id.bt_my_log_out:
				showExitDialog();
				break;

			// 点击隐藏选择图片的页面
			case R.id.select_v:
				popupWindow.dismiss();
				break;
			}
		}
	};

	View.OnClickListener moreAndMore = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 关于我们
			case R.id.tr_my_about_us:
				activity.jumpTo(AboutUsActivity.class);
				break;
			// 帮助中心
			case R.id.tr_my_help_center: {
				Intent intent = new Intent(getActivity(), UrlWebviewActivity.class);
				intent.putExtra("msg1", 1);
				activity.jumpTo(intent, false);
			}
				break;
			// 意见反馈
			case R.id.tr_my_feedback:
				activity.jumpTo(UserFeedBackActivity.class);
				break;
			// 版本检测
			case R.id.tr_my_version_checking:
				upversion();

				break;
			// 联系我们
			case R.id.tr_my_contact_us:
				activity.jumpTo(ContactUsActivity.class);
				break;
			}
		}
	};

	private VersionUpdateUtil util;// 版本更新

	String apkDownLoadPath;

	// 版本检测
	private void upversion() {
		// The util is re-created on each check, so the download callback later uses the instance
		// from the most recent check.
		util = VersionUpdateUtil.init(activity);
		// The version query is made only when an SD card is present; otherwise only a toast is
		// shown.
		if (sdHelper.ExistSDCard()) {
			util.doSelectVersion("http://service.example/", "/UserWebService.asmx/SelectAppVersionInfo", null, false, versionSelectedCallBack);
		} else {
			toast.showToast(R.string.nosdcard);
		}

	}

	IVersionSelectedCallBack versionSelectedCallBack = new IVersionSelectedCallBack() {
		@Override
		public void netError(String msg) {
			toast.showToast(R.string.neterror);
		}

		@Override
		public boolean isUpdate(String jsonStr, String versionName, int vesionCode) {
			String json;
			try {
				// Keeps the text from the first '{' to the last '}' inclusive, e.g.
				// `<string>{"Code":1}</string>` becomes `{"Code":1}`. With no braces, indexOf
				// gives -1, substring throws, and the method returns false.
				json = jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (!ShowGetDataError.isCodeIsNot1(activity, json)) {
				return false;
			}

			List<JsonMap<String, Object>> infoData = JsonParseHelper.getJsonMap_List_JsonMap(json, "Info");
			// An empty "Info" list shows nothing at all, neither the up-to-date toast nor a
			// prompt.
			if (infoData.size() != 0) {
				JsonMap<String, Object> info = infoData.get(0);
				// Only the first Info entry is read. It counts as up to date when its VersionNo
				// equals the running name, or when VersionNo or VersionPath is empty, since
				// nothing could be downloaded without a path.
				if (info.getStringNoNull("VersionNo").equals(versionName) || "".equals(info.getStringNoNull("VersionNo")) || "".equals(info.getStringNoNull("VersionPath"))) {
					toast.showToast(R.string.app_version_newest);
				} else {
					showNewVersion(info, versionName, vesionCode);
				}
			}
			return false;
		}
	};

	private void showNewVersion(JsonMap<String, Object> info, String versionName, int vesionCode) {
		// Kept in a field because the download starts later, from versionDialogCallBack, not here.
		apkDownLoadPath = info.getStringNoNull("VersionPath");
		builder = new WihteRoundCornersDialog(activity, R.style.ExitDialogStyle,
				2, versionDialogCallBack);
		builder.setTitletext(R.string.app_version_select);
		builder.setMessagetext(info.getStringNoNull("Description"));
		builder.setButtonText(R.string.app_version_iknow, R.string.app_version_update);
		builder.show();
	}

	private WihteRoundCornersDialog.DialogCallBack versionDialogCallBack = new WihteRoundCornersDialog.DialogCallBack() {

		@Override
		public void bttonclick(int clicked) {
			builder.dismiss();
			switch (clicked) {

			// 2 is the second button, labelled app_version_update by showNewVersion; any other
			// value only dismisses the dialog.
			case 2:
				// 下载更新
				String appName = getString(R.string.app_name);
				// The APK is saved as Confing.productPath plus the app name plus ".apk", e.g. a
				// name "Shop" gives productPath + "Shop.apk".
				util.doUpdateVersion(apkDownLoadPath, Confing.productPath + appName
						+ ".apk", appName, R.drawable.app_icon, true);


				break;

			}
		}

		@Override
		public void bttonclick(int clicked, int position) {
		}
	};

	// 更多及更多数据的跳转
	public void moreAndMore() {
		// Exact opposite of my_back(): each toggles the back arrow, title, menu icon and the two
		// panels, so exactly one panel is visible.
		my_back.setVisibility(View.VISIBLE);
		tv_my_center.setText(getString(R.string.title_activity_more_and_more));
		iv_more_and_more.setVisibility(View.GONE);
		my_sv.setVisibility(View.GONE);
		more_and_more.setVisibility(View.VISIBLE);
	}

	// 我的中心
	public void my_back() {
		my_back.setVisibility(View.GONE);
		tv_my_center.setText(getString(R.string.my_center));
		iv_more_and_more.setVisibility(View.VISIBLE);
		my_sv.setVisibility(View.VISIBLE);
		more_and_more.setVisibility(View.GONE);
	}

	/**
	 * 选择照片
	 */
	View.OnClickListener cameraClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 本地图库
			case R.id.select_photo_local_bt:
				// KitKat and later use a separate request code because that picker returns a
				// content URI that must be resolved and cropped. The older intent already clips
				// and returns the bitmap, so its result goes straight to upload.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Intent intent = CropImage.getImageClipIntent_KITKAT();
					startActivityForResult(intent, select_local_requestcode_kitkat);
				}else {
					Intent intent = CropImage.getSquareImageClipIntent();
					startActivityForResult(intent, select_local_requestcode);
				}
				popupWindow.dismiss();
				break;
			// 相机
			case R.id.select_photo_camera_bt:
				startCamera(select_camera_requestcode);
				break;

			}
			// Runs for both buttons; for the gallery branch this repeats the dismiss above.
			popupWindow.dismiss();
		}
	};

	/**
	 * 点击头像的一个提示框,
	 */
	private void showModPhotosView() {
		// 初始化提示框
		if (null == popupWindow) {
			// Built lazily on first tap and shown full screen (MATCH_PARENT both ways); later taps
			// reuse it and only show it if hidden.
			View view = getActivity().getLayoutInflater().inflate(R.layout.select_photo, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setContentView(view);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			select_photo_camera_bt = (Button) view.findViewById(R.id.select_photo_camera_bt);
			select_photo_local_bt = (Button) view.findViewById(R.id.select_photo_local_bt);
			View select_v = view.findViewById(R.id.select_v);
			// 注册事件
			select_photo_local_bt.setOnClickListener(cameraClick);
			select_photo_camera_bt.setOnClickListener(cameraClick);
			select_v.setOnClickListener(myclick);
			popupWindow.showAtLocation(iv_taking_pictures, Gravity.NO_GRAVITY, 0, 0);
		}
		// 不为空时显示
		else {
			if (!popupWindow.isShowing()) {
				popupWindow.showAtLocation(iv_taking_pictures, Gravity.NO_GRAVITY, 0, 0);
			}
		}
	}

	private void showExitDialog() {
		builder = new WihteRoundCornersDialog(activity, R.style.ExitDialogStyle,
				2, exitDialogCallBack);
		builder.setTitletext(R.string.app_version_prompt);
		builder.setMessagetext(R.string.change_user);
		builder.setButtonText(R.string.cancel, R.string.ensure);
		builder.show();
	}

	/**
	 * 清除用户推送绑定的Tag
	 */
	private void clearUserBindTag() {
		// Must run before Utils.clearUserInfoData in the logout path, because it reads the user id
		// that the clear wipes.
		Map<String, Object> map = new HashMap<String, Object>();
		// --------------设置参数-------------------
		map.put("Params_key", "StrTxt");
		map.put("userId", Utils.getUserId(activity));
		GetDataQueue gdq = new GetDataQueue();
		gdq.setActionName("/UserWebService.asmx/LoginOut");
		gdq.setParamsNoJson(map);
		// ----------数据不在本类获取，返回调用本类的数据json字符串
		gdq.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			// The response is only logged; logout continues whether or not this request succeeds.
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				LogUtil.d(TAG, entity.getInfo());
			}
		});
		// 执行联网操作
		getDataUtil.getData(gdq);
	}

	private WihteRoundCornersDialog.DialogCallBack exitDialogCallBack = new WihteRoundCornersDialog.DialogCallBack() {

		@Override
		public void bttonclick(int clicked) {
			builder.dismiss();
			switch (clicked) {

			// 2 is the confirm button (ensure). It clears stored user data and resets the app-wide
			// brands, push count and cart count before sending the user to NoLoginActivity.
			case 2:
				clearUserBindTag();
				Utils.clearUserInfoData(activity);
				MyApplication.getInstance().setAttentionBrands(null);
				MyApplication.getInstance().setPushMsgCount(0);
				MyApplication.getInstance().setShopcart_num(0);
				Intent intentLogin = new Intent(activity, NoLoginActivity.class);
				intentLogin.putExtra("msg1", 0);
				activity.jumpTo(intentLogin, true);
				break;
			}
		}

		@Override
		public void bttonclick(int clicked, int position) {
		}
	};

	/**
	 * 启动拍照
	 */
	private void startCamera(int requestCode) {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// 图片存放在 sdcard / MyPhoto
		File file = new File(Environment.getExternalStorageDirectory() + "/MyPhoto");
		if (!file.exists()) {
			file.mkdirs();
		}
		// 保存照片名为 myphoto
		image = new File(file, "myphoto.jpg");
		// EXTRA_OUTPUT makes the camera write the full image to this file, which the result branch
		// then passes to cropping.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code, so no view is refreshed
		// when a child screen is backed out of.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case select_local_requestcode_kitkat:
				Uri originalUri = data.getData(); //获得图片的uri
				// Resolves the picker's content URI to a file path, then rebuilds a file URI for
				// the crop intent.
				String path = PicHelper.getPath(getActivity(), originalUri);
				Uri uri = Uri.parse("file:///" + path);
				doCropPhoto(uri);
				break;
			// 从相机选择图片裁剪图片
			case select_camera_requestcode:

				doCropPhoto(Uri.fromFile(image));
				break;

			// 裁剪图片
			case crop_requestcode:
			// Both the crop result and the pre-KitKat clipped pick deliver a Bitmap in the "data"
			// extra. Missing data makes the code below throw, and the catch shows the error
			// message.
			case select_local_requestcode:
				try {
					Bitmap bitmap = data.getParcelableExtra("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the 100 quality argument has no effect; Base64.DEFAULT
					// output includes line breaks.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					String picContent = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
					// 上传文件字符串
					upLoadUserPic(picContent, "png");
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.user_updata_pic_error,
							Toast.LENGTH_SHORT).show();
					toast.showToast(R.string.user_updata_pic_error);
				}
				break;
			// 添加品牌
			case attentionbrand:
				((MainActivity) getActivity()).setSelectItem(3);

				break;
			// 个人资料返回刷新数据
			case personcenter:
				refreshUserPhotoAndStatue();

				break;
			// 登录返回后的刷新数据
			case logincode:
				// Same visibility as the logged-in branch of judgeIsLogin, set directly because a
				// RESULT_OK return here is taken as success.
				linear_login_register.setVisibility(View.GONE);
				linear_top_account.setVisibility(View.VISIBLE);
				bt_my_log_out.setVisibility(View.VISIBLE);
				refreshUserPhotoAndStatue();
				break;
			// 注册返回后的刷新数据
			case registercode:
				linear_login_register.setVisibility(View.GONE);
				linear_top_account.setVisibility(View.VISIBLE);
				bt_my_log_out.setVisibility(View.VISIBLE);
				refreshUserPhotoAndStatue();
				break;

			}
		}
	}

	/**
	 * 上传用户照片
	 * @param picContent 照片字符串
	 * @param picType 后缀
	 */
	private void upLoadUserPic(String picContent, String picType) {
		// The loading indicator is dismissed in onLoaded on both the success and the network-error
		// branch.
		loadingToast.show();
		Map<String, Object> map = new HashMap<String, Object>();
		// --------------设置参数-------------------
		map.put("Params_key", "userHeaderPic");
		map.put("userName", Utils.getUserAccount(activity));
		map.put("headerPicContent", picContent);
		map.put("headerPicType", picType);
		GetDataQueue gdq = new GetDataQueue();
		gdq.setActionName("/UserWebService.asmx/UpdateUserHeaderPic");

		gdq.setParamsNoJson(map);
		// ----------数据不在本类获取，返回调用本类的数据json字符串
		gdq.setCallBack(new GetServicesDataUtil.IGetServicesDataCallBack() {

			// 返回调用本处的数据json字符串
			@Override
			public void onLoaded(GetServicesDataQueue entity) {
				if (entity.isOk()) {
					if (ShowGetDataError.isOkAndCodeIsNot1(getActivity(),
							entity.getInfo())) {
						toast.showToast(R.string.uploading_success);
						List<JsonMap<String, Object>> list = JsonParseHelper
								.getJsonMap_List_JsonMap(entity.getInfo(), "Info");
						// Only the first Info entry is read; its headerPicPath replaces the avatar
						// and is saved, so later calls to setNameAndPhoto load the new picture.
						String headerPicPath = list.get(0).getStringNoNull(
								"headerPicPath");
						ImageLoader.getInstance().displayImage(headerPicPath,
								iv_taking_pictures,
								MyApplication.getInstance().getDefaultOption(),
								new ImageLoaderBitmapCallBack());
						Utils.saveUserPic(getActivity(), headerPicPath);
					}
				} else {
					ShowGetDataError.showNetError(getActivity());
				}

				loadingToast.dismiss();
			}
		});
		// 执行联网操作
		getDataUtil.getData(gdq);
	}

	// 剪下照片
	protected void doCropPhoto(Uri imageUri) {
		// A failure to build or start the crop intent is only printed, so the photo flow stops
		// silently.
		try {
			Intent intent = CropImage.getSquareCropImageIntent(imageUri);
			startActivityForResult(intent, crop_requestcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when it has closed a visible photo popup, and false otherwise.
	 */
	public boolean backClick() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-injects views and refreshes the name, photo and registration line; the visibility set
		// by judgeIsLogin is not recomputed here.
		initView();
		refreshUserPhotoAndStatue();
	}
}
