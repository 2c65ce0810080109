/*
 * Groups three result lists with a status code: buy and sell both hold BuyListItemData, and job
 * holds JobListItemData. Unlike the Status subclasses nearby, it keeps its own int status.
 */
package com.obrenia.taoquanzi.data;

import java.util.List;

public class SearchListData {
	/**
	 * The explicit 0 matches the int default; any list that is not set stays null.
	 */
	private int status = 0;

	private List<BuyListItemData> buy;
	private List<JobListItemData> job;
	private List<BuyListItemData> sell;

	public List<BuyListItemData> getSell() {
		return sell;
	}

	public void setSell(List<BuyListItemData> sell) {
		this.sell = sell;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<JobListItemData> getJob() {
		return job;
	}

	public void setJob(List<JobListItemData> job) {
		this.job = job;
	}

	public List<BuyListItemData> getBuy() {
		return buy;
	}

	public void setBuy(List<BuyListItemData> buy) {
		this.buy = buy;
	}

}
