/*
 * Extends Status with a list of DbConstant entries, returned by reference and null until set.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;
import com.obrenia.db.data.DbConstant;

import java.util.List;

public class PhoneList extends Status {
	private List<DbConstant> list;

	public void setList(List<DbConstant> list) {
		this.list = list;
	}

	public List<DbConstant> getList() {
		return list;
	}
}
