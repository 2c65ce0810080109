/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had here: the
 * project only reports page and activity times to it and reads nothing back, so every call does
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
