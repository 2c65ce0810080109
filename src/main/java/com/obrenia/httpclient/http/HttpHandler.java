/*
 * Runs one POST on a worker thread and reports to a RequestCallBack through a Handler bound to the
 * main looper. run posts onStart and opens the connection, adding a Range header when resuming a
 * file. It rejects non-2xx codes, then either reads the whole body as a UTF-8 string or writes it
 * to the target file, posting onLoading after every buffer. The outcome is posted as onSuccess
 * with a ResponseInfo or as onFailure with an HttpException, and the connection is disconnected in
 * every case. Because all callbacks are queued on the main thread, they arrive in the order they
 * were posted.
 */
package com.obrenia.httpclient.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrenia.httpclient.exception.HttpException;
import com.obrenia.httpclient.http.callback.RequestCallBack;
import com.obrenia.httpclient.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 在后台线程执行一个请求，回调在主线程。target 为空时结果是响应的字符串，否则是保存到 target 的文件。
 */
public class HttpHandler<T> implements Runnable {
	/**
	 * Captures the file name with or without quotes: filename="a b.zip" gives "a b.zip", and
	 * "filename=x.pdf; size=1" gives "x.pdf".
	 */
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private HttpRequest request;
	private String target;
	private boolean autoResume;
	private boolean autoRename;
	private RequestCallBack<T> callBack;

	public HttpHandler(HttpRequest request, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<T> callBack) {
		this.request = request;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			File file = target == null ? null : new File(target);
			// With autoResume and an existing 1000-byte file, start is 1000 and the request asks
			// for bytes=1000-. In every other case start is 0 and no Range header is sent.
			long start = (file != null && autoResume && file.exists()) ? file.length() : 0;
			conn = request.connect(start);
			final int code = conn.getResponseCode();
			// Any status outside 200–299 becomes a failure carrying the server's code and message.
			if (code < 200 || code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			Object result;
			if (file == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(conn, out, 0);
				// On this path the result is always a String, so T has to be String.
				result = out.toString("UTF-8");
			} else {
				// 服务器按 Range 返回 206 时接在已有内容之后
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				if (file.getParentFile() != null) {
					// Missing parent directories are created so that FileOutputStream can open the
					// target.
					file.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(file, append);
				try {
					copy(conn, out, append ? start : 0);
				} finally {
					out.close();
				}
				// The rename happens only after the stream has been closed. The callback receives
				// the renamed file, or the original file when no usable name was found.
				result = autoRename ? rename(file, conn.getHeaderField("Content-Disposition")) : file;
			}
			@SuppressWarnings("unchecked")
			final T value = (T) result;
			post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<T>(value, code));
				}
			});
		} catch (final HttpException e) {
			onFailure(e);
		} catch (IOException e) {
			// I/O errors are wrapped with code 0, so onFailure gets 0 for them even if a status
			// had already arrived.
			onFailure(new HttpException(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void onFailure(final HttpException e) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	private void copy(HttpURLConnection conn, OutputStream out, long current) throws IOException {
		// total counts the whole file: resuming a 1000-byte file with a Content-Length of 500
		// gives a total of 1500, and loaded starts counting from 1000.
		final long total = current + conn.getContentLengthLong();
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				current += len;
				// The count is copied into a final local because the posted Runnable reads it
				// later, after current has moved on.
				final long loaded = current;
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, loaded, false);
					}
				});
			}
		} finally {
			in.close();
		}
	}

	/** 按响应头 Content-Disposition 中的文件名改名，没有时保持原名 */
	private File rename(File file, String disposition) {
		if (!TextUtils.isEmpty(disposition)) {
			Matcher m = FILE_NAME.matcher(disposition);
			if (m.find()) {
				// getName keeps only the last path segment of the header value, so the renamed
				// file stays in the target's directory.
				String name = new File(m.group(1)).getName();
				File named = new File(file.getParentFile(), name);
				// When renameTo returns false, the file keeps its old name and is returned
				// unchanged.
				if (file.renameTo(named)) {
					return named;
				}
			}
		}
		return file;
	}

	private void post(Runnable r) {
		// With a null callback, every notification, including success and failure, is dropped.
		if (callBack != null) {
			mainHandler.post(r);
		}
	}
}
