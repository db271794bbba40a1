/*
 * Gives each subclass helpers bound to its host. onAttach casts the host to BaseActivity, so any
 * other host throws ClassCastException, and it builds the toast, loading dialog and service-data
 * helpers; these fields stay null until the fragment is attached. onDestroy releases the loading
 * dialog before the framework teardown runs.
 */
package so.shanku.essential.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import aym.util.getservicesdata.GetServicesDataUtil;
import aym.view.toast.ToastUtil;
import so.shanku.essential.activity.base.BaseActivity;
import telromex.util.used.view.view.MyLoadingDataDialogManager;

/**
 * 所有 Fragment 的基类：宿主界面、联网、提示
 */
public class BaseFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();
	protected BaseActivity activity;
	protected ToastUtil toast;
	protected MyLoadingDataDialogManager loadingToast;
	protected GetServicesDataUtil getDataUtil;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
		toast = ToastUtil.initToast(activity);
		loadingToast = MyLoadingDataDialogManager.init(activity);
		getDataUtil = new GetServicesDataUtil(activity);
	}

	@Override
	public void onDestroy() {
		if (loadingToast != null) {
			loadingToast.destroy();
		}
		super.onDestroy();
	}
}
