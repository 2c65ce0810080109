/*
 * Measures the disk use of a file or a whole folder tree by recursive descent, and formats byte
 * counts for display in binary units.
 */
package com.android.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小统计
 */
public class CacheDetectUtil {

	/**
	 * Bytes of the file, or of all files under the folder. 0 for a path that does not exist.
	 */
	public static long getAutoFileOrFilesSize(String filePath) {
		return getSize(new File(filePath));
	}

	private static long getSize(File f) {
		long size = 0;
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			// listFiles gives null for a folder that cannot be read, and such a folder then counts
			// as 0 bytes.
			if (files != null) {
				for (File child : files) {
					size += getSize(child);
				}
			}
		} else if (f.exists()) {
			size = f.length();
		}
		return size;
	}

	/**
	 * Bytes as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB"; 0 gives "0B".
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (fileS == 0) {
			return "0B";
		} else if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			// Each unit step divides by 1024, so 1048575 bytes stays below the MB bound and shows
			// as "1024.00KB" after rounding.
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		}
		return df.format((double) fileS / 1073741824) + "GB";
	}
}
