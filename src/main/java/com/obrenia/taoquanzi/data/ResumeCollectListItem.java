/*
 * A read-only collected resume. job_age and job_money are Strings here, though ResumeClassifyItem
 * holds them as ints. id and itid are separate ints, so the resume itself is itid, not id.
 */
package com.obrenia.taoquanzi.data;

/**
 * One collected resume (inf_collect_my_list): id is the collect entry, itid the resume; status 4
 * marks a headhunting resume.
 */
public class ResumeCollectListItem {

	private int id;
	private int itid;
	private int status;
	private String resume_name;
	private String address;
	private String addtime;
	private String job_age;
	private String job_money;

	public int getId() {
		return id;
	}

	public int getItid() {
		return itid;
	}

	public int getStatus() {
		return status;
	}

	public String getResume_name() {
		return resume_name;
	}

	public String getAddress() {
		return address;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getJob_age() {
		return job_age;
	}

	public String getJob_money() {
		return job_money;
	}
}
