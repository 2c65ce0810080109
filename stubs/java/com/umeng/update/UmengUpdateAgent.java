/*
 * Stand-in for Umeng's self-update UmengUpdateAgent (the update service cannot be had here).
 * Written from the app's callers only. There is no update service, so every check answers
 * "no update" to the update listener, and nothing is ever downloaded or shown.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** the status the update listener gets: no new version */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** downloads never start, so this listener is never called */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
		if (updateListener != null)
			updateListener.onUpdateReturned(NO_UPDATE, null);
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	/** only a found update has a dialog; none is ever found */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
