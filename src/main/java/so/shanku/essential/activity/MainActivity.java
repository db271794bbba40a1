/*
 * Hosts the app's bottom-tab screen, where five tab views switch among fragments cached in a map
 * keyed by tab index, and key 6 holds a brand search page shown under the brand tab. Every switch
 * goes through setSelectItem or brandFragmentSearch. Each sets currentSelectItem first and then
 * calls replaceView, which hides the shown fragment and adds or shows the next one under the tag
 * "tab" plus that index. onCreate reads those tags back after a recreate, so the map and
 * currentFragment match what the fragment manager restored. At start it also asks the version
 * service for the latest release and offers an update dialog, and the back key opens an exit
 * dialog; both dialogs share the builder field.
 */
package so.shanku.essential.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.sdcard.SdcardHelper;
import aym.util.versionup.IVersionSelectedCallBack;
import aym.util.versionup.VersionUpdateUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.essential.R;
import so.shanku.essential.activity.base.BaseActivity;
import so.shanku.essential.fragment.BaseFragment;
import so.shanku.essential.fragment.BrandSearchFragment;
import so.shanku.essential.fragment.FindProductFragment;
import so.shanku.essential.fragment.HomePageRefreshFragment;
import so.shanku.essential.fragment.ShoppingBrandFragment2;
import so.shanku.essential.fragment.ShoppingMallFragment;
import so.shanku.essential.fragment.UserCenterFragment;
import so.shanku.essential.getdata.ShowGetDataError;
import so.shanku.essential.utils.Confing;
import so.shanku.essential.view.WihteRoundCornersDialog;

public class MainActivity extends BaseActivity {

	@ViewInject(id = R.id.tab_bottom_layout)
	private LinearLayout tab_bottom_layout;
	@ViewInject(id = R.id.fragment_layout)
	private LinearLayout fragment_layout;
	/**
	 * The fragment on screen now; replaceView compares against it so a repeated selection does
	 * nothing, and hides it before the next one appears.
	 */
	private Fragment currentFragment;
	/**
	 * -1 means no tab yet, so the first setSelectItem call always differs and runs; 0 to 4 are the
	 * tabs and 6 marks the brand search page.
	 */
	private int currentSelectItem = -1;

	@ViewInject(click = "home_page_tv_click", id = R.id.home_page_tv)
	private TextView home_page_tv;
	@ViewInject(click = "find_page_tv_click", id = R.id.find_page_tv)
	private TextView find_page_tv;
	@ViewInject(click = "shopping_page_tv_click", id = R.id.shopping_page_tv)
	private TextView shopping_page_tv;
	@ViewInject(click = "brand_page_tv_click", id = R.id.brand_page_tv)
	private TextView brand_page_tv;
	@ViewInject(click = "userCenter_page_tv_click", id = R.id.userCenter_page_tv)
	private TextView userCenter_page_tv;

	/**
	 * Filled lazily: keys 0 to 4 for the tabs and 6 for the search page; a tab fragment is created
	 * once and reused, while key 6 is replaced on each brandFragmentSearch call.
	 */
	private HashMap<Integer, BaseFragment> fragments = new HashMap<Integer, BaseFragment>();

	/**
	 * Holds whichever dialog was built last, update or exit; both callbacks dismiss this field, so
	 * building one dialog replaces the reference to the other.
	 */
	WihteRoundCornersDialog builder;

