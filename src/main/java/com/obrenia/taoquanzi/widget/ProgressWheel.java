/*
 * Draws a 90-degree arc that moves on 8 degrees each frame and schedules the next frame 16 ms
 * later for as long as the view is visible.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的等待标志：一段圆弧绕中心不停转动。
 */
public class ProgressWheel extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();
	private int angle = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#2e9e4f"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke keeps the thick line inside the view's edges.
		float inset = paint.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, angle, 90, false, paint);
		// Wraps at 360, so a full turn takes 45 frames, about 0.72 s at 16 ms each.
		angle = (angle + 8) % 360;
		// 可见时继续转
		if (getVisibility() == View.VISIBLE) {
			postInvalidateDelayed(16);
		}
	}
}
