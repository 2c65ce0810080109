/*
 * Holds the one ticket string from a user request. clone gives a new Ticket sharing the same
 * immutable string.
 */
package com.android.util.provider.user.data;

import com.android.util.provider.data.BaseData;

public class Ticket implements BaseData {
	
	/**
	 * ticket
	 */
	private String ticket = null;

	public void setTicket(String s) {
		this.ticket = s;
	}

	public String getTicket() {
		return this.ticket;
	}

	@Override
	public Object clone() {
		Ticket tData = new Ticket();
		tData.setTicket(this.ticket);
		return tData;
	}

}
