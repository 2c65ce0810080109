/*
 * Callback contract for HttpConnection requests. Subclasses must implement onSuccess and
 * onFailure, while onStart, onCancelled and onLoading do nothing by default.
 */
package com.obrenia.httpclient.constraint;

/**
 * 请求结果回调，在主线程调用
 */
public abstract class HttpRequestCallBack<T> {

	public abstract void onSuccess(HttpResponse<T> response);

	/**
	 * @param code 服务器返回的http状态码，没有收到响应时为 0
	 */
	public abstract void onFailure(int code, String msg);

	public void onStart() {
	}

	public void onCancelled() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}
}
