/*
 * Encrypts text with DES in ECB mode with PKCS5 padding, then Base64-encodes the cipher bytes so
 * they can travel as a string.
 */
package com.android.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密: "DES/ECB/PKCS5Padding"，结果为标准Base64
 * <p>
 * The key is the UTF-8 bytes of the key string, cut or zero-padded to 8 bytes, so any key string
 * works, the empty one included. The server reads the request data this way.
 */
public class DesEncryptUtils {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static SecretKeySpec getKey(String key) throws Exception {
		return new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES");
	}

	/**
	 * Encrypts the UTF-8 bytes of content. Returns null when encryption fails.
	 */
	public static String desEncrypt(String key, String content) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
			// Padding rounds the plain bytes up to the next multiple of 8: 5 bytes give 8 cipher
			// bytes (12 Base64 characters), and 8 bytes give 16 (24 characters).
			return Base64.encode(cipher.doFinal(content.getBytes("UTF-8")));
		} catch (Exception e) {
			// A null key or null content fails inside the try as well, so it also ends here and
			// yields null.
			e.printStackTrace();
		}
		return null;
	}
}
