/*
 * Has a fixed serialVersionUID. The list is serialized only if the concrete list and every
 * JobListItemData in it are Serializable, which the items are.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of inf_job_list, cached by Serializer (the status is not kept there).
 */
public class JobListData extends Status implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<JobListItemData> list;

	public List<JobListItemData> getList() {
		return list;
	}
}
