/*
 * Groups the latest entry for each section: five LanMu slots named buy, sell, sell2, buy2 and job,
 * one ResumLanMu for resume, and one TcbNewsList.TcbNews for tcb. Each slot is set and read on its
 * own and stays null until set. LanMu carries title, itemid and thumb; ResumLanMu carries id,
 * thumb, resume_type and title.
 */
package com.obrenia.taoquanzi.data;

public class LastNewsMsg {

	private LanMu buy;
	private LanMu sell;
	private LanMu sell2;
	private LanMu buy2;
	private LanMu job;
	private ResumLanMu resume;
	private TcbNewsList.TcbNews tcb;
	
	
	public void setBuy2(LanMu buy2) {
		this.buy2 = buy2;
	}
	public LanMu getBuy2() {
		return buy2;
	}
	public void setTcb(TcbNewsList.TcbNews tcb) {
		this.tcb = tcb;
	}
	public TcbNewsList.TcbNews getTcb() {
		return tcb;
	}
	public void setBuy(LanMu buy) {
		this.buy = buy;
	}
	public LanMu getBuy() {
		return buy;
	}
	public void setSell(LanMu sell) {
		this.sell = sell;
	}
	public LanMu getSell() {
		return sell;
	}
	public void setSell2(LanMu sell2) {
		this.sell2 = sell2;
	}
	public LanMu getSell2() {
		return sell2;
	}
	public void setJob(LanMu job) {
		this.job = job;
	}
	public LanMu getJob() {
		return job;
	}
	
	public void setResume(ResumLanMu resume) {
		this.resume = resume;
	}
	public ResumLanMu getResume() {
		return resume;
	}



	/**
	 * Declared as a non-static inner class, so creating one from outside requires an enclosing
	 * LastNewsMsg, for example outer.new LanMu().
	 */
	public class LanMu{
		private String title;
		private String itemid;
		private String thumb;
		
		public String getThumb() {
			return thumb;
		}
		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setItemid(String itemid) {
			this.itemid = itemid;
		}
		public String getItemid() {
			return itemid;
		}
	}
	
	/**
	 * Also a non-static inner class; it uses id where LanMu uses itemid, both held as Strings.
	 */
	public class ResumLanMu{
		private String id;
		private String thumb;
		private String resume_type;
		private String title;
		public void setId(String id) {
			this.id = id;
		}
		public String getId() {
			return id;
		}
		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
		public String getThumb() {
			return thumb;
		}
		public void setResume_type(String resume_type) {
			this.resume_type = resume_type;
		}
		public String getResume_type() {
			return resume_type;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle() {
			return title;
		}
	}
	
}
