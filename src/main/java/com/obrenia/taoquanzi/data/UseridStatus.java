/*
 * Carries the user id returned by mobile verification on top of the common status. A 0 means the
 * reply named no user, so callers must test for it before using the id.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

/**
 * Reply of inf_mobile_verify: the new user's id, 0 when none was given.
 */
public class UseridStatus extends Status {

	private int userid;

	public int getUserid() {
		return userid;
	}
}
