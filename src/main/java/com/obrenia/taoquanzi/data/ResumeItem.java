/*
 * Holds the fields of a single resume as a Serializable bean, where each getter returns exactly
 * what its setter stored. Nothing converts between the String and int fields. Strings default to
 * null and ints to 0, so callers must handle both before display or arithmetic.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;

public class ResumeItem implements Serializable {

	/**
	 * Fixed so that Java serialization does not compute a hash from the class shape; adding or
	 * removing fields then leaves older streams readable, while changing a field's type still
	 * breaks them.
	 */
	private static final long serialVersionUID = -56779086734336249L;

	private int id;
	private int resume_status;
	/**
	 * age, job_age and job_money are Strings, so any numeric comparison on them needs parsing by
	 * the caller.
	 */
	private String age;
	private String resume_name;
	private String thumb;
	private String address;
	private String my_do;
	private String job_money;
	private String resume_type;
	private String job_age;
	private String tags;
	private int good_job;
	private int hits;
	private String sex;
	private String truename;
	private String now_address;
	private String resume_thumb;
	private String mobile;
	private String addtime;
	private String job_status;
	private String uid;  
	/**
	 * Stored independently of addtime; setting one never changes the other.
	 */
	private String addtimr;
	/**
	 * These two fields have capitalized names, so their setters assign without this: the lowercase
	 * parameter names do not shadow them.
	 */
	private int Is_collect;
	private int Status;
	
	
	
	public String getResume_thumb() {
		return resume_thumb;
	}

	public void setResume_thumb(String resume_thumb) {
		this.resume_thumb = resume_thumb;
	}

	public String getResume_name() {
		return resume_name;
	}

	public void setResume_name(String resume_name) {
		this.resume_name = resume_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getJob_status() {
		return job_status;
	}

	public void setJob_status(String job_status) {
		this.job_status = job_status;
	}

	/**
	 * uid is a String while id is an int; they are separate fields and nothing here keeps them
	 * linked.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public String getAddtimr() {
		return addtimr;
	}

	public void setAddtimr(String addtimr) {
		this.addtimr = addtimr;
	}

	public int getIs_collect() {
		return Is_collect;
	}

	public void setIs_collect(int is_collect) {
		Is_collect = is_collect;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public void setNow_address(String now_address){
		this.now_address = now_address;
	}
	
	public String getNow_address(){
		return now_address;
	}
	

	public void setId(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	
	public void setThumb(String thumb){
		this.thumb = thumb;
	}
	
	public String getThumb(){
		return thumb;
	}
	
	
	public void setAddress(String address){
		this.address = address;
	}
	
	public String getAddress(){
		return address;
	}
	
	
	public void setAddtime(String addtime){
		this.addtime = addtime;
	}
	
	public String getAddtime(){
		return addtime;
	}
	
	
	public void setAge(String age){
		this.age = age;
	}
	
	public String getAge(){
		return age;
	}
	
	
	/**
	 * Read back exactly as stored; nothing here bounds its range.
	 */
	public void setGood_job(int good_job){
		this.good_job = good_job;
	}
	
	public int getGood_job(){
		return good_job;
	}
	
	
	public void setJob_age(String job_age){
		this.job_age = job_age;
	}
	
	public String getJob_age(){
		return job_age;
	}
	
	
	public void setJob_money(String job_money){
		this.job_money = job_money;
	}
	
	public String getJob_money(){
		return job_money;
	}
	
	
	public void setMy_do(String my_do){
		this.my_do = my_do;
	}
	
	public String getMy_do(){
		return my_do;
	}
	
	
	public void setResume_status(int resume_status){
		this.resume_status = resume_status;
	}
	
	public int getResume_status(){
		return resume_status;
	}
	
	
	public void setResume_type(String resume_type){
		this.resume_type = resume_type;
	}
	
	public String getResume_type(){
		return resume_type;
	}
	
	
	public void setTruename(String truename){
		this.truename = truename;
	}
	
	public String getTruename(){
		return truename;
	}
}
