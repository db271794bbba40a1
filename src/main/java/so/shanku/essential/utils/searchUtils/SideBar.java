/*
 * Draws the letters in equal horizontal bands and maps touches to bands. dispatchTouchEvent finds
 * the band under the finger. On each change of band it tells the listener, updates the overlay
 * TextView and redraws. choose carries the touched band from touch handling to onDraw, which
 * highlights it.
 */
package so.shanku.essential.utils.searchUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import so.shanku.essential.R;

/**
 * Letter bar down the side of a brand list: A to Z and "#". Touching or dragging over a letter
 * tells the listener and shows the letter in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {

	public static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** Index of the letter under the finger, -1 when not touched. */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / letters.length;
		// Text fills 80% of a band but is capped at 12sp. A 540-pixel bar gives 20-pixel bands, so
		// 16 is used whenever 12sp exceeds it.
		float textSize = Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
			// The baseline sits halfway through the band plus half the text size, which roughly
			// centres each letter. With band 20 and size 16, letter 0 is drawn at y 18.
			float yPos = singleHeight * i + (singleHeight + textSize) / 2f;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The touch y is scaled to a band index. y 270 of 540 gives 0.5 times 27, which is 13.5
		// and truncates to 13 ("N"). Drags below the bar give 27 or more, and drags well above it
		// give negative values.
		int c = (int) (event.getY() / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundResource(R.drawable.sortlistview_sidebar_background);
			// The callback fires only when the band changes, so dragging within one letter never
			// repeats it, and an index outside the bar keeps the last letter.
			if (choose != c && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
		}
		// Every event is consumed, so the bar receives the whole gesture through to the finger
		// lifting.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
