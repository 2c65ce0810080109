/*
 * A mutable holder filled through setters. Every field but extras has a getter, so extras set here
 * cannot be read back through this class.
 */
package com.obrenia.taoquanzi.data;

/**
 * One column of the Messages tab, as a push carries it: title, msg_content, content_type (buy,
 * sell, job, resume, buy2, sell2, tcb), extras; url is the column icon.
 */
public class JpushListData {

	private String title;
	private String msg_content;
	/**
	 * RecentMessageAdapter matches columns to badge counts by list position, not by this value.
	 */
	private String content_type;
	private String url;
	private JpushListExtras extras;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setExtras(JpushListExtras extras) {
		this.extras = extras;
	}
}
