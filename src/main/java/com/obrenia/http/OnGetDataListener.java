/*
 * Receives the parsed result of a successful request, tagged with its id.
 */
package com.obrenia.http;

public interface OnGetDataListener<T> {

	void onGetData(int callbackID, T data);
	
}
