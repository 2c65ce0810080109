/*
 * Adds nothing to ExpandGridView and is measured tall enough for all its cells.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 详情页的图片格子，与 ExpandGridView 一样撑开高度。
 */
public class MyGridView extends ExpandGridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
