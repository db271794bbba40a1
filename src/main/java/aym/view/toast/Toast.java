/*
 * Wraps an android.widget.Toast made by makeText so callers hold this type; show passes straight
 * through to the platform toast.
 */
package aym.view.toast;

import android.content.Context;

/**
 * 对 android.widget.Toast 的包装
 */
public class Toast {
	private final android.widget.Toast toast;

	private Toast(android.widget.Toast toast) {
		this.toast = toast;
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return new Toast(android.widget.Toast.makeText(context, text, duration));
	}

	public void show() {
		toast.show();
	}
}
