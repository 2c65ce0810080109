/*
 * Plain holder for one usage-statistics row: an int id, the function name, a date string and an
 * int time; unlike the BaseData records it has no clone.
 */
package com.android.util.provider.data;


/**
 * 一条使用统计 (a row of CommonDBHelper's statistics table).
 */
public class Statistics {
	private int id;
	private String function;
	private String date;
	private int time;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getFunction() {
		return function;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}
}
