/*
 * Horizontal scroll view that hands a drag back to its ancestors once it is scrolled to an edge
 * and the finger keeps moving past that edge. dispatchTouchEvent keeps a copy of the ACTION_DOWN
 * event, and both interception and touch handling measure each move against that copy using the
 * paging touch slop. At an edge they clear the disallow-intercept flag up the hierarchy and skip
 * this view's own scrolling. The stored event is recycled on up, on cancel or on detach.
 */
package com.obrenia.common.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class NestableHorizontalScrollView extends HorizontalScrollView {

	private MotionEvent lastEv;
    private int mTouchSlop;

	public NestableHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

    public NestableHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public NestableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Moves are compared against the paging slop rather than the ordinary touch slop.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    private boolean isRightEdge() {
        boolean result = false;
        int x = getScrollX();
        View child = getChildAt(0);
        if(getChildCount() > 0) {
            int right = child.getRight();
            // This is the largest scrollX: for example, a child right of 1200 and a width of 400
            // give 800.
            int leftBound = right - getWidth();
            if(x == leftBound) {
                result = true;
            }
        }
        return result;
    }

    private boolean isLeftEdge() {
        int x = getScrollX();
        return x == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if(MotionEvent.ACTION_DOWN == action) {
            // A copy is taken because the framework reuses the dispatched event after this call.
            lastEv = MotionEvent.obtain(ev);
        } else if(MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            lastEv.recycle();
            lastEv = null;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if(MotionEvent.ACTION_MOVE == action) {
            float deltaX = ev.getX() - lastEv.getX();
            float deltaY = ev.getY() - lastEv.getY();
            if((Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop)) {
                // deltaX is measured from the down point: at the left edge with a slop of 16, a
                // down at x 100 and a move to x 130 give 30, which is past the slop and rightward,
                // so the gesture is handed over.
                if(isLeftEdge() && deltaX > 0 || isRightEdge() && deltaX < 0) {
                    // Clears disallow-intercept on the ancestors so an ancestor can intercept the
                    // rest of the gesture.
                    requestDisallowInterceptTouchEvent(false);
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        int action = ev.getAction();
        if(MotionEvent.ACTION_MOVE == action) {
            float deltaX = ev.getX() - lastEv.getX();
            float deltaY = ev.getY() - lastEv.getY();
            if((Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop)) {
                if(isLeftEdge() && deltaX > 0 || isRightEdge() && deltaX < 0) {
                    requestDisallowInterceptTouchEvent(false);
                    // Returns false without calling super, so this view doesn't scroll on past the
                    // edge.
                    return handled;
                }
            }
        }

        handled = super.onTouchEvent(ev);

        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the copy when the gesture never finished with up or cancel.
        if(lastEv != null) {
            lastEv.recycle();
            lastEv = null;
        }
    }
}
