/*
 * Stand-in for Umeng's self-update UmengDownloadListener (the update service cannot be had
 * here). Written from the app's callers only.
 */
package com.umeng.update;

public interface UmengDownloadListener {

	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	/** result 1: downloaded to file; 0: failed */
	void OnDownloadEnd(int result, String file);
}
