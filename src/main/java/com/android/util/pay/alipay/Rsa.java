/*
 * Signs text with an RSA private key given as Base64 PKCS#8 bytes, using SHA-1 with RSA, and
 * returns the signature in Base64 for sending with a payment order.
 */
package com.android.util.pay.alipay;

import com.android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名
 */
public class Rsa {

	/**
	 * SHA1withRSA signature of the UTF-8 content, as Base64, with a Base64 PKCS#8 private key.
	 * Without a usable key (the empty one) there is no signature: "" is returned, and the order
	 * goes out unsigned.
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The key text must be standard Base64 of a PKCS#8 key; a failure to decode or to
			// parse it drops to the catch below.
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// A 1024-bit key gives a 128-byte signature, which is 172 Base64 characters.
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
