/*
 * Shows short platform toasts for the one Context fixed at initToast; the resource-id overload
 * resolves the text through that Context, then shows it like plain text.
 */
package aym.view.toast;

import android.content.Context;

/**
 * 显示短提示
 */
public class ToastUtil {
	private final Context context;

	private ToastUtil(Context context) {
		this.context = context;
	}

	public static ToastUtil initToast(Context context) {
		return new ToastUtil(context);
	}

	public void showToast(int resId) {
		showToast(context.getString(resId));
	}

	public void showToast(String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}
}
