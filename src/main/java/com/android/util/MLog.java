/*
 * Forwards debug and error messages to Android's Log under the caller's tag.
 */
package com.android.util;

import android.util.Log;

/**
 * 日志输出
 */
public class MLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
