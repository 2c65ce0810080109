/*
 * A write-only row: all five fields have setters and none has a getter, so nothing in this class
 * returns them. type is an int code.
 */
package com.obrenia.taoquanzi.data;

/**
 * A row of a category list built locally.
 */
public class MyReleaseData {

	private int type;
	private String title;
	private String detail;
	private String picture;
	private String time;

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
