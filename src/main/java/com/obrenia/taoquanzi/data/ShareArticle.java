/*
 * Holds what one share action needs: an item id, a content-type number, a title, a summary, an
 * article URL and a thumbnail URL, each stored and returned unchanged.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape.
 * Any change to the members makes earlier serialized copies unreadable.
 */
public class ShareArticle implements Serializable {

	private String itemId;
	/**
	 * Package-private, not private, so classes in this package can read or write these fields
	 * without going through the setters.
	 */
	int shareContentType;
	String shareTitle;
	String shareSummary;
	String articleURL;
	String thumbURLString;

	public void setShareSummary(String shareSummary) {
		this.shareSummary = shareSummary;
	}

	public void setThumbURLString(String thumbURLString) {
		this.thumbURLString = thumbURLString;
	}

	public String getShareSummary() {
		return shareSummary;
	}

	public String getThumbURLString() {
		return thumbURLString;
	}

	public void setShareContentType(int shareContentType) {
		this.shareContentType = shareContentType;
	}

	public int getShareContentType() {
		return shareContentType;
	}

	public void setArticleURL(String articleURL) {
		this.articleURL = articleURL;
	}

	public String getArticleURL() {
		return articleURL;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareTitle() {
		return shareTitle;
	}

}
