/*
 * Reuses JobSelectPopWindow unchanged under its own name.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;

/**
 * 简历和招聘的岗位选择下拉框，与 JobSelectPopWindow 相同：点选一项后关闭。
 */
public class ResumeJobPopWindow extends JobSelectPopWindow {

	public ResumeJobPopWindow(Context context) {
		super(context);
	}
}
