/*
 * Access is mixed: id, title and tcburl have only getters, thumb has both, and num and time have
 * only setters, so this class never returns num or time.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;

/**
 * The extras of a column push: the pushed item (id, title, thumb, tcburl for a tcb article), the
 * count of new items and the time. Passed in an Intent, so Serializable.
 */
public class JpushListExtras implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String thumb;
	private String tcburl;
	/**
	 * num is an int count, while time is kept as text.
	 */
	private int num;
	private String time;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}

	public String getTcburl() {
		return tcburl;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
