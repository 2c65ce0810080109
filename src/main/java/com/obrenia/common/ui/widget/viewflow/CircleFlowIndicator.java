/*
 * Page indicator that draws one outlined dot per ViewFlow page and a filled dot over them.
 * ViewFlow pushes scroll offsets through onScrolled and page changes through onSwitched. The
 * filled dot follows the scroll as a fraction of the page width. While that width is 0 it falls
 * back to the current page.
 */
package com.obrenia.common.ui.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用一排圆点表示ViewFlow的页数, 实心圆点随ViewFlow的滚动移动。
 * 子类可重写recompute*改变圆点数、当前位置和滚动位置(如循环翻页)。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow mViewFlow = null;
	private int mScroll = 0;
	private int mFlowWidth = 0;
	private int mCurrentPosition = 0;
	/**
	 * 4dp in pixels; dots are spaced 4 radii apart, which is one diameter plus a gap of one
	 * diameter.
	 */
	private final float mRadius;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mPaintInactive.setStyle(Paint.Style.STROKE);
		mPaintInactive.setColor(Color.GRAY);
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(Color.WHITE);
	}

	/** 圆点数 */
	protected int recomputeViewsCount(int count) {
		return count;
	}

	/** 第pos页对应的圆点 */
	protected int recomputePosition(int pos) {
		return pos;
	}

	/** 实心圆点按此滚动位置移动 */
	protected int recomputeScroll(int scroll, int flowWidth) {
		return scroll;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		mFlowWidth = view.getChildWidth();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mScroll = h;
		// Width is read again on every scroll because it is still 0 if setViewFlow ran before the
		// flow was laid out.
		mFlowWidth = mViewFlow.getChildWidth();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mCurrentPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mViewFlow == null ? 0 : recomputeViewsCount(mViewFlow.getViewsCount());
		// Example: density 2 gives radius 8, so 5 pages need 5 * 32 = 160 px plus padding, and the
		// height is 8 * 2 + 2 = 18 px plus padding.
		int w = (int) (count * mRadius * 4) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mRadius * 2 + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewFlow == null) {
			return;
		}
		int count = recomputeViewsCount(mViewFlow.getViewsCount());
		float spacing = mRadius * 4;
		// Centres the row: the first dot's centre is half the unused width plus half a spacing.
		float left = (getWidth() - count * spacing) / 2 + spacing / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius, mPaintInactive);
		}
		// 滚动位置换算成圆点间的位置; 宽度未知时用当前页
		float active = mFlowWidth > 0 ? recomputeScroll(mScroll, mFlowWidth) / (float) mFlowWidth
				: recomputePosition(mCurrentPosition);
		// A scroll of 540 with 360 px pages gives 1.5, which puts the filled dot halfway between
		// the second and third dots.
		canvas.drawCircle(left + active * spacing, cy, mRadius, mPaintActive);
	}
}
