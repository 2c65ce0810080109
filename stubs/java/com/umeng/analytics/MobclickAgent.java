/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), which can't be had here: the
 * project only reports page and activity times to it and reads nothing back, so each report is
 * written to the log (tag "MobclickAgent") instead of being sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Here the flag is only logged; onResume and onPause log every activity alike, whatever it was
	 * set to.
	 */
	public static void openActivityDurationTrack(boolean enable) {
		Log.i(TAG, "openActivityDurationTrack " + enable);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "onPageEnd " + page);
	}
}
