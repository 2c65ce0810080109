package com.android.util.http.client;

/**
 * 下载回调<br>
 * 
 * 事件<br>
 * 1. onDownloading 下载进行中 <br>
 * 2. onFinish 下载完成 <br>
 */
public interface OnDownloadingListener {
	/**
	 * Positions are absolute byte offsets. lastWrotePosition is the offset just past the latest
	 * chunk.
	 */
	public void onDownloading(BaseHttpClient client, long startPosition,
			long endPosition, long fileLen, long lastWrotePosition);

	/**
	 * client may be null when asyncResumeBrokenDownloadFile skips the download.
	 */
	public void onFinish(BaseHttpClient client);
}
