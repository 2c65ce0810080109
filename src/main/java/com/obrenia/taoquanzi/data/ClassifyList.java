/*
 * Only the list field belongs to this class. Serializing it works because ClassifyItem is itself
 * Serializable; an element type that was not would make serialization fail.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of inf_tpyclass_getlis. Passed whole in an Intent, so it and its items are Serializable;
 * the status is not kept there.
 */
public class ClassifyList extends Status implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<ClassifyItem> list;

	public ArrayList<ClassifyItem> getList() {
		return list;
	}
}
