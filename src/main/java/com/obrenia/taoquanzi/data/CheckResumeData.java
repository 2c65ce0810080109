/*
 * Extends Status with a single CheckResumeItem, held in a field named list though it holds one
 * item, plus a list of ResumeVistorItem entries in vistors.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class CheckResumeData extends Status {
	private CheckResumeItem list;
	private List<ResumeVistorItem> vistors;

	public List<ResumeVistorItem> getVistors() {
		return vistors;
	}

	public void setVistors(List<ResumeVistorItem> vistors) {
		this.vistors = vistors;
	}

	public CheckResumeItem getList() {
		return list;
	}

	public void setList(CheckResumeItem list) {
		this.list = list;
	}

}
