/*
 * A mutable holder whose two public fields are set directly by whoever builds it.
 */
package com.obrenia.httpclient.constraint;

/**
 * 请求结果：解析后的对象和http状态码
 */
public class HttpResponse<T> {
	public T result;
	public int code;
}
