/*
 * A read-only job ad built on Status. All descriptive fields, total and hits included, are
 * Strings, while itemid, is_collect and is_open_phone are ints. There are no setters, and
 * telephone is kept whatever is_open_phone says, so showing or hiding it is up to the reader.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

/**
 * Reply of inf_job_detail: one job ad. is_open_phone 1 shows the phone.
 */
public class DetailRecruitItem extends Status {

	private int itemid;
	private String username;
	private String truename;
	private String title;
	private String company;
	private String introduce;
	/**
	 * total is a String here, not a number.
	 */
	private String total;
	private String address;
	private String addtime;
	private String avatarpic;
	private String email;
	private String hits;
	private String telephone;
	private int is_collect;
	private int is_open_phone;

	public int getItemid() {
		return itemid;
	}

	public String getUsername() {
		return username;
	}

	public String getTruename() {
		return truename;
	}

	public String getTitle() {
		return title;
	}

	public String getCompany() {
		return company;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getTotal() {
		return total;
	}

	public String getAddress() {
		return address;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getAvatarpic() {
		return avatarpic;
	}

	public String getEmail() {
		return email;
	}

	public String getHits() {
		return hits;
	}

	public String getTelephone() {
		return telephone;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public int getIs_open_phone() {
		return is_open_phone;
	}
}
