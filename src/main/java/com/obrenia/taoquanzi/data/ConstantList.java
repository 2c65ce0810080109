/*
 * username has a setter and no getter, so nothing in this class reads it back.
 */
package com.obrenia.taoquanzi.data;

import java.util.List;

/**
 * Sent as JSON (friends) with inf_find_friends: the phone numbers to look up.
 */
public class ConstantList {

	private List<String> username;

	public void setUsername(List<String> username) {
		this.username = username;
	}
}
