/*
 * Wraps setting a View background so one call works on every API level.
 */
package com.obrenia.common.ui.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * 不同SDK版本间的兼容调用
 */
public class SdkCompatUtils {

	/** 设置View的背景, API 16以下使用setBackgroundDrawable */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setViewBackground(View view, Drawable background) {
		// setBackground exists only from API 16; older devices fall back to the deprecated
		// setBackgroundDrawable, which the annotations silence.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
}
