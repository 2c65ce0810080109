/*
 * Returns the screen height in pixels from the context's display metrics, with no conversion to
 * dp.
 */
package com.obrenia.common.ui.util;

import android.content.Context;

/**
 * 设备屏幕信息
 */
public class DeviceUtil {

	/** 屏幕高度(像素) */
	public static int getScreenPixelHeightByContext(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
