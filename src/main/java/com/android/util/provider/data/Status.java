/*
 * Only a getter exists; Gson sets the private status field by reflection.
 */
package com.android.util.provider.data;

/**
 * The base of every server response: the JSON field "status" (1 is success for most operations).
 */
public class Status {

	private int status;

	public int getStatus() {
		return status;
	}
}
