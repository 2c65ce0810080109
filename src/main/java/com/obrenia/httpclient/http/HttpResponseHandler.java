package com.obrenia.httpclient.http;

/**
 * 把响应的字符串解析为对象
 */
public interface HttpResponseHandler {

	<T> T httpEntityStringToObject(String result, Class<T> cl);
}