	private VersionUpdateUtil util;
	private SdcardHelper sdHelper;
	/**
	 * Download address taken from the version reply's VersionPath and read later by the update
	 * button.
	 */
	String apkDownLoadPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// After a recreate the manager has restored the tabs it held: they are taken back by their
		// tags and the shown one stays selected, so no second copy is added over them.
		int select = 0;
		// Scans tags tab0 through tab6, covering the five tab keys and the search key 6.
		for (int i = 0; i <= 6; i++) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				fragments.put(i, (BaseFragment) restored);
				if (!restored.isHidden()) {
					currentFragment = restored;
					// A visible search page maps back to tab 3, the brand tab that hosts it.
					select = i == 6 ? 3 : i;
				}
			}
		}
		// Example: if tab2 was restored visible, select is 2, and setSelectItem(2) finds the
		// cached fragment equal to currentFragment, so replaceView leaves it; on a fresh start
		// nothing is found, select stays 0 and the home fragment is created.
		setSelectItem(select);
		upversion();

	}

	private void upversion() {
		util = VersionUpdateUtil.init(this);
		sdHelper = new SdcardHelper();
		// The check runs only when SdcardHelper reports an SD card; otherwise no update dialog can
		// appear.
		if (sdHelper.ExistSDCard()) {
			util.doSelectVersion("http://service.app.example/",
					"/UserWebService.asmx/SelectAppVersionInfo", null, false,
					versionSelectedCallBack);
		}
	}

	/**
	 * Keeps VersionPath for the later download and fills the two-button dialog with the server's
	 * Description; the button reported as flag 2 starts the download in updateDialogCallBack.
	 */
	private void showNewVersion(JsonMap<String, Object> info, String versionName, int versionCode) {
		apkDownLoadPath = info.getStringNoNull("VersionPath");
		builder = new WihteRoundCornersDialog(mContext,
				R.style.ExitDialogStyle, 2,
				updateDialogCallBack);
		builder.setTitletext(R.string.app_version_select);
		builder.setMessagetext(info.getStringNoNull("Description"));
		builder.setButtonText(R.string.app_version_iknow,
				R.string.app_version_update);
		builder.show();
	}

	private WihteRoundCornersDialog.DialogCallBack updateDialogCallBack = new WihteRoundCornersDialog.DialogCallBack() {

		@Override
		public void bttonclick(int flag) {
			builder.dismiss();
			switch (flag) {
			// Flag 2 downloads from apkDownLoadPath to Confing.productPath plus the app name plus
			// ".apk"; any other flag only closes the dialog.
			case 2:
				String appName_pkg = getString(R.string.app_name);
				util.doUpdateVersion(apkDownLoadPath, Confing.productPath
						+ appName_pkg + ".apk", appName_pkg, R.drawable.app_icon,
						true);
				break;
			}
		}

		@Override
		public void bttonclick(int flag, int time) {
		}
	};

	IVersionSelectedCallBack versionSelectedCallBack = new IVersionSelectedCallBack() {

		@Override
		public void netError(String message) {

		}

		@Override
		public boolean isUpdate(String info, String versionName,
				int versionCode) {
			// Trims the reply to the span from the first "{" to the last "}", dropping text around
			// the JSON; if "{" is missing, indexOf gives -1 and substring throws, which is caught
			// and ends the check.
			try {
				info = info.substring(info.indexOf("{"),
						info.lastIndexOf("}") + 1);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (ShowGetDataError.isCodeIsNot1(mContext, info)) {
				List<JsonMap<String, Object>> allData = JsonParseHelper
						.getJsonMap_List_JsonMap(info, "Info");
				if (allData.size() != 0) {
					JsonMap<String, Object> data = allData.get(0);
					// The dialog opens only when VersionNo is non-empty and differs from the
					// installed versionName, and a VersionPath is given; e.g. server "1.2" against
					// installed "1.1" with a path shows it, "1.1" against "1.1" does not.
					if (!data.getStringNoNull("VersionNo").equals(versionName)
							&& !"".equals(data.getStringNoNull("VersionNo"))
							&& !"".equals(data.getStringNoNull("VersionPath"))) {
						showNewVersion(data, versionName, versionCode);
						return false;
					}
				}
			}
			// Every path returns false, whether or not showNewVersion ran.
			return false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Only when the home tab is selected, and so currentFragment is the home fragment, are its
		// cart and push-message counts reloaded on resume.
		if (currentSelectItem == 0) {
			((HomePageRefreshFragment) currentFragment)
					.refreshShoppingCartNum();
			((HomePageRefreshFragment) currentFragment).refreshPushMsgNum();
		}
	}

	/**
	 * Moves the highlight from the old tab view to the new one, then shows that tab's fragment;
	 * the same index again does nothing. currentSelectItem is set before replaceView because
	 * replaceView tags a newly added fragment with it.
	 */
	public void setSelectItem(int index) {
		if (currentSelectItem != index) {
			// The search page has no tab view of its own, so leaving it un-highlights the brand
			// tab, index 3; e.g. going from search to home clears child 3 and then highlights
			// child 0.
			if (currentSelectItem == 6)
				currentSelectItem = 3;
			// Skips the -1 start value, so nothing is un-highlighted on the first call.
			if (currentSelectItem >= 0 && currentSelectItem < 5) {
				tab_bottom_layout.getChildAt(currentSelectItem).setSelected(
						false);
				((TextView) tab_bottom_layout
						.getChildAt(currentSelectItem)).setTextColor(getResources().getColor(R.color.tab_unselect_text_color));
			}
			currentSelectItem = index;
			tab_bottom_layout.getChildAt(currentSelectItem).setSelected(true);
			((TextView) tab_bottom_layout
					.getChildAt(currentSelectItem))
					.setTextColor(getResources().getColor(R.color.tab_select_text_color));
			switch (index) {
			case 0:
				// A cached fragment is shown again rather than recreated, keeping its state; the
				// return skips creation.
				if (fragments.get(0) != null) {
					replaceView(fragments.get(0));
					return;
				}
				HomePageRefreshFragment homePageFragment = new HomePageRefreshFragment();
				fragments.put(0, homePageFragment);
				replaceView(homePageFragment);
				break;
			case 1:
				if (fragments.get(1) != null) {
					replaceView(fragments.get(1));
					return;
				}
				FindProductFragment findProductFragment = new FindProductFragment();
				fragments.put(1, findProductFragment);
				replaceView(findProductFragment);
				break;
			case 2:
				if (fragments.get(2) != null) {
					replaceView(fragments.get(2));
					return;
				}
				ShoppingMallFragment shoppingMallFragment = new ShoppingMallFragment();
				fragments.put(2, shoppingMallFragment);
				replaceView(shoppingMallFragment);
				break;
			case 3:
				if (fragments.get(3) != null) {
					replaceView(fragments.get(3));
					return;
				}
				ShoppingBrandFragment2 shoppingBrandFragment = new ShoppingBrandFragment2();
				fragments.put(3, shoppingBrandFragment);
				replaceView(shoppingBrandFragment);
				break;
			case 4:
				if (fragments.get(4) != null) {
					replaceView(fragments.get(4));
					return;
				}
				UserCenterFragment userCenterFragment = new UserCenterFragment();
				fragments.put(4, userCenterFragment);
				replaceView(userCenterFragment);
				break;
			}
		}
	}

	/**
	 * Opens a fresh search page each time: an earlier one is removed from the manager and the map,
	 * then a new one is stored under key 6. currentSelectItem becomes 6 before replaceView, so it
	 * is tagged "tab6", and the brand tab highlight stays as it was.
	 */
	public void brandFragmentSearch() {
		if (fragments.get(6) != null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.remove(fragments.get(6)).commit();
			fragments.remove(6);
		}
		currentSelectItem = 6;
		BrandSearchFragment brandSearchFragment = new BrandSearchFragment();
		fragments.put(6, brandSearchFragment);
		replaceView(brandSearchFragment);
	}

	/**
	 * Hides rather than replaces, so each fragment added stays in the manager with its state; the
	 * very first one is added without a hide. The tag "tab" plus currentSelectItem is what
	 * onCreate searches for after a recreate, so callers must set currentSelectItem first. Passing
	 * the fragment already shown does nothing.
	 */
	private void replaceView(BaseFragment fragment) {
		if (currentFragment != fragment) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (currentFragment != null) {
				if (!fragment.isAdded()) {
					transaction.hide(currentFragment)
							.add(R.id.fragment_layout, fragment, "tab" + currentSelectItem).commit();
				} else {
					transaction.hide(currentFragment).show(fragment).commit();
				}
			} else {
				transaction.add(R.id.fragment_layout, fragment, "tab" + currentSelectItem).commit();
			}
			// Set in both branches so the next switch hides this fragment.
			currentFragment = fragment;
		}
	}

	/**
	 * The click handlers named in the ViewInject annotations pass indexes 0 to 4, and
	 * setSelectItem highlights the tab_bottom_layout child with that same position.
	 */
	public void home_page_tv_click(View view) {
		setSelectItem(0);
	}

	public void find_page_tv_click(View view) {
		setSelectItem(1);
	}

	public void shopping_page_tv_click(View view) {
		setSelectItem(2);
	}

	public void brand_page_tv_click(View view) {
		setSelectItem(3);
	}

	public void userCenter_page_tv_click(View view) {
		setSelectItem(4);
	}

	private WihteRoundCornersDialog.DialogCallBack exitDialogCallBack = new WihteRoundCornersDialog.DialogCallBack() {

		@Override
		public void bttonclick(int flag) {
			builder.dismiss();
			switch (flag) {
			// Flag 2 closes the activity; any other flag only dismisses the dialog.
			case 2:
				finish();
				break;
			}
		}

		@Override
		public void bttonclick(int flag, int time) {
		}

	};

	@Override
	public void onBackPressed() {
		// On the user center tab, currentFragment is the UserCenterFragment and gets the back key
		// first; when backClick returns true no dialog opens, when false the exit dialog does.
		if (currentSelectItem == 4) {
			if (!((UserCenterFragment) currentFragment).backClick()) {
				showExitDialog();
			}
		} else {
			showExitDialog();
		}
	}

	/**
	 * Stores the new dialog in builder so exitDialogCallBack dismisses this one.
	 */
	private void showExitDialog() {
		builder = new WihteRoundCornersDialog(this,
				R.style.ExitDialogStyle, 2,
				exitDialogCallBack);
		builder.setTitletext("温馨提示");
		builder.setMessagetext("是否确认退出？");
		builder.setButtonText("取消", "确定");
		builder.show();
	}
}
