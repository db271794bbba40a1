/*
 * Gives subclasses a shared toast helper and loading-dialog manager, both built from this activity
 * in onCreate after the base setup, and destroys the loading manager in onDestroy before the
 * parent's teardown runs.
 */
package aym.activity;

import android.os.Bundle;

import aym.view.toast.ToastUtil;

import net.tsz.afinal.FinalActivity;

import telromex.util.used.view.view.MyLoadingDataDialogManager;

public class AAAAcitivty extends FinalActivity
{
	protected ToastUtil toast;
	protected MyLoadingDataDialogManager loadingToast;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		toast = ToastUtil.initToast(this);
		loadingToast = MyLoadingDataDialogManager.init(this);
	}

	@Override
	protected void onDestroy()
	{
		if (loadingToast != null)
		{
			loadingToast.destroy();
		}
		super.onDestroy();
	}
}
