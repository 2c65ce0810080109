/*
 * An immutable pair that HttpHandler builds once per successful request and passes to onSuccess.
 */
package com.obrenia.httpclient.http;

/**
 * 响应内容（字符串或下载的文件）和http状态码
 */
public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
