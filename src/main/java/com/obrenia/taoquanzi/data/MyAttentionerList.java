/*
 * Holds an ArrayList of DbAttentioner, with no Status parent; the list is null until setList is
 * called.
 */
package com.obrenia.taoquanzi.data;

import com.obrenia.db.data.DbAttentioner;

import java.util.ArrayList;

public class MyAttentionerList {
	private ArrayList<DbAttentioner> list ;

	public void setList(ArrayList<DbAttentioner> list) {
		this.list = list;
	}

	public ArrayList<DbAttentioner> getList() {
		return list;
	}
}
