/*
 * A plain ProgressBar that passes the platform horizontal style as its default style attribute in
 * both constructors, so it draws as a bar rather than a spinner unless a layout style overrides
 * it.
 */
package com.obrenia.common.ui.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 细长的横向进度条; setIndeterminate(true)后显示不停移动的进度
 */
public class SmoothProgressBar extends ProgressBar {

	public SmoothProgressBar(Context context) {
		this(context, null);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
