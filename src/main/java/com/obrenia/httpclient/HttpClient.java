/*
 * Sends POST requests and downloads through a shared HttpUtils, adapting its string or file
 * callbacks to HttpRequestCallBack. init must run first: it records the default address in static
 * HOST_URL and builds a fresh singleton and HttpUtils, and getInstance throws until then. Each
 * request may rewrite its parameter map through an HttpRequestHandler, copies the String and File
 * values into RequestParams, sends them to the given url or to HOST_URL when url is null, and
 * wraps the returned handler in an HttpTask. closeClient clears the shared state, so getInstance
 * throws again until the next init.
 */
package com.obrenia.httpclient;

import com.obrenia.httpclient.constraint.HttpConnection;
import com.obrenia.httpclient.constraint.HttpRequestCallBack;
import com.obrenia.httpclient.constraint.HttpRequestHandler;
import com.obrenia.httpclient.constraint.HttpResponse;
import com.obrenia.httpclient.constraint.HttpTask;
import com.obrenia.httpclient.exception.HttpException;
import com.obrenia.httpclient.http.HttpHandler;
import com.obrenia.httpclient.http.HttpResponseHandler;
import com.obrenia.httpclient.http.RequestParams;
import com.obrenia.httpclient.http.ResponseInfo;
import com.obrenia.httpclient.http.callback.RequestCallBack;
import com.obrenia.httpclient.http.client.HttpRequest;
import com.obrenia.httpclient.utils.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * http请求入口类
 */
public class HttpClient implements HttpConnection {

	/**
	 * These three are static, so a later init replaces all of them; an HttpClient obtained before
	 * keeps its own reqHandler and resHandler but sends through the new httpUtis to the new
	 * HOST_URL.
	 */
	private static HttpClient httpClient;
	private static HttpUtils httpUtis;
	private static String HOST_URL;
	public static final String METHOD = "Method";
	/**
	 * Read only by the overloads that take no handler arguments; null until setHttpRQHandler or
	 * the three-argument init sets them, and cleared by closeClient.
	 */
	public HttpResponseHandler resHandler;
	public HttpRequestHandler reqHandler;

	/**
	 * Private, so instances come only from init.
	 */
	private HttpClient() {
		httpUtis = new HttpUtils();
	}

	/**
	 * Takes the response handler first and the request handler second, the reverse of the
	 * three-argument init's parameter order.
	 */
	public void setHttpRQHandler(HttpResponseHandler res, HttpRequestHandler req) {
		reqHandler = req;
		resHandler = res;
	}

	/**
	 *
	 * http请求入口方法
	 * 
	 * @param HOSTURL
	 *            http请求地址
	 * @return 返回请求入口
	 */
	public static synchronized HttpClient init(String HOSTURL ,HttpRequestHandler req,HttpResponseHandler res)
			throws RuntimeException {
		if (HOSTURL == null) {
			throw new RuntimeException("HOSTURL can not be null");
		}
		// Each call builds a new client instead of reusing the existing one, so handlers set on a
		// previous instance are not carried over.
		HOST_URL = HOSTURL;
		httpClient = new HttpClient();
		httpClient.setHttpRQHandler(res , req);
		httpUtis = new HttpUtils();
		return httpClient;
	}
	
	/**
	 * Leaves both handlers null; with a callback, the four-argument post and the typed download
	 * then throw from onSuccess unless setHttpRQHandler is called first.
	 */
	public static synchronized HttpClient init(String HOSTURL)
			throws RuntimeException {
		if (HOSTURL == null) {
			throw new RuntimeException("HOSTURL can not be null");
		}
		HOST_URL = HOSTURL;
		httpClient = new HttpClient();
		httpUtis = new HttpUtils();
		return httpClient;
	}

	/**
	 * Does not create the client; it fails with RuntimeException before init and after
	 * closeClient.
	 */
	public static HttpClient getInstance() throws RuntimeException {
		if (httpClient == null) {
			throw new RuntimeException(
					"HttpClient should be invoke init() before");
		} else {
			return httpClient;
		}
	}

	@Override
	public <T> HttpTask<T> post(HashMap<String, Object> params,
			HttpRequestCallBack<T> callback ,Class<T> cl) {

		// The null url makes the four-argument overload fall back to HOST_URL.
		return post(null, params, callback ,cl);
	}
	
