package telromex.util.used.view.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由适配器提供子项的多列视图的基类（不是 android.widget.AdapterView）
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {
	/**
	 * Subclasses call performItemClick and performItemLongClick, while this class only holds the
	 * two listeners.
	 */
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	/**
	 * 通知子项被点击
	 *
	 * @return 有 OnItemClickListener 时返回 true
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			// The click sound plays only when a listener will handle the click.
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	/**
	 * 通知子项被长按
	 *
	 * @return OnItemLongClickListener 的返回值，没有时返回 false
	 */
	public boolean performItemLongClick(View view, int position, long id) {
		if (mOnItemLongClickListener != null) {
			// Returning false reports the long press as not consumed, so a normal click can still
			// follow it.
			return mOnItemLongClickListener.onItemLongClick(this, view, position, id);
		}
		return false;
	}

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
