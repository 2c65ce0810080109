/*
 * Callback pair through which every helper delivers a parsed reply or an error.
 */
package com.obrenia.taoquanzi.http;

public interface TaoPengYouListener<T>
{
	void onGetData(int requestId, T object);

	void onError(int requestId, int ajaxStatusCode, String error);
}
