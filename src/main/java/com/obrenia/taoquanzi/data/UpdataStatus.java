/*
 * Attaches a list of Updata entries to the inherited Status data; the list stays null until set.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class UpdataStatus extends Status {
	private List<Updata> list;

	public void setList(List<Updata> list) {
		this.list = list;
	}

	public List<Updata> getList() {
		return list;
	}

}
