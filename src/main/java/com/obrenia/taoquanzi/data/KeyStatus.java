/*
 * Extends Status with one token string, written by setKey and read by getKey.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

public class KeyStatus extends Status {
	private String token;

	public void setKey(String token) {
		this.token = token;
	}

	public String getKey() {
		return token;
	}
}
