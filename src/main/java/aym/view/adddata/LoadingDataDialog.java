/*
 * Builds its whole layout in code: a title-less dialog whose panel is a rounded, dark, horizontal
 * row holding a spinner and a white text line. The window is transparent, so only the panel shows.
 * setMessage can change the text at any time after construction.
 */
package aym.view.adddata;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载数据时显示的对话框：转圈加一行文字
 */
public class LoadingDataDialog extends Dialog {
	private final TextView tv_message;

	public LoadingDataDialog(Context context) {
		super(context);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp in pixels: density 2.0 gives 32 px. The same factor scales the corner radius and
		// the 32 dp spinner.
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		// ARGB: alpha 0xCC, about 80% opaque, over dark gray.
		bg.setColor(0xCC333333);
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));

		tv_message = new TextView(context);
		tv_message.setTextColor(Color.WHITE);
		tv_message.setPadding(padding, 0, 0, 0);
		layout.addView(tv_message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
		if (getWindow() != null) {
			// Clears the default dialog background so the rounded corners of the panel show.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}

	public void setMessage(int resId) {
		tv_message.setText(resId);
	}
}
