/*
 * Serializable holder for a list of JpushCommentData; the list is returned by reference and is
 * null until setList is called.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;
import java.util.List;

public class ListCommentJpush implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<JpushCommentData> list;

	public List<JpushCommentData> getList() {
		return list;
	}

	public void setList(List<JpushCommentData> list) {
		this.list = list;
	}

}
