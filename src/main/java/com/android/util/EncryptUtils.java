/*
 * Hashes text with MD5 and passes the 16-byte digest to ByteToHashCode, which renders it as 32 hex
 * digits.
 */
package com.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class EncryptUtils {

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits. Lowercase already, so a hash that a
	 * caller does not lowercase (a first round of the password hash, a ticket) equals one that is.
	 */
	public static String toMD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return ByteToHashCode.bytesToHexString(md.digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 must be present on every Java platform, so these checked exceptions
			// are rethrown unchecked rather than declared.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
