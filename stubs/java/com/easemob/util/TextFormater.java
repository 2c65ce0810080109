/*
 * Stand-in for the Easemob IM SDK's com.easemob.util.TextFormater (the SDK cannot be had here).
 * Written from the app's callers only: file sizes shown in the chat rows.
 */
package com.easemob.util;

import java.util.Locale;

public class TextFormater {

	/** 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB" */
	public static String getDataSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", bytes / 1024f);
		} else if (bytes < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", bytes / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.2fGB", bytes / 1024f / 1024f / 1024f);
	}
}
