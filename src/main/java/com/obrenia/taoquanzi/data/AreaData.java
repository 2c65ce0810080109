/*
 * Plain mutable holder for one area record: seven fields, each read and written through a matching
 * getter and setter with no validation, so the int fields default to 0 and areaname and arrchildid
 * to null until set.
 */
package com.obrenia.taoquanzi.data;

public class AreaData {
	private int areaid;
	private int parentid;
	private String areaname;
	/**
	 * Held as a String while arrparentid and childid are ints; the setter stores it unchanged,
	 * without parsing.
	 */
	private String arrchildid;
	private int arrparentid;
	private int childid;
	private int listorder;
	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}
	public int getAreaid() {
		return areaid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	public int getParentid() {
		return parentid;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setArrchildid(String arrchildid) {
		this.arrchildid = arrchildid;
	}
	public String getArrchildid() {
		return arrchildid;
	}
	public void setArrparentid(int arrparentid) {
		this.arrparentid = arrparentid;
	}
	public int getArrparentid() {
		return arrparentid;
	}
	public void setChildid(int childid) {
		this.childid = childid;
	}
	public int getChildid() {
		return childid;
	}
	public void setListorder(int listorder) {
		this.listorder = listorder;
	}
	public int getListorder() {
		return listorder;
	}
}
