/*
 * Builds and runs one HTTP GET or POST with Apache HttpClient and streams the response body to
 * subclass hooks. Callers set the URL, method, encoding and parameters, then call execute on the
 * current thread. execute builds the request and adds a Range header from getDownloadRange. For a
 * 200 or 206 reply it hands the body to saveInputStream, which calls startSaveInputStream once,
 * onSaveData for each buffer and onFinishSaveInputStream at the end. Each hook returns an int,
 * where 0 means carry on. Failures set fixed result codes that are passed to the error listener.
 * After a response or an I/O failure, execute shuts down the client's connection manager.
 */
package com.android.util.http.client;

import android.text.TextUtils;

import com.android.util.service.ServiceErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 网络Get/Post请求类，需指定回调类才能实际使用
 * 
 * @see OnDownloadingListener
 */
public abstract class BaseHttpClient {
	public enum Method {
		post, get
	}

	public static final String UTF_8 = "UTF-8";
	private DefaultHttpClient client = null;
	/**
	 * Used for both the connect and the socket read timeout, in milliseconds.
	 */
	private int m_iTimeOut = 1000 * 15;
	private Method m_method = Method.get;
	private String m_encoding = UTF_8;
	private int m_bufferSize = 4096;
	/**
	 * Starts true and is cleared only by stop. Nothing sets it back, so a stopped instance returns
	 * at once from every later execute.
	 */
	private boolean m_isRunning = true;
	private List<InternalNameValuePair> m_requestData = null;
	/**
	 * Set once any value is a File, InputStream or byte array, and never cleared. It switches the
	 * POST body to multipart for all parameters.
	 */
	private boolean mbMultipart = false;
	private String m_url = null;

	// callback
	private OnDownloadingListener m_lDownload = null;
	private OnErrorListener m_lError = null;

	/**
	 * Keeps the raw value object so getPostEntity can choose between binary and text parts. GET
	 * and form encoding use its toString.
	 */
	protected static class InternalNameValuePair {
		private String name;

		private Object value;

		public InternalNameValuePair(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return this.name;
		}

		public Object getValue() {
			return this.value;
		}
	}

