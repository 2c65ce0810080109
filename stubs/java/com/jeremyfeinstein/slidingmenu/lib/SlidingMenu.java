/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which can't be had
 * here. Written from this project's callers only: the content lies above one or two menus; dragging
 * the content sideways uncovers the menu on that side (past half way it stays open, else it
 * closes again), dragging it back covers the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final Behind mMenu, mSecondaryMenu;
	private final FrameLayout mContent;
	private int mMode = LEFT;
	private int mAboveOffset = 0;
	private int mBehindOffsetLeft = 0, mBehindOffsetRight = 0;
	private float mBehindScrollScale = 0;
	private float mFadeDegree = 0;
	private int mTouchModeAbove = 0;
	private CanvasTransformer mTransformer = null;

	/** 打开的菜单所在的一侧: -1 左边, 1 右边, 0 都未打开 */
	private int mSide = 0;
	private float mPercentOpen = 0;

	private final int mTouchSlop;
	private final int mEdge;
	private float mDownX;
	/** 按下时内容移开的距离, 向右为正 */
	private float mStartOffset;
	private boolean mDragging = false;
	private boolean mFromEdge = false;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdge = (int) (20 * context.getResources().getDisplayMetrics().density);
		mMenu = new Behind(context);
		mSecondaryMenu = new Behind(context);
		mContent = new FrameLayout(context);
		addView(mMenu);
		addView(mSecondaryMenu);
		addView(mContent);
		layoutMenus();
	}

	/** 上层内容的容器 */
	public FrameLayout getContent() {
		return mContent;
	}

	public void setMenu(int res) {
		mMenu.removeAllViews();
		mMenu.addView(inflate(getContext(), res, null));
	}

	public void setSecondaryMenu(int res) {
		mSecondaryMenu.removeAllViews();
		mSecondaryMenu.addView(inflate(getContext(), res, null));
	}

	public void setMode(int mode) {
		// Any int is taken here: a value that is none of LEFT, RIGHT or LEFT_RIGHT acts like LEFT,
		// since menuAt gives the main menu for the left side and null for the right; the library
		// throws IllegalStateException for such a mode.
		mMode = mode;
		mSide = 0;
		mPercentOpen = 0;
		layoutMenus();
	}

	/** 只记下设置: 这里关闭菜单时内容总是占满整个视图 */
	public void setAboveOffset(int offset) {
		mAboveOffset = offset;
	}

	public void setBehindOffset(int left, int right) {
		mBehindOffsetLeft = left;
		mBehindOffsetRight = right;
		layoutMenus();
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		// No range check here; the library throws for a fade degree outside 0 to 1.
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		// Any int is taken here, and every value but TOUCHMODE_FULLSCREEN means dragging starts
		// only within mEdge of either side; the library throws for a value that is not one of its
		// TOUCHMODE_ constants.
		mTouchModeAbove = mode;
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		mTransformer = t;
	}

	/** side 一侧的菜单: 左边是主菜单(RIGHT 模式时主菜单在右边), LEFT_RIGHT 模式的右边是第二菜单 */
	private Behind menuAt(int side) {
		if (side < 0) {
			return mMode == RIGHT ? null : mMenu;
		}
		if (side > 0) {
			return mMode == RIGHT ? mMenu : mMode == LEFT_RIGHT ? mSecondaryMenu : null;
		}
		return null;
	}

	/** 菜单宽度: 视图宽度减去露出的内容宽度 */
	private int menuWidth(int side) {
		int w = getWidth() - (side < 0 ? mBehindOffsetLeft : mBehindOffsetRight);
		return w > 0 ? w : 0;
	}

	private void layoutMenus() {
		Behind open = menuAt(mSide);
		for (Behind b : new Behind[] { mMenu, mSecondaryMenu }) {
			b.setVisibility(b == open && mPercentOpen > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (open == null) {
			mContent.setTranslationX(0);
			return;
		}
		int w = menuWidth(mSide);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) open.getLayoutParams();
		lp.width = w;
		lp.gravity = mSide < 0 ? Gravity.LEFT : Gravity.RIGHT;
		open.setLayoutParams(lp);
		// 内容移开菜单宽度的 percentOpen, 菜单按 behindScrollScale 随之移入
		mContent.setTranslationX(-mSide * w * mPercentOpen);
		open.setTranslationX(mSide * w * (1 - mPercentOpen) * mBehindScrollScale);
		open.invalidate();
	}

	private void setOpen(int side, float percent) {
		mSide = percent > 0 ? side : 0;
		mPercentOpen = percent > 0 ? Math.min(percent, 1f) : 0;
		layoutMenus();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutMenus();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mStartOffset = mSide == 0 ? 0 : -mSide * mPercentOpen * menuWidth(mSide);
			mDragging = false;
			// 非全屏触摸模式只从边缘开始拖动
			mFromEdge = mTouchModeAbove == TOUCHMODE_FULLSCREEN || mSide != 0
					|| mDownX < mEdge || mDownX > getWidth() - mEdge;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mFromEdge && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				onInterceptTouchEvent(ev);
			}
			if (mDragging) {
				drag(ev.getX() - mDownX);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				drag(ev.getX() - mDownX);
				// 过半则完全打开, 否则关闭
				setOpen(mSide, mPercentOpen > 0.5f ? 1f : 0f);
			}
			return true;
		}
		return true;
	}

	/** 手指移动 dx: 向右移动露出左边菜单, 向左移动露出右边菜单 */
	private void drag(float dx) {
		float pos = mStartOffset + dx;
		int side = pos > 0 ? -1 : pos < 0 ? 1 : 0;
		if (side == 0 || menuAt(side) == null || menuWidth(side) == 0) {
			setOpen(0, 0);
		} else {
			setOpen(side, Math.abs(pos) / menuWidth(side));
		}
	}

	/**
	 * A menu layer: draws the fade over itself and lets the transformer change its canvas, both by
	 * how far the menu is open.
	 */
	private class Behind extends FrameLayout {
		Behind(Context context) {
			super(context);
			setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			canvas.save();
			if (mTransformer != null) {
				mTransformer.transformCanvas(canvas, mPercentOpen);
			}
			super.dispatchDraw(canvas);
			canvas.restore();
			int alpha = (int) (mFadeDegree * (1 - mPercentOpen) * 255);
			if (alpha > 0) {
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
			}
		}
	}
}
