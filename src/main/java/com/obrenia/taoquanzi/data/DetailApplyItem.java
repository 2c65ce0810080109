/*
 * Extends Status with one DetailApplyItemContent and a list of DetailApplyItemComment entries;
 * both start null and are returned by reference, so callers must check for null before iterating
 * the comments.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class DetailApplyItem extends Status {
	private DetailApplyItemContent content;
	private List<DetailApplyItemComment> comment;
	public List<DetailApplyItemComment> getComment() {
		return comment;
	}
	public void setComment(List<DetailApplyItemComment> comment) {
		this.comment = comment;
	}
	public DetailApplyItemContent getContent() {
		return content;
	}
	public void setContent(DetailApplyItemContent content) {
		this.content = content;
	}
	
}
