/*
 * Stand-in for Umeng's self-update UpdateResponse (the update service cannot be had here).
 * Written from the app's callers only: the app only passes it through, back to the agent.
 */
package com.umeng.update;

/** what the update check found: the newer release */
public class UpdateResponse {

	/** the release's versionCode, its message and the address of its file */
	final String version;
	/**
	 * The SDK exposes these fields publicly; here they are package-private, readable only inside
	 * com.umeng.update.
	 */
	final String updateLog;
	final String path;

	UpdateResponse(String version, String updateLog, String path) {
		this.version = version;
		this.updateLog = updateLog;
		this.path = path;
	}
}
