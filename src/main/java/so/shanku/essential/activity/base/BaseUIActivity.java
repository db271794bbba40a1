/*
 * Wraps each screen's layout in a shared frame that holds the title bar. setContentView inflates
 * the frame, puts the requested layout into its second child and looks up the title views. It also
 * installs a back button that closes the screen. Those views stay null until setContentView runs,
 * so initActivity, setCenter_title and setBtn_menu must come after it.
 */
package so.shanku.essential.activity.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import so.shanku.essential.R;

/**
 * 带标题栏的界面：内容放在 title 布局之下
 */
public class BaseUIActivity extends BaseActivity {

	protected View titleLayout;
	protected ImageView btn_back;
	protected TextView tv_title;
	protected ImageView btn_menu;

	@Override
	public void setContentView(int layoutResID) {
		View frame = LayoutInflater.from(this).inflate(R.layout.all_activity_view, null);
		// Child index 1 of the frame's root is the content slot, so the frame layout must keep
		// that order.
		ViewGroup content = (ViewGroup) ((ViewGroup) frame).getChildAt(1);
		// With attachToRoot true the screen layout goes straight into the slot and takes its
		// layout params from it.
		LayoutInflater.from(this).inflate(layoutResID, content, true);
		titleLayout = frame.findViewById(R.id.title_layout);
		btn_back = (ImageView) frame.findViewById(R.id.all_layout_back);
		tv_title = (TextView) frame.findViewById(R.id.head_title);
		btn_menu = (ImageView) frame.findViewById(R.id.title_menu_iv);
		btn_back.setImageResource(R.drawable.back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The frame, not the bare layout, becomes the content view.
		super.setContentView(frame);
	}

	/**
	 * @param showBack 是否显示返回按钮
	 * @param backRes 返回按钮图标
	 * @param backListener 返回按钮点击，null 为关闭界面
	 * @param titleRes 标题
	 * @param menuRes 右侧按钮图标，-1 为不显示
	 * @param menuListener 右侧按钮点击
	 */
	public void initActivity(boolean showBack, int backRes, View.OnClickListener backListener, int titleRes,
			int menuRes, View.OnClickListener menuListener) {
		btn_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		// backRes is applied even when the button is hidden.
		btn_back.setImageResource(backRes);
		// null keeps the default click set in setContentView, which finishes the screen.
		if (backListener != null) {
			btn_back.setOnClickListener(backListener);
		}
		setCenter_title(titleRes);
		// -1 leaves the menu button as the layout had it; it does not hide a button that is
		// already shown.
		if (menuRes != -1) {
			setBtn_menu(menuRes, menuListener);
		}
	}

	public void setCenter_title(int resId) {
		tv_title.setText(resId);
	}

	public void setCenter_title(String title) {
		tv_title.setText(title);
	}

	/** @param showBack 是否显示返回按钮 */
	public void setCenter_title(int resId, boolean showBack) {
		setCenter_title(resId);
		btn_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
	}

	public void setBtn_menu(int iconRes, View.OnClickListener listener) {
		btn_menu.setImageResource(iconRes);
		btn_menu.setVisibility(View.VISIBLE);
		btn_menu.setOnClickListener(listener);
	}
}
