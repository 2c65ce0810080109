/*
 * Gives the size of a list and treats null as empty, so callers need no separate null check.
 */
package com.android.util;

import java.util.List;

/**
 * List工具
 */
public class ListUtil {

	/**
	 * The size of the list, 0 for null.
	 */
	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}
}
