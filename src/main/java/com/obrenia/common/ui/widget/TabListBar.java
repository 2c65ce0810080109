/*
 * Horizontal tab bar that rebuilds all its tab views from a SelectableAdapter whenever the
 * adapter, fill mode or data changes. mSelection keeps the chosen index across rebuilds and is
 * reapplied after each one. Clicks route through onTabClicked, which calls the click listener
 * first. If the clicked index differs from the current one, it then updates the selection and
 * calls the change listener.
 */
package com.obrenia.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obrenia.common.ui.widget.adapter.SelectableAdapter;

/**
 * 横向标签栏: 每个标签由SelectableAdapter创建, 同一时间只有一个标签处于选中状态。
 * 点击标签时先通知OnTabClickListener, 选中的标签改变时再通知OnSelectedTabChangedListener;
 * setSelection只改变选中状态, 不通知。
 */
public class TabListBar extends LinearLayout {

	public interface OnSelectedTabChangedListener {
		void onSelectedTabChanged(int index);
	}

	public interface OnTabClickListener {
		void onTabClick(View v, int index);
	}

	/** 标签的宽度: MatchParent 为各标签平分标签栏的宽度 */
	public enum FillTabsMode {
		MatchParent
	}

	private SelectableAdapter mAdapter = null;
	private FillTabsMode mFillTabsMode = FillTabsMode.MatchParent;
	/**
	 * -1 means nothing is selected; the value is kept even without an adapter so createTabs can
	 * apply it later.
	 */
	private int mSelection = -1;
	private OnSelectedTabChangedListener mlSelectedTabChanged = null;
	private OnTabClickListener mlTabClick = null;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			createTabs();
		}

		@Override
		public void onInvalidated() {
			createTabs();
		}
	};

	public TabListBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TabListBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(SelectableAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		createTabs();
	}

	public void setFillTabsMode(FillTabsMode mode) {
		mFillTabsMode = mode;
		createTabs();
	}

	public void setOnSelectedTabChangedListener(OnSelectedTabChangedListener l) {
		mlSelectedTabChanged = l;
	}

	public void setOnTabClickListener(OnTabClickListener l) {
		mlTabClick = l;
	}

	/** 选中第index个标签, 原来选中的标签取消选中 */
	public void setSelection(int index) {
		// Stored before the adapter check; an index outside 0..count-1 leaves every tab
		// unselected.
		mSelection = index;
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			boolean selected = i == index;
			// Tabs that have a view go through check with that view; positions beyond the child
			// count only get select or unselect on the adapter.
			if (i < getChildCount()) {
				mAdapter.check(i, getChildAt(i), selected);
			} else if (selected) {
				mAdapter.select(i);
			} else {
				mAdapter.unselect(i);
			}
		}
	}

	private void createTabs() {
		// Every tab view is recreated with a null convertView, and each click listener captures
		// its own final index.
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int index = i;
			View tab = mAdapter.getView(i, null, this);
			// MatchParent uses width 0 with weight 1, so tabs split the bar equally; for example,
			// 4 tabs in 400 px are 100 px each.
			LayoutParams lp = mFillTabsMode == FillTabsMode.MatchParent
					? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addView(tab, lp);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClicked(v, index);
				}
			});
		}
		if (mSelection >= 0) {
			setSelection(mSelection);
		}
	}

	private void onTabClicked(View v, int index) {
		if (mlTabClick != null) {
			mlTabClick.onTabClick(v, index);
		}
		// Clicking the tab that is already selected fires only onTabClick.
		if (index != mSelection) {
			setSelection(index);
			if (mlSelectedTabChanged != null) {
				mlSelectedTabChanged.onSelectedTabChanged(index);
			}
		}
	}
}