	/**
	 * Unlike the other overloads, uses the req and res passed here instead of the fields, and
	 * tolerates a null res.
	 */
	public<T>  HttpTask<T> post(String url, HashMap<String, Object> params,
			final HttpRequestCallBack<T> callback ,final Class<T> cl ,HttpRequestHandler req, final HttpResponseHandler res) {
		// The handler's returned map replaces params; if it returns null, the loop below is
		// skipped and no body parameters are added.
		if (req != null && params != null) {
			params = req.paramsToHttpRequest(params);
		}

		RequestParams requestParams = new RequestParams();
		// Only String and File values are copied; for example {name:"a", photo:File, age:3} sends
		// name and photo, while the Integer age is dropped without notice.
		if (params != null) {
			Iterator<Map.Entry<String, Object>> iterator = params.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				Object value = entry.getValue();
				if (value instanceof String) {
					requestParams.addBodyParameter(entry.getKey(),
							(String) value);
				} else if (value instanceof File) {
					requestParams.addBodyParameter(entry.getKey(),
							(File) value);
				}
			}
		}

		// With no callback, requestCallBack stays null and is passed to send as is.
		RequestCallBack<String> requestCallBack = null;
		if (callback != null) {
			requestCallBack = new RequestCallBack<String>() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					HttpResponse<T> response = new HttpResponse<T>();
					// Without a parser the raw body is handed on as T through an unchecked cast;
					// this holds only when T is String, otherwise a ClassCastException appears
					// where the caller reads result.
					if (res != null) {
						response.result = res.httpEntityStringToObject(responseInfo.result,cl);
					} else {
						// 无解析器时直接返回原始字符串
						response.result = (T) responseInfo.result;
					}
					response.code = responseInfo.statusCode;
					callback.onSuccess(response);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Forwards only the exception's code, not the exception itself, along with the
					// message.
					callback.onFailure(error.getExceptionCode(), msg);

				}

				@Override
				public void onStart() {
					callback.onStart();
				}

