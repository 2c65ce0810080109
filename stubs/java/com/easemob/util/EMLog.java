/*
 * Stand-in for the Easemob IM SDK's com.easemob.util.EMLog (the SDK cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
