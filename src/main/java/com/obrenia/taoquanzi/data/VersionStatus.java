/*
 * Exposes md5, newlink, ver, message and force through getters only, and getVersion returns ver.
 * There are no setters, so values change only through direct writes to the public fields.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

public class VersionStatus extends Status {

	public String md5;
	public String newlink;
	public String ver;
	public String message;
	public int force;

	public String getMd5() {
		return md5;
	}

	public String getMessage() {
		return message;
	}

	public String getVersion() {
		return ver;
	}

	public String getNewlink() {
		return newlink;
	}

	public int getForce() {
		return force;
	}
}
