/*
 * Receives a failed request's id, status code and error message.
 */
package com.obrenia.http;

public interface OnErrorListener {
	
	void onError(int callbackID, int nCode, String message);

}
