/*
 * Orders groups by their header string: "@" comes before every other header, "#" after every other
 * header, and the rest follow String.compareTo order. For "B", "#", "@", "A" the result is "@",
 * "A", "B", "#".
 */
package com.obrenia.taoquanzi.utils;

import com.obrenia.taoquanzi.data.SimpleEMGroupInfo;

import java.util.Comparator;

/**
 * 类：GroupSimplePinyinComparator
 * 功能描述：排序
 */

public class GroupSimplePinyinComparator implements Comparator<SimpleEMGroupInfo> {

	@Override
	public int compare(SimpleEMGroupInfo o1, SimpleEMGroupInfo o2) {
		if (o1.getHeader().equals(o2.getHeader())) {
			
			return 0;
			
		} else if (o1.getHeader().equals("@")     || o2.getHeader().equals("#")) {
			
			return -1;
			
		} else if (o1.getHeader().equals("#") || o2.getHeader().equals("@")) {
			
			return 1;
			
		} else {
			
			return o1.getHeader().compareTo(o2.getHeader());
		}
	}

}
