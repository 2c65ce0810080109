/*
 * A read-only resume row. Unlike ResumeCollectListItem, job_age and job_money are ints here, so
 * the same values differ in type between the two classes.
 */
package com.obrenia.taoquanzi.data;

/**
 * One resume of a category (inf_resume_alllist).
 */
public class ResumeClassifyItem {

	private int id;
	private String resume_name;
	private String address;
	private String addtime;
	private int job_age;
	private int job_money;

	public int getId() {
		return id;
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

	public int getJob_age() {
		return job_age;
	}

	public int getJob_money() {
		return job_money;
	}
}
