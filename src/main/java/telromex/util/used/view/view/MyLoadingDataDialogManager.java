/*
 * Wraps one LoadingDataDialog with a show counter, so that nested show() and dismiss() pairs from
 * several callers keep one loading dialog up until the last caller finishes. An init() factory
 * builds the dialog, using the default string resource when the message is null, and update()
 * changes its text. dismiss() hides the dialog only when the count is one or below, then resets
 * the count to zero. destroy() dismisses and drops the dialog, after which show, update and
 * dismiss only log a warning.
 */
package telromex.util.used.view.view;

import android.content.Context;

import aym.util.log.Log;
import aym.view.adddata.LoadingDataDialog;

import com.example.aymutilused2.R;

public class MyLoadingDataDialogManager {
    private final String TAG = MyLoadingDataDialogManager.class.getSimpleName();
    private LoadingDataDialog progressDialog;
    /** show() 的调用计数，只有最后一次 dismiss() 才真正隐藏对话框 */
    private int showCount = 0;
    private boolean isCancelable=true;

    private MyLoadingDataDialogManager(Context context, String loadingMsg) {

        progressDialog = new LoadingDataDialog(context);
        if(loadingMsg==null)
            progressDialog.setMessage(context.getString(R.string.text_loadingdata));
        else
            progressDialog.setMessage(loadingMsg);
        // Starts from the field's default true; setIsCancelable() changes it on the built dialog.
        progressDialog.setCancelable(isCancelable);

        /** setCanceledOnTouchOutside() 设置的是progressDialog是否在触摸Dialog之外取消Dialog */
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    /**
     * This applies to an already built dialog at once; after destroy() only the field is stored.
     */
    public void setIsCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        if (progressDialog != null) {
            progressDialog.setCancelable(isCancelable);
        }
    }

    public static MyLoadingDataDialogManager init(Context context) {
        return new MyLoadingDataDialogManager(context, null);
    }

    public static MyLoadingDataDialogManager init(Context context, String loadingMsg) {
        return new MyLoadingDataDialogManager(context, loadingMsg);
    }

    /**
     * The resource id is resolved to a string here, so it takes the same path as the String
     * overload.
     */
    public static MyLoadingDataDialogManager init(Context context, int resIdLoadingMsg) {
        return new MyLoadingDataDialogManager(context, context.getResources().getString(resIdLoadingMsg));
    }

    /**
     * This does not reset showCount, so a later show() keeps counting even though nothing appears.
     */
    public void destroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void show() {
        // The first show() displays the dialog, and so does a later one while the user has backed
        // it away; the rest just raise the count, e.g. three shows need three dismisses.
        if(showCount==0 || progressDialog != null && !progressDialog.isShowing()) {
            if (progressDialog != null) {
                progressDialog.show();
            } else {
                Log.w(TAG, "progressDialog not init");
            }
        }
        showCount++;
    }

    public void update(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        } else {
            Log.w(TAG, "progressDialog not init");
        }
    }

    public void update(int resId) {
        if (progressDialog != null) {
            progressDialog.setMessage(resId);
        } else {
            Log.w(TAG, "progressDialog not init");
        }
    }

    /**
     * hide() keeps the dialog for reuse, unlike destroy(). The count is clamped at zero, so two
     * shows followed by three dismisses leave it at 0 and the next show() displays the dialog
     * again.
     */
    public void dismiss() {
        if (showCount <= 1) {
            if (progressDialog != null) {
                progressDialog.hide();
            } else {
                Log.w(TAG, "progressDialog not init");
            }
            showCount = 0;
        }else{
            showCount--;
        }
    }
}
