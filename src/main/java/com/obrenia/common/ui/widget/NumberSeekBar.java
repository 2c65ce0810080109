/*
 * SeekBar that draws its progress number as text above the thumb after the bar itself is drawn.
 * setMyPadding reserves the text height in the top padding, and the two offset setters shift where
 * the text lands.
 */
package com.obrenia.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 在滑块上方显示当前数值的SeekBar, getText返回该数值
 */
public class NumberSeekBar extends SeekBar {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mTextBounds = new Rect();
	private int mImagePaddingLeft = 0, mImagePaddingTop = 0;
	private int mTextPaddingLeft = 0, mTextPaddingTop = 0;

	public NumberSeekBar(Context context) {
		this(context, null);
	}

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.seekBarStyle);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(30);
	}

	/** 当前数值的文字 */
	public String getText() {
		return String.valueOf(getProgress());
	}

	public void setTextSize(int size) {
		mPaint.setTextSize(size);
		requestLayout();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	/** 进度条的内边距; 上边距之上另留出数值文字的高度 */
	public void setMyPadding(int left, int top, int right, int bottom) {
		// Text size is rounded to whole pixels, so top 10 with size 30 gives 40; call this after
		// setTextSize, since the size is read only here.
		setPadding(left, top + (int) (mPaint.getTextSize() + 0.5f), right, bottom);
	}

	/** 数值(连同其底图)相对滑块的偏移 */
	public void setImagePadding(int left, int top) {
		mImagePaddingLeft = left;
		mImagePaddingTop = top;
		invalidate();
	}

	/** 数值文字在其底图内的偏移 */
	public void setTextPadding(int left, int top) {
		mTextPaddingLeft = left;
		mTextPaddingTop = top;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getText();
		mPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		// Thumb centre in pixels: width 500 with 20 px padding on each side and progress 50 of 100
		// gives 20 + 460 * 0.5 = 250; a max of 0 puts it at the left padding.
		float thumbX = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
		float x = thumbX - mTextBounds.width() / 2f + mImagePaddingLeft + mTextPaddingLeft;
		// The baseline sits mTextBounds.bottom above the top padding, so the lowest glyph pixel
		// rests on it before the offsets are added.
		float y = getPaddingTop() - mTextBounds.bottom + mImagePaddingTop + mTextPaddingTop;
		canvas.drawText(text, x, y, mPaint);
	}
}
