/*
 * A mutable holder of id, name and thumb with setter and getter pairs. It is Serializable with a
 * fixed serialVersionUID so it can travel inside ClassifyList in an Intent.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;

/**
 * One job or resume category of inf_tpyclass_getlis.
 */
public class ClassifyItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String thumb;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getThumb() {
		return thumb;
	}
}
