/*
 * A write-only request body: both fields have setters only, username a single String and
 * peoplename a list.
 */
package com.obrenia.taoquanzi.data;

import java.util.List;

/**
 * Sent as JSON (friends) with inf_note_friendshxid: the user and the hxids whose profiles are
 * wanted.
 */
public class NotePeople {

	private String username;
	private List<String> peoplename;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPeoplename(List<String> peoplename) {
		this.peoplename = peoplename;
	}
}
