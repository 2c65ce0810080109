/*
 * Horizontal adapter view that places fixed-width items side by side and scrolls by a pixel
 * offset. Item width is measured once from item 0 and cached in mItemWidth. fillList is the single
 * layout routine, called from onLayout, scrollTo and data changes. It moves every current child
 * into mRecycled and then rebuilds the visible range from adapter views that reuse them. Touches
 * go through a GestureDetector fed from dispatchTouchEvent: drags call scrollTo, and taps map to
 * the child under the finger.
 */
package com.obrenia.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列的列表: 各项等宽(取第一项的宽度), 只创建屏幕内可见的项。
 * 手指拖动或scrollTo(x)改变滚动位置, 点击一项时调用OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter = null;
	/**
	 * Adapter position of child 0; child i shows position mFirstPosition + i because fillList adds
	 * children in order.
	 */
	private int mFirstPosition = 0;
	/**
	 * Pixel offset of the content's left edge, clamped inside fillList to 0..count*mItemWidth -
	 * width.
	 */
	private int mScrollX = 0;
	/**
	 * 0 means not measured yet, which makes fillList measure item 0; setAdapter and data changes
	 * reset it so the width is taken again.
	 */
	private int mItemWidth = 0;
	/**
	 * Detached item views handed back to the adapter as convertView, last in, first out.
	 */
	private final List<View> mRecycled = new ArrayList<View>();
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mItemWidth = 0;
			fillList();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which increases the offset and
				// reveals later items; clamping happens in fillList.
				scrollTo(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Child bounds and the tap share this view's coordinates, so the first child
					// spanning e.getX() is the tapped item.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		mItemWidth = 0;
		removeAllViewsInLayout();
		mRecycled.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚动到第position项 */
	@Override
	public void setSelection(int position) {
		// Before item 0 has been measured mItemWidth is 0, so this scrolls to the start.
		scrollTo(position * mItemWidth);
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	/** 横向滚动到x像素处, 超出范围时停在两端 */
	public void scrollTo(int x) {
		mScrollX = x;
		fillList();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the view takes item 0's height plus vertical padding, capped by
		// an AT_MOST limit; the measured view goes to mRecycled for reuse.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			View first = obtainView(0);
			measureItem(first);
			mRecycled.add(first);
			int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		fillList();
	}

	private View obtainView(int position) {
		View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
		return mAdapter.getView(position, convert, this);
	}

	private void measureItem(View child) {
		LayoutParams lp = child.getLayoutParams();
		int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Before the first layout getHeight() is 0 and the item is measured unconstrained;
		// afterwards items are forced to the inner height.
		int height = getHeight() > 0 ? getHeight() - getPaddingTop() - getPaddingBottom() : 0;
		int heightSpec = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	/** 按当前滚动位置重新放置可见的项 */
	private void fillList() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (mAdapter == null || mAdapter.getCount() == 0 || width <= 0) {
			mFirstPosition = 0;
			invalidate();
			return;
		}
		int count = mAdapter.getCount();
		if (mItemWidth == 0) {
			View first = obtainView(0);
			measureItem(first);
			// At least 1, so the later division by mItemWidth cannot divide by zero.
			mItemWidth = Math.max(1, first.getMeasuredWidth());
			mRecycled.add(first);
		}
		// Example: 10 items of 100 px in 350 px give maxScroll 650; an offset of 230 makes
		// position 2 first at x = -30, then 70, 170 and 270, and position 6 at 370 ends the loop.
		int maxScroll = Math.max(0, count * mItemWidth - width);
		mScrollX = Math.max(0, Math.min(mScrollX, maxScroll));
		mFirstPosition = mScrollX / mItemWidth;
		for (int position = mFirstPosition; position < count; position++) {
			int x = getPaddingLeft() + position * mItemWidth - mScrollX;
			if (x >= getPaddingLeft() + width) {
				break;
			}
			View child = obtainView(position);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			measureItem(child);
			child.layout(x, getPaddingTop(), x + mItemWidth, getPaddingTop() + child.getMeasuredHeight());
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
