/*
 * Describes one request and opens it as an HttpURLConnection with the body already written. POST
 * is the only method, so every connection sends a body, which is an empty form encoding when no
 * params were given. The caller owns the returned connection: it reads the response and
 * disconnects it, as HttpHandler does.
 */
package com.obrenia.httpclient.http.client;

import com.obrenia.httpclient.http.RequestParams;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个http请求：方法、地址和请求体
 */
public class HttpRequest {

	public enum HttpMethod {
		POST
	}

	/**
	 * The same limit applies to connecting and to each read, so a transfer that stalls fails after
	 * 15 seconds without data.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private HttpMethod method;
	private String url;
	private RequestParams params;

	public HttpRequest(HttpMethod method, String url, RequestParams params) {
		this.method = method;
		this.url = url;
		this.params = params;
	}

	/**
	 * 连接并发出请求体，返回等待读取响应的连接
	 * 
	 * @param rangeStart 大于 0 时只请求从这个字节开始的内容（断点续传）
	 */
	public HttpURLConnection connect(long rangeStart) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method.name());
		if (rangeStart > 0) {
			// The open-ended range "bytes=1000-" asks for everything from byte 1000 onward.
			conn.setRequestProperty("Range", "bytes=" + rangeStart + "-");
		}
		HttpEntity entity = (params == null ? new RequestParams() : params).getEntity();
		conn.setDoOutput(true);
		// Content-Type is taken from the entity so that a multipart body carries its boundary.
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		try {
			entity.writeTo(out);
		} finally {
			out.close();
		}
		return conn;
	}
}
