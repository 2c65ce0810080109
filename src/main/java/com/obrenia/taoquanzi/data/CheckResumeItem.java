/*
 * Holds one resume as read-only fields with getters and no setters. Most fields, ages, money and
 * hits included, are Strings shown as given; only id and is_collect are ints.
 */
package com.obrenia.taoquanzi.data;

/**
 * The resume of inf_resume_getone. status, good_job and resume_status are display texts here;
 * resume_type is the category name, resume_type_id its id.
 */
public class CheckResumeItem {

	private int id;
	/**
	 * uid is a String while id is an int, so the two are not interchangeable in lookups.
	 */
	private String uid;
	private String status;
	private String truename;
	private String sex;
	/**
	 * age, job_age, job_money and hits are text, not numbers, so any arithmetic on them needs
	 * parsing first.
	 */
	private String age;
	private String mobile;
	private String thumb;
	private String address;
	private String now_address;
	private String resume_name;
	private String resume_type;
	private String resume_type_id;
	private String my_do;
	private String job_age;
	private String job_money;
	private String job_status;
	private String good_job;
	private String resume_status;
	private String hits;
	private int is_collect;

	public int getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getStatus() {
		return status;
	}

	public String getTruename() {
		return truename;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getMobile() {
		return mobile;
	}

	public String getThumb() {
		return thumb;
	}

	public String getAddress() {
		return address;
	}

	public String getNow_address() {
		return now_address;
	}

	public String getResume_name() {
		return resume_name;
	}

	public String getResume_type() {
		return resume_type;
	}

	public String getResume_type_id() {
		return resume_type_id;
	}

	public String getMy_do() {
		return my_do;
	}

	public String getJob_age() {
		return job_age;
	}

	public String getJob_money() {
		return job_money;
	}

	public String getJob_status() {
		return job_status;
	}

	public String getGood_job() {
		return good_job;
	}

	public String getResume_status() {
		return resume_status;
	}

	public String getHits() {
		return hits;
	}

	public int getIs_collect() {
		return is_collect;
	}
}
