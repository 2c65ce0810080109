/*
 * HttpHandler posts onStart before connecting, onLoading after each block it reads, and then
 * onSuccess or onFailure. HttpHandler itself never calls onCancelled.
 */
package com.obrenia.httpclient.http.callback;

import com.obrenia.httpclient.exception.HttpException;
import com.obrenia.httpclient.http.ResponseInfo;

/**
 * {@link com.obrenia.httpclient.utils.HttpUtils} 的回调，在主线程调用
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	public void onStart() {
	}

	public void onCancelled() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}
}
