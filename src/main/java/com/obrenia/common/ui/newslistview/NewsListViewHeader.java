/*
 * A loading-indicator header: a centred small spinner plus text inside an inner layout, shown or
 * collapsed according to the NewsListView state passed to setState.
 */
package com.obrenia.common.ui.newslistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * NewsListView的头部: 加载时显示进度和"正在加载...", 其余状态隐藏
 */
public class NewsListViewHeader extends LinearLayout {

	private final LinearLayout mContent;

	public NewsListViewHeader(Context context) {
		super(context);
		mContent = new LinearLayout(context);
		mContent.setGravity(Gravity.CENTER);
		// 10dp converted to pixels (density 2 gives 20 px), used for the top and bottom padding
		// and for the gap before the text.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mContent.setPadding(0, padding, 0, padding);
		mContent.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(padding, 0, 0, 0);
		mContent.addView(text);
		// The spinner and text live in an inner layout so that hide() sets only that layout to
		// GONE; the outer view stays attached but wraps to zero height.
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 显示加载中 */
	public void loading() {
		mContent.setVisibility(View.VISIBLE);
	}

	/** 隐藏(头部高度为0) */
	public void hide() {
		mContent.setVisibility(View.GONE);
	}

	/** NewsListView.STATE_*: 准备加载和加载中时显示, 其余隐藏 */
	public void setState(int state) {
		if (state == NewsListView.STATE_READY || state == NewsListView.STATE_LOADING) {
			loading();
		} else {
			hide();
		}
	}
}
