/*
 * Static helpers that download a URL to a file path with FileHttpClient, either on the calling
 * thread or as a task on a given EasyThreadPool. Each variant skips the download when the target
 * already exists, unless it is forced or, in the outDateTime forms, FileUtils.isOutDate reports
 * the file as out of date. The resume variants continue a partial download from the length of the
 * .tmp file beside the target.
 */
package com.android.util.http.client;

import com.android.util.File.FileUtils;
import com.android.util.service.ServiceErrorCode;
import com.android.util.thread.EasyRunnable;
import com.android.util.thread.EasyThreadPool;

import java.io.File;

public class FileDownloadUtils {
	/**
	 * Returns true when nothing needed downloading, so true does not mean a fresh copy. A forced
	 * call deletes the existing target first, so a failed download leaves no file at that path.
	 */
	public static boolean syncDownloadFile(String url, String targetFilePath,
			boolean bIsForce, OnDownloadingListener l, OnErrorListener lError) {
		boolean isOk = true;
		if (!FileUtils.isExist(targetFilePath) || bIsForce) {
			FileUtils.deleteFile(targetFilePath);
			FileHttpClient client = new FileHttpClient();
			client.setMethod(BaseHttpClient.Method.get);
			client.setUrl(url);
			client.setTargetPath(targetFilePath);
			client.setOnDownloadingListener(l);
			client.setOnErrorListener(lError);
			ServiceErrorCode ret = client.execute();
			if (!ret.isInternetSuccess()) {
				isOk = false;
			}
		}
		return isOk;
	}

	/**
	 * A missing file, or one that isOutDate reports as stale for outDateTime, is always fetched
	 * with force set.
	 */
	public static boolean syncDownloadFile(String url, String targetFilePath,
			OnDownloadingListener l, OnErrorListener lError, long outDateTime) {
		boolean isOk = true;
		if (FileUtils.isExist(targetFilePath)) {
			boolean isOut = FileUtils.isOutDate(targetFilePath, outDateTime);
			if (isOut) {
				isOk = syncDownloadFile(url, targetFilePath, true, l, lError);
			}
		} else {
			isOk = syncDownloadFile(url, targetFilePath, true, l, lError);
		}
		return isOk;
	}

	public static void asyncDownloadFile(final String url,
			final String targetFilePath, final boolean bIsForce,
			OnDownloadingListener l, OnErrorListener lError, EasyThreadPool pool) {
		// The existence check runs now on the caller's thread and again inside syncDownloadFile on
		// the pool thread. The casts in runBody follow the order of the arguments given to the
		// EasyRunnable constructor. The outcome reaches callers only through the listeners.
		if (!FileUtils.isExist(targetFilePath) || bIsForce) {
			EasyRunnable run = new EasyRunnable(url, targetFilePath, bIsForce,
					l, lError) {

				@Override
				protected void runBody(Object... params) {
					String t_url = (String) params[0];
					String t_path = (String) params[1];
					Boolean t_isForce = (Boolean) params[2];
					OnDownloadingListener t_l = (OnDownloadingListener) params[3];
					OnErrorListener t_lError = (OnErrorListener) params[4];
					syncDownloadFile(t_url, t_path, t_isForce, t_l, t_lError);
				}
			};
			pool.execute(run);
		}
	}

	/**
	 * When the file is missing, bIsForce is passed through unchanged; only the stale case forces
	 * the download.
	 */
	public static void asyncDownloadFile(String url, String targetFilePath,
			boolean bIsForce, OnDownloadingListener l, OnErrorListener lError,
			EasyThreadPool pool, long outDateTime) {
		if (FileUtils.isExist(targetFilePath)) {
			boolean isOut = FileUtils.isOutDate(targetFilePath, outDateTime);
			if (isOut) {
				asyncDownloadFile(url, targetFilePath, true, l, lError, pool);
			}
		} else {
			asyncDownloadFile(url, targetFilePath, bIsForce, l, lError, pool);
		}
	}

	/**
	 * When the .tmp file exists, its length becomes the start of an open-ended range, so a
	 * 4096-byte .tmp resumes with "bytes=4096-" and FileHttpClient keeps the existing bytes. A
	 * finished target is still deleted first when the call is forced.
	 */
	public static boolean syncResumeBrokenDownloadFile(String url,
			String targetFilePath, boolean bIsForce, OnDownloadingListener l,
			OnErrorListener lError) {
		boolean isOk = true;
		if (!FileUtils.isExist(targetFilePath) || bIsForce) {
			FileUtils.deleteFile(targetFilePath);
			FileHttpClient client = new FileHttpClient();
			client.setMethod(BaseHttpClient.Method.get);
			client.setUrl(url);
			client.setTargetPath(targetFilePath);
			client.setOnDownloadingListener(l);
			client.setOnErrorListener(lError);
			String tmpFilePath = FileHttpClient.getTempFilePath(targetFilePath);
			if (FileUtils.isExist(tmpFilePath)) {
				File tmpFile = new File(tmpFilePath);
				client.setDownloadRange(tmpFile.length(), -1);
			}
			ServiceErrorCode result = client.execute();
			if (!result.isInternetSuccess()) {
				isOk = false;
			}
		}
		return isOk;
	}

	public static void asyncResumeBrokenDownloadFile(final String url,
			final String targetFilePath, final boolean bIsForce,
			final OnDownloadingListener l, final OnErrorListener lError,
			EasyThreadPool pool) {
		// When the target exists and the call is not forced, onFinish is called at once with a
		// null client, so listeners must accept null.
		if ((FileUtils.isExist(targetFilePath) && !bIsForce)) {
			if (null != l) {
				l.onFinish(null);
			}
		} else {
			EasyRunnable run = new EasyRunnable(url, targetFilePath, bIsForce,
					l, lError) {

				@Override
				protected void runBody(Object... params) {
					String t_url = (String) params[0];
					String t_path = (String) params[1];
					Boolean t_isForce = (Boolean) params[2];
					OnDownloadingListener t_l = (OnDownloadingListener) params[3];
					OnErrorListener t_lError = (OnErrorListener) params[4];
					syncResumeBrokenDownloadFile(t_url, t_path, t_isForce, t_l,
							t_lError);
				}
			};
			pool.execute(run);
		}
	}
}
