/*
 * Declares the operations a request client offers: POSTs whose body is parsed into a given class,
 * and downloads saved to a target path, each with or without an explicit URL. Every call reports
 * through an HttpRequestCallBack and returns an HttpTask for the request it started.
 */
package com.obrenia.httpclient.constraint;

import java.io.File;
import java.util.HashMap;

/**
 * http请求接口，由 {@link com.obrenia.httpclient.HttpClient} 实现
 */
public interface HttpConnection {

	/** 向 init 时的地址 POST，结果按 cl 解析 */
	<T> HttpTask<T> post(HashMap<String, Object> params, HttpRequestCallBack<T> callback, Class<T> cl);

	/** 向 url POST，结果按 cl 解析 */
	<T> HttpTask<T> post(String url, HashMap<String, Object> params, HttpRequestCallBack<T> callback, Class<T> cl);

	/** 从 init 时的地址下载到文件 target */
	HttpTask<File> download(String target, HashMap<String, Object> params, boolean autoResume,
			HttpRequestCallBack<File> callback);

	/** 从 url 下载到文件 target */
	HttpTask<File> download(String url, String target, HashMap<String, Object> params, boolean autoResume,
			HttpRequestCallBack<File> callback);

	<T> HttpTask<T> download(String url, HashMap<String, Object> params, HttpRequestCallBack<T> callback,
			Class<T> cl);

	void closeClient();
}
