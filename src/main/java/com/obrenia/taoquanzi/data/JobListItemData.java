/*
 * A read-only job-list row: an int itemid and four display texts. The fixed serialVersionUID keeps
 * cached copies readable while the fields stay the same.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;

/**
 * One row of inf_job_list; cached with JobListData by Serializer.
 */
public class JobListItemData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int itemid;
	private String title;
	private String avatarpic;
	private String company;
	private String address;

	public int getItemid() {
		return itemid;
	}

	public String getTitle() {
		return title;
	}

	public String getAvatarpic() {
		return avatarpic;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}
}
