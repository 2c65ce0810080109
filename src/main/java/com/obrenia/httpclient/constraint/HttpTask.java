/*
 * Only stores the handler it is given and offers no methods of its own.
 */
package com.obrenia.httpclient.constraint;

import com.obrenia.httpclient.http.HttpHandler;

/**
 * 一次已发出的请求，T 为回调得到的结果类型
 */
public class HttpTask<T> {
	private HttpHandler<?> handler;

	public HttpTask(HttpHandler<?> handler) {
		this.handler = handler;
	}
}