				@Override
				public void onCancelled() {
					callback.onCancelled();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					callback.onLoading(total, current, isUploading);
				}

			};
		}

		HttpHandler<String> handler;
		if (url != null) {
			handler = httpUtis.send(HttpRequest.HttpMethod.POST, url,
					requestParams, requestCallBack);
		} else {
			handler = httpUtis.send(HttpRequest.HttpMethod.POST, HOST_URL,
					requestParams, requestCallBack);
		}
		HttpTask<T> httpTask = new HttpTask<T>(handler);
		return httpTask;
	}

	/**
	 * Same flow as the six-argument post, but reading reqHandler and resHandler from the fields.
	 */
	@Override
	public <T> HttpTask<T> post(final String url, HashMap<String, Object> params,
			final HttpRequestCallBack<T> callback ,final Class<T> cl) {
		if (reqHandler != null && params != null) {
			params = reqHandler.paramsToHttpRequest(params);
		}

		RequestParams requestParams = new RequestParams();

		if (params != null) {
			Iterator<Map.Entry<String, Object>> iterator = params.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				Object value = entry.getValue();
				if (value instanceof String) {
					requestParams.addBodyParameter(entry.getKey(),
							(String) value);
				} else if (value instanceof File) {
					requestParams.addBodyParameter(entry.getKey(),
							(File) value);
				}
			}
		}

		RequestCallBack<String> requestCallBack = null;
		if (callback != null) {
			requestCallBack = new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					HttpResponse<T> response = new HttpResponse<T>();
					// A missing resHandler is reported by throwing inside onSuccess, so
					// callback.onSuccess is never reached for that response.
					if (resHandler == null) {
						throw new RuntimeException(
								"HttpClient should be call setHttpRQHandler() before");
					} else {
						response.result = resHandler.httpEntityStringToObject(
								responseInfo.result,cl);
					}
					response.code = responseInfo.statusCode;
					callback.onSuccess(response);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					callback.onFailure(error.getExceptionCode(), msg);

				}

				@Override
				public void onStart() {
					callback.onStart();

				}

				@Override
				public void onCancelled() {
					callback.onCancelled();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					callback.onLoading(total, current, isUploading);
				}

			};
		}

		HttpHandler<String> handler;
		// A null url falls back to HOST_URL, the path taken by the three-argument post.
		if (url == null) {
			handler = httpUtis.send(HttpRequest.HttpMethod.POST, HOST_URL,
					requestParams, requestCallBack);
		} else {
			handler = httpUtis.send(HttpRequest.HttpMethod.POST, url,
					requestParams, requestCallBack);
		}

		HttpTask<T> httpTask = new HttpTask<T>(handler);
		return httpTask;
	}

	@Override
	public HttpTask<File> download(String target,
			HashMap<String, Object> params, boolean autoResume,
			HttpRequestCallBack<File> callback) {
		// Delegates with a null url, so the request goes to HOST_URL.
		return download(null, target, params, autoResume, callback);
	}

	/**
	 * Hands target and autoResume to httpUtis.download with a File callback, so no resHandler is
	 * needed and the File from ResponseInfo is passed straight through.
	 */
	@Override
	public HttpTask<File> download(String url, String target,
			HashMap<String, Object> params, boolean autoResume,
			final HttpRequestCallBack<File> callback) {
		if (reqHandler != null && params != null) {
			params = reqHandler.paramsToHttpRequest(params);
		}
		RequestParams requestParams = new RequestParams();

		if (params != null) {
			Iterator<Map.Entry<String, Object>> iterator = params.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				Object value = entry.getValue();
				if (value instanceof String) {
					requestParams.addBodyParameter(entry.getKey(),
							(String) value);
				} else if (value instanceof File) {
					requestParams.addBodyParameter(entry.getKey(),
							(File) value);
				}
			}
		}

		RequestCallBack<File> requestCallBack = null;
		if (callback != null) {
			requestCallBack = new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					HttpResponse<File> response = new HttpResponse<File>();
					response.result = responseInfo.result;
					response.code = responseInfo.statusCode;
					callback.onSuccess(response);

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					callback.onFailure(error.getExceptionCode(), msg);

				}

				@Override
				public void onStart() {
					callback.onStart();

				}

				@Override
				public void onCancelled() {
					callback.onCancelled();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					callback.onLoading(total, current, isUploading);
				}

			};
		}

		HttpHandler<File> handler;
		if (url == null) {
			// autoResume is forwarded as given; the following true is fixed for every call.
			handler = httpUtis.download(HttpRequest.HttpMethod.POST, HOST_URL,
					target, requestParams, autoResume, true, requestCallBack);
		} else {
			handler = httpUtis.download(HttpRequest.HttpMethod.POST, url,
					target, requestParams, autoResume, true, requestCallBack);
		}
		HttpTask<File> httpTask = new HttpTask<File>(handler);
		return httpTask;
	}

	/**
	 * Sends through httpUtis.send like post and parses the text body with resHandler into T;
	 * nothing is written to a target file here.
	 */
	@Override
	public <T> HttpTask<T> download(final String url, HashMap<String, Object> params,
			final HttpRequestCallBack<T> callback ,final Class<T> cl) {
		if (reqHandler != null && params != null) {
			params = reqHandler.paramsToHttpRequest(params);
		}

		RequestParams requestParams = new RequestParams();

		if (params != null) {
			Iterator<Map.Entry<String, Object>> iterator = params.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				Object value = entry.getValue();
				if (value instanceof String) {
					requestParams.addBodyParameter(entry.getKey(),
							(String) value);
				} else if (value instanceof File) {
					requestParams.addBodyParameter(entry.getKey(),
							(File) value);
				}
			}
		}

		RequestCallBack<String> requestCallBack = null;
		if (callback != null) {
			requestCallBack = new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					HttpResponse<T> response = new HttpResponse<T>();
					// The status code is set before parsing, but a missing resHandler still throws
					// before callback.onSuccess runs.
					response.code = responseInfo.statusCode;
					if (resHandler == null) {
						throw new RuntimeException(
								"HttpClient should be call setHttpRQHandler() before");
					} else {
						response.result = resHandler.httpEntityStringToObject(
								responseInfo.result,cl);
					}
					callback.onSuccess(response);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					callback.onFailure(error.getExceptionCode(), msg);

				}

				@Override
				public void onStart() {
					callback.onStart();

				}

				@Override
				public void onCancelled() {
					callback.onCancelled();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					callback.onLoading(total, current, isUploading);
				}

			};
		}

		HttpHandler<String> handler;
		if (url != null) {
			handler = httpUtis.send(HttpRequest.HttpMethod.POST, url,
					requestParams, requestCallBack);
		} else {
			handler = httpUtis.send(HttpRequest.HttpMethod.POST, HOST_URL,
					requestParams, requestCallBack);
		}

		HttpTask<T> httpTask = new HttpTask<T>(handler);
		return httpTask;
	}

	@Override
	public void closeClient() {
		// Clearing the static httpUtis and singleton makes getInstance throw, and any request on a
		// kept reference fails with NullPointerException at httpUtis until init runs again.
		httpUtis = null;
		httpClient = null;
		reqHandler = null;
		resHandler = null;

	}

}
