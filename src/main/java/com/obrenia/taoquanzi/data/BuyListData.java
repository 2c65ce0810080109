/*
 * Serializable wrapper pairing an int status with a list of BuyListItemData; getList returns the
 * stored list reference itself, so changes made through it show up in this object.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 供应求购
 */
public class BuyListData implements Serializable {

	private final long serialVersionUID = -9064446473683358391L;
	private int status;
	private List<BuyListItemData> list;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<BuyListItemData> getList() {
		return list;
	}

	public void setList(List<BuyListItemData> list) {
		this.list = list;
	}
}
