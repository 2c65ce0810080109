/*
 * Draws 27 index letters evenly down the view and maps a finger's height to one of them. While the
 * bar is pressed, it shades the background, highlights the letter, reports it to the listener and
 * shows it in the attached TextView, but only when the letter changes. Lifting or cancelling
 * restores the plain look through ReInit.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母条：手指按到或滑到一个字母时告诉监听者，并在屏幕中间的 TextView 里显示这个字母，
 * 抬起时隐藏。
 */
public class SideBar extends View {
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** index in letters of the letter under the finger, -1 when none */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer slot height: with 550 px each letter gets 20 px, and the 10 px left over stay
		// blank at the bottom.
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#2e9e4f") : Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			// The text is 80% of the slot but never larger than 14sp, so a tall bar does not get
			// huge letters.
			paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline sits at the bottom of slot i, e.g. 60 px for C (index 2) with 20 px
			// slots.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// The share of the height times 27: y 100 on a 540 px bar gives 5, the letter F; touches
		// above or below the bar fall outside 0 to 26 and are ignored below.
		final int c = (int) (event.getY() / getHeight() * letters.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			ReInit();
		} else {
			setBackgroundDrawable(new ColorDrawable(0x22000000));
			// The listener fires once per change of letter, not on every move within the same
			// letter.
			if (oldChoose != c && c >= 0 && c < letters.length) {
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
		// Every event is consumed, so the bar keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	/**
	 * Back to the untouched look: no letter chosen, no background, the letter view hidden.
	 */
	public void ReInit() {
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		choose = -1;
		if (mTextDialog != null) {
			mTextDialog.setVisibility(View.INVISIBLE);
		}
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
