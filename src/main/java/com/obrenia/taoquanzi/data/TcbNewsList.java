/*
 * Carries the micro newspaper list reply on top of the common status fields. data is a list of
 * issues, and each issue is a list of TcbNews articles, so callers walk the outer list for issues
 * and each inner list for that issue's articles. data has no initializer and no setter, so it
 * stays null unless the reply fills it.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

/**
 * Reply of tcb_list: data holds the issues, each a list of its articles.
 */
public class TcbNewsList extends Status {

	private List<List<TcbNews>> data;

	public List<List<TcbNews>> getData() {
		return data;
	}

	/**
	 * One article of the micro newspaper. perlods is the issue number, sort its place in the issue.
	 */
	public class TcbNews {
		/**
		 * TcbNews is an inner, non-static class, so every article is tied to an enclosing
		 * TcbNewsList. Its fields are public as well as having accessors. perlods and addtime have
		 * only getters, and sort has neither getter nor setter, so it is read through the field.
		 */
		public int id;
		public String title;
		public int perlods;
		public String thumb;
		public String content;
		public int sort;
		public String addtime;
		public String url;

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public int getPerlods() {
			return perlods;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public String getThumb() {
			return thumb;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}

		public String getAddtime() {
			return addtime;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
