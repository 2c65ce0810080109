/*
 * Stand-in for the Easemob IM SDK's EMCallBack (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob;

/**
 * Result of an asynchronous chat operation. The stand-in calls it on its own service thread.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	/** progress runs from 0 to 100 */
	void onProgress(int progress, String status);
}