	/**
	 * 构造Client超时默认连接15s
	 */
	public BaseHttpClient() {
		client = new DefaultHttpClient();
		client.getParams()
				.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						m_iTimeOut);
		client.getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, m_iTimeOut);
	}

	/**
	 * 设置超时时间
	 * 
	 * @param timeOut
	 *            单位ms
	 */
	public void setTimeOut(int timeOut) {
		m_iTimeOut = timeOut;
		// Writes both parameters on the live client, so the change applies to requests executed
		// afterwards.
		client.getParams()
				.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						m_iTimeOut);
		client.getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, m_iTimeOut);
	}

	/**
	 * 内容编码
	 * 
	 * @param encoding
	 *            编码，默认为UTF-8
	 * @see #UTF_8
	 */
	public void setDataEncoding(String encoding) {
		m_encoding = encoding;
	}

	/**
	 * 设置缓冲区大小
	 * 
	 * @see InputStream
	 * @param bufferSize
	 *            默认为4096
	 */
	public void setBufferSize(int bufferSize) {
		this.m_bufferSize = bufferSize;
	}

	/**
	 * 设置Http请求类型
	 * 
	 * @see Method
	 * @param method
	 */
	public void setMethod(Method method) {
		this.m_method = method;
	}

	/**
	 * 正在执行该任务的过程中
	 * 
	 * @return 否在执行
	 */
	public boolean isRunning() {
		return m_isRunning;
	}

	/**
	 * 停止任务
	 */
	public void stop() {
		m_isRunning = false;
	}

	public void setUrl(String url) {
		this.m_url = url;
	}

	/**
	 * 设置URL
	 * 
	 * @param server
	 *            服务器地址/域名
	 * @param serverDir
	 *            路径
	 * @param servlet
	 *            页面
	 * @param params
	 *            附加在页面后的内容
	 */
	public void setUrl(final String server, final String serverDir,
			final String servlet, final String params) {
		String t_server = TextUtils.isEmpty(server) ? "" : server + "/";
		String t_serverPath = TextUtils.isEmpty(serverDir) ? "" : serverDir
				+ "/";
		String t_serverPage = TextUtils.isEmpty(servlet) ? "" : servlet;
		String t_params = TextUtils.isEmpty(params) ? "" : params;
		m_url = "http://" + t_server + t_serverPath + t_serverPage + t_params;
	}

	public String getUrl() {
		return m_url;
	}

	/**
	 * 添加对应参数
	 * 
	 * @param name
	 * @param value
	 */
	public void addRequestData(String name, Object value) {
		// Pairs with an empty name are ignored. Duplicate names are all kept and sent in the order
		// they were added.
		if (!TextUtils.isEmpty(name)) {
			if (null == m_requestData) {
				m_requestData = new ArrayList<InternalNameValuePair>();
			}
			if (value instanceof File || value instanceof InputStream
					|| value instanceof byte[]) {
				mbMultipart = true;
			}
			m_requestData.add(new InternalNameValuePair(name, value));
		}
	}

	/**
	 * URL-encodes the pairs in insertion order, so a=1 and b="x y" give "a=1&b=x+y". Returns an
	 * empty string when there are no pairs.
	 */
	protected String getGetData(String encoding) {
		String params = "";
		if (null != m_requestData && m_requestData.size() > 0) {
			List<BasicNameValuePair> data_list = new ArrayList<BasicNameValuePair>();
			for (InternalNameValuePair item : m_requestData) {
				data_list.add(new BasicNameValuePair(item.getName(), item
						.getValue().toString()));
			}
			if (data_list.size() > 0) {
				params = URLEncodedUtils.format(data_list, encoding);
			}
		}
		return params;
	}

	/**
	 * Returns null when there are no parameters, and then the POST is sent without a body. Without
	 * binary values this is a form-encoded body; if the encoding is unsupported, the error is
	 * printed and null is returned. In multipart mode, null values are skipped and non-binary
	 * values become text parts in the given charset.
	 */
	protected HttpEntity getPostEntity(String encoding) {
		HttpEntity entity = null;

		if (null != m_requestData && m_requestData.size() > 0) {
			if (!mbMultipart) {
				List<BasicNameValuePair> data_list = new ArrayList<BasicNameValuePair>();
				for (InternalNameValuePair item : m_requestData) {
					data_list.add(new BasicNameValuePair(item.getName(), item
							.getValue().toString()));
				}
				if (data_list.size() > 0) {
					try {
						entity = new UrlEncodedFormEntity(data_list, encoding);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else {
				MultipartEntityBuilder multiBodyBuilder = MultipartEntityBuilder
						.create();
				multiBodyBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				multiBodyBuilder.setCharset(Charset.forName(encoding));
				for (InternalNameValuePair item : m_requestData) {
					Object itemValue = item.getValue();
					if (null != itemValue) {
						if (itemValue instanceof File) {
							multiBodyBuilder.addBinaryBody(item.getName(),
									(File) itemValue);
						} else if (itemValue instanceof InputStream) {
							multiBodyBuilder.addBinaryBody(item.getName(),
									(InputStream) itemValue);
						} else if (itemValue instanceof byte[]) {
							multiBodyBuilder.addBinaryBody(item.getName(),
									(byte[]) itemValue);
						} else {
							multiBodyBuilder.addTextBody(item.getName(),
									itemValue.toString());
						}
					}
				}
				entity = multiBodyBuilder.build();
			}
		}
		return entity;
	}

	/**
	 * Called after each buffer is saved. lastWrotePosition is the offset written so far, counted
	 * from the range start.
	 */
	protected void onDownloading(long startPosition, long endPosition,
			long fileLen, long lastWrotePosition) {
		if (null != m_lDownload) {
			m_lDownload.onDownloading(this, startPosition, endPosition,
					fileLen, lastWrotePosition);
		}
	}

	protected void onFinish() {
		if (null != m_lDownload) {
			m_lDownload.onFinish(this);
		}
	}

	/**
	 * 设置下载回调
	 * 
	 * @param l
	 */
	public void setOnDownloadingListener(OnDownloadingListener l) {
		m_lDownload = l;
	}

	/**
	 * 发生网络异常时的回调
	 * 
	 * @param l
	 */
	public void setOnErrorListener(OnErrorListener l) {
		m_lError = l;
	}

	/**
	 * POST puts the parameters in the body; GET appends them to url as "?a=1&b=2".
	 */
	protected HttpUriRequest getHttpRequest(String url, Method method,
			String encoding) throws UnsupportedEncodingException {
		HttpRequestBase request = null;
		if (Method.post.equals(method)) {
			request = new HttpPost(url);
			HttpEntity entity = getPostEntity(m_encoding);
			if (null != entity) {
				((HttpPost) request).setEntity(entity);
			}
		} else if (Method.get.equals(method)) {
			String params = "";
			if (null != m_requestData && m_requestData.size() > 0) {
				params = getGetData(m_encoding);
				if (!TextUtils.isEmpty(params)) {
					url += "?" + params;
				}
			}
			request = new HttpGet(url);
		}

		return request;
	}

	/**
	 * 在当前线程内执行
	 */
	public ServiceErrorCode execute() {
		ServiceErrorCode retCode = new ServiceErrorCode();
		if (!isRunning()) {
			retCode.setCode(2147483646);
			return retCode;
		}
		String url = m_url;
		// Only spaces are escaped, as %20; the rest of the URL is used as given.
		url = url.replaceAll(" ", "%20");
		HttpUriRequest request = null;
		try {
			request = getHttpRequest(url, m_method, m_encoding);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			retCode.setCode(Integer.MAX_VALUE);
			if (null != m_lError) {
				m_lError.onError(retCode);
			}
			return retCode;
		}

		// A range of {100, -1} gives the header "bytes=100-", which asks for everything from
		// offset 100; {100, 199} gives "bytes=100-199".
		long[] range = getDownloadRange();
		long start = 0; // 下载起始位置
		long end = -1; // 下载结束位置 -1代表未知
		if (null != range) {
			start = range[0];
			end = range[1];
			BasicHeader rangeHeader = new BasicHeader("Range", "bytes="
					+ start + "-" + (end == -1 ? "" : end));
			request.addHeader(rangeHeader);
		}
		HttpResponse res = null;
		int iStatusCode = -1;
		try {
			// Checked again because stop may be called from another thread while the request was
			// being built.
			if (!isRunning()) {
				retCode.setCode(2147483646);
				return retCode;
			}
			res = client.execute(request);
		} catch (IOException e) {
			e.printStackTrace();
			client.getConnectionManager().shutdown();
			retCode.setCode(2147483643);
			if (null != m_lError) {
				m_lError.onError(retCode);
			}
			return retCode;
		} catch (Exception e) {
			e.printStackTrace();
			retCode.setCode(Integer.MIN_VALUE);
			if (null != m_lError) {
				m_lError.onError(retCode);
			}
			return retCode;
		}
		iStatusCode = res.getStatusLine().getStatusCode();
		// 206 is the reply to a Range request; every other status sets the failure code below.
		if ((iStatusCode == 200 || iStatusCode == 206)) {

			try {
				// 开始读取
				InputStream is = res.getEntity().getContent();
				// getContentLength is -1 when the server sends no length. An end of -1, or one at
				// or past the length, is replaced by that length. For a 206 reply this is the
				// length of the partial body, so start 100, end -1 and a 900-byte body give end
				// 900.
				long fileLen = res.getEntity().getContentLength();
				if (end >= fileLen || -1 == end) {
					end = fileLen;
				}
				// Reading starts with lastWrotePosition equal to start, so progress counts from
				// the resumed offset.
				retCode.setCode(saveInputStream(is, start, end, fileLen, start));
				is.close();
				// Codes that ServiceErrorCode marks as ignorable are not passed to the error
				// listener.
				if (!retCode.isIgnoreErrorCode()) {
					if (!retCode.isInternetSuccess()) {
						if (null != m_lError) {
							m_lError.onError(retCode);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				retCode.setCode(2147483643);
				if (null != m_lError) {
					m_lError.onError(retCode);
				}
			}

		} else {
			retCode.setCode(2147483644);
			if (null != m_lError) {
				m_lError.onError(retCode);
			}
		}
		client.getConnectionManager().shutdown();
		return retCode;
	}

	/**
	 * Reads until read returns 0 or -1 and passes each chunk to onSaveData. A non-zero hook
	 * result, or a stop request, returns at once without calling onFinishSaveInputStream. When the
	 * stream ends, onFinish reaches the listener before onFinishSaveInputStream runs.
	 */
	protected int saveInputStream(InputStream is, long startPosition,
			long endPosition, long fileLen, long lastWrotePosition)
			throws IOException {
		int curRetCode = startSaveInputStream(startPosition, endPosition,
				fileLen);

		if (curRetCode == 0) {
			// A buffer size of 0 makes read return 0 at once, which ends the loop as if the stream
			// were empty.
			byte[] buff = new byte[m_bufferSize]; // buff用于存放循环读取的临时数据
			while (true) {
				int len = is.read(buff);
				if (len <= 0) {
					onFinish();
					break;
				}
				// 处理返回结果
				curRetCode = onSaveData(buff, len, startPosition, endPosition,
						fileLen, lastWrotePosition);
				if (curRetCode != 0) {
					return curRetCode;
				}
				lastWrotePosition += len;
				// 通知下载进度
				onDownloading(startPosition, endPosition, fileLen,
						lastWrotePosition);
				if (!isRunning()) {
					return 2147483646;
				}

			}
			curRetCode = onFinishSaveInputStream(startPosition, endPosition,
					fileLen, lastWrotePosition);
		}
		return curRetCode;
	}

	/**
	 * Called once before any data. 0 lets reading start; any other value becomes the result code
	 * of execute.
	 */
	protected abstract int startSaveInputStream(long startPosition,
			long endPosition, long fileLen);

	/**
	 * Called for each chunk, with len valid bytes at the start of buf; a non-zero result stops
	 * reading.
	 */
	protected abstract int onSaveData(byte[] buf, int len, long startPosition,
			long endPosition, long fileLen, long lastWrotePosition);

	/**
	 * Called only after the stream ends without an error code or a stop.
	 */
	protected abstract int onFinishSaveInputStream(long startPosition,
			long endPosition, long fileLen, long lastWrotePosition);

	public abstract Object getResult();

	/**
	 * Return null for no Range header, or {start, end}, where an end of -1 leaves the range open.
	 */
	protected abstract long[] getDownloadRange();

}
