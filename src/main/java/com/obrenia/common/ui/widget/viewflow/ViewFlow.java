/*
 * Pager built on AdapterView. resetViews creates every adapter item at once, and onLayout places
 * child i at i times the view width, so the scroll offset picks the visible page. Touch handling
 * records the down point and intercepts once horizontal movement passes the touch slop. It then
 * drags the offset within 0..last page, and on release setSelection snaps to the nearest page.
 * Every offset change reaches the indicator through onScrollChanged, while onSwitched fires only
 * when setSelection lands on a different page.
 */
package com.obrenia.common.ui.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向翻页的视图: 适配器的每一项占满整个宽度, 左右拖动后停在最近的一页。
 * 滚动时通知指示器的onScrolled, 停在新的一页时通知其onSwitched。
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		/**
		 * 停在新的一页时调用
		 * 
		 * @param view
		 *            该页的视图
		 * @param position
		 *            该页的位置
		 */
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter = null;
	private FlowIndicator mIndicator = null;
	/**
	 * Index of the settled page, which is also its child index, since children map one to one to
	 * adapter positions.
	 */
	private int mCurrentPosition = 0;

	private final int mTouchSlop;
	private float mDownX;
	private int mDownScroll;
	private boolean mDragging = false;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrentPosition = 0;
		resetViews();
	}

	/** 设置页码指示器, 指示器随之滚动 */
	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		// The indicator reads getChildWidth here, and that is 0 until this view has been laid out.
		mIndicator.setViewFlow(this);
	}

	/** 每一页的宽度 */
	public int getChildWidth() {
		return getWidth();
	}

	/** 页数 */
	public int getViewsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		// Children are indexed by adapter position, so the page view is child mCurrentPosition;
		// null when no such child exists.
		return mCurrentPosition < getChildCount() ? getChildAt(mCurrentPosition) : null;
	}

	/** 翻到第position页 */
	@Override
	public void setSelection(int position) {
		int count = getViewsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range positions clamp to the first or last page; for example, 7 with 3 pages
		// scrolls to page 2.
		position = Math.max(0, Math.min(position, count - 1));
		scrollTo(position * getChildWidth(), 0);
		if (position != mCurrentPosition) {
			mCurrentPosition = position;
			if (mIndicator != null) {
				mIndicator.onSwitched(getSelectedView(), position);
			}
		}
	}

	private void resetViews() {
		removeAllViewsInLayout();
		for (int i = 0; i < getViewsCount(); i++) {
			// No view recycling: each rebuild asks the adapter for fresh views with a null
			// convertView.
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp
					: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		requestLayout();
		// The indicator's measured width depends on the page count, so it is remeasured here.
		if (mIndicator instanceof View) {
			((View) mIndicator).requestLayout();
			((View) mIndicator).invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		if (changed) {
			// After a size change the offset is recomputed from the new width, so the same page
			// stays in view.
			scrollTo(mCurrentPosition * w, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// The down point is recorded here too, because when a child handles the touch,
			// onTouchEvent may never see ACTION_DOWN.
			mDownScroll = getScrollX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = mDragging || Math.abs(ev.getX() - mDownX) > mTouchSlop;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int max = Math.max(0, (getViewsCount() - 1) * getChildWidth());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownScroll = getScrollX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The offset follows the finger from its value at down; for example, 3 pages of 400 px
			// allow 0..800.
			int x = mDownScroll - (int) (ev.getX() - mDownX);
			scrollTo(Math.max(0, Math.min(x, max)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Adding half a page before dividing rounds to the nearest page: offset 620 with width
			// 400 gives (620 + 200) / 400 = 2.
			int w = getChildWidth();
			// 停在最近的一页
			setSelection(w > 0 ? (getScrollX() + w / 2) / w : 0);
			return true;
		}
		return true;
	}
}
