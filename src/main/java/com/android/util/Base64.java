/*
 * Wraps the platform Base64 codec with the NO_WRAP flag, so encoded text never carries line breaks
 * and decode reads that same one-line form.
 */
package com.android.util;

/**
 * 标准Base64编码(RFC 4648)，不换行
 */
public class Base64 {

	/**
	 * Encodes with the standard alphabet and '=' padding, on one line.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * The inverse of {@link #encode(byte[])}.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
	}
}
