/*
 * Stand-in for Umeng's self-update UmengUpdateListener (the update service cannot be had here).
 * Written from the app's callers only.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus 0: a new version is there; anything else: none, or the check failed */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
