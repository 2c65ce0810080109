/*
 * Mutable record for one resume summary: name, type, time, three thumbnail urls, an id and three
 * int values good_job, resume_status and status. Each field is stored and returned unchanged, with
 * no validation.
 */
package com.obrenia.taoquanzi.data;

public class MyResumeItem {
	private String addtime;
	private int good_job;
	private String resume_thumb;
	/**
	 * Kept as a String, unlike the int id.
	 */
	private String resume_type;
	private int id;
	private String resume_name;
	/**
	 * resume_status and status are separate ints; setting one leaves the other at its own value, 0
	 * if never set.
	 */
	private int resume_status;
	private int status;
	/**
	 * thumb, resume_thumb and resume_state_thumb are three distinct strings; each must be set on
	 * its own.
	 */
	private String thumb;
	private String resume_state_thumb;

	public String getResume_thumb() {
		return resume_thumb;
	}
	public void setResume_thumb(String resume_thumb) {
		this.resume_thumb = resume_thumb;
	}
	public String getResume_state_thumb() {
		return resume_state_thumb;
	}
	public void setResume_state_thumb(String resume_state_thumb) {
		this.resume_state_thumb = resume_state_thumb;
	}
	public String getThumb() {
		return thumb;
	}
	public String getResume_type() {
		return resume_type;
	}
	public void setResume_type(String resume_type) {
		this.resume_type = resume_type;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getResume_name() {
		return resume_name;
	}
	public void setResume_name(String resume_name) {
		this.resume_name = resume_name;
	}
	public int getResume_status() {
		return resume_status;
	}
	public void setResume_status(int resume_status) {
		this.resume_status = resume_status;
	}



	public String getAddtime() {
		return addtime;
	}


	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}


	public int getGood_job() {
		return good_job;
	}


	public void setGood_job(int good_job) {
		this.good_job = good_job;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}
}
