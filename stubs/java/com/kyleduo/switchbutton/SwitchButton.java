/*
 * Stand-in for the SwitchButton library (com.kyleduo.switchbutton), which can't be had here. The
 * project uses it only as a CompoundButton from its layouts: a click toggles it, setChecked calls
 * the listener when the state changes. It draws a track with a round thumb at the "on" (right,
 * green) or "off" (left, grey) end.
 */
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		setMinWidth((int) (48 * density));
		setMinHeight((int) (28 * density));
		setClickable(true);
	}

	/**
	 * Unlike the real SwitchButton, the thumb jumps with no animation and none of the library's
	 * own attributes, such as its tint colour, is read.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 3, mPaint);
	}
}
