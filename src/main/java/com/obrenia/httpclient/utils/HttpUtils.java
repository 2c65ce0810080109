/*
 * Runs requests on a static pool of three threads shared by all HttpUtils instances, and further
 * requests wait in the pool's queue. send runs a plain request whose result is the response
 * string, and download writes the response to a target file. Both return the HttpHandler as soon
 * as it has been queued.
 */
package com.obrenia.httpclient.utils;

import com.obrenia.httpclient.http.HttpHandler;
import com.obrenia.httpclient.http.RequestParams;
import com.obrenia.httpclient.http.callback.RequestCallBack;
import com.obrenia.httpclient.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发出请求：在线程池中执行，结果经 RequestCallBack 回到主线程
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		// A null target makes HttpHandler return the body as a String.
		HttpHandler<T> handler = new HttpHandler<T>(new HttpRequest(method, url, params), null, false, false,
				callBack);
		EXECUTOR.execute(handler);
		return handler;
	}

	/**
	 * @param autoResume 目标文件已存在时从其末尾续传
	 * @param autoRename 按响应头中的文件名改名
	 */
	public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target,
			RequestParams params, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(new HttpRequest(method, url, params), target, autoResume,
				autoRename, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
