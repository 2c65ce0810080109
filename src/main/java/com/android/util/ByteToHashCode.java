/*
 * Renders bytes as lowercase hex text; null or empty input gives an empty string.
 */
package com.android.util;

/**
 * 字节数组转十六进制字符串
 */
public class ByteToHashCode {

	/**
	 * Two lowercase hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src != null) {
			for (byte b : src) {
				// The mask drops the sign bits of the shift: (byte) 0xa0 >> 4 is -6, masked it is
				// 10, which gives the digit 'a'.
				sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
				sb.append(Character.forDigit(b & 0x0f, 16));
			}
		}
		return sb.toString();
	}
}
