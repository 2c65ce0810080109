/*
 * Draws a drawable through three matrices. baseMatrix fits the image centred in the view,
 * suppMatrix holds the user's zoom and pan, and drawMatrix combines the two plus a bounds
 * correction. Pinching, double taps and drags change suppMatrix and then call applyMatrix, which
 * keeps the image centred or filling the view before setting the image matrix. The base fit is
 * recomputed whenever the drawable or the view's frame changes, and a new drawable also resets the
 * zoom.
 */
package com.obrenia.photo.ui.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原，放大后可拖动；未放大时不拦截滑动，翻页交给外层 ViewPager。
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageView honours setImageMatrix only with the MATRIX scale type, and that matrix is the
		// only thing positioning the image here.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The zoom is clamped to the range 1–3, and the step is rescaled to land exactly
				// on the limit. At scale 2.5, a pinch factor of 1.5 would give 3.75, so the target
				// becomes 3 and the applied factor is 1.2.
				float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
				factor = target / getScale();
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 returns to the fitted view; otherwise the image zooms 2× around
				// the tap point.
				if (getScale() > 1f) {
					suppMatrix.reset();
				} else {
					suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At scale 1, drags are ignored so the outer pager can take the swipe. The
				// distances are negated because GestureDetector reports them opposite to the
				// finger's movement.
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}
		});
	}

	/** 当前相对适应屏幕时的放大倍数 */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Reads only the x scale of suppMatrix. This works as the zoom because suppMatrix is only
		// ever scaled uniformly and translated.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 放大时自己处理拖动，不让外层 ViewPager 翻页
		if (getParent() != null) {
			// Multi-touch also blocks interception, so a pinch is not mistaken for a page swipe.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// The event is always consumed so that both detectors receive the whole gesture.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用，此时矩阵还未创建
		if (suppMatrix != null) {
			suppMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// A changed frame means a new view size, so the fit-to-view matrix must be rebuilt.
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			updateBaseMatrix();
		}
		return changed;
	}

	/** 图片居中并整张显示 */
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		baseMatrix.reset();
		// Before layout, or when the drawable has no intrinsic size, the base matrix stays the
		// identity.
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** 拖动不超出图片边缘 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = offset(rect.left, rect.right, getWidth());
			float dy = offset(rect.top, rect.bottom, getHeight());
			// The correction is also added to suppMatrix so that the clamped position carries into
			// the next gesture.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(drawMatrix);
	}

	/** 比视图小时居中，否则移到不露出空白 */
	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// Worked values for a 1080-wide view: an image spanning -100..900 gets 140, centring
			// it at 40..1040. One spanning 50..1550 gets -50. One spanning -920..900 gets 180, so
			// its right edge meets the view's right edge.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
