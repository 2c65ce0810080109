/*
 * Stand-in for the Easemob IM SDK's EMCursorResult (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import java.util.List;

/**
 * One page of a listing, with the cursor that asks for the next page (null after the last).
 */
public class EMCursorResult<T> {

	private final List<T> data;
	private final String cursor;

	EMCursorResult(List<T> data, String cursor) {
		this.data = data;
		this.cursor = cursor;
	}

	public List<T> getData() {
		return data;
	}

	public String getCursor() {
		return cursor;
	}
}
