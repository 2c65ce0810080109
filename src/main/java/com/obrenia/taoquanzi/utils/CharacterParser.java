/*
 * Turns text into pinyin for sorting and index letters, through one shared pinyin4j output format
 * that is set up once. getSelling maps each character by itself. A character with several readings
 * always gives its first reading, and characters with no pinyin are copied unchanged.
 */
package com.obrenia.taoquanzi.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于按首字母排序和侧边栏索引
 */
public class CharacterParser {

	/**
	 * Created on first getInstance; getInstance is synchronized, so only one instance is ever
	 * made.
	 */
	private static CharacterParser instance = null;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so for example 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * The spelling of a text: each Chinese character becomes its pinyin in lower case without
	 * tones, any other character stays as it is. For example "陶朋友" gives "taopengyou" and
	 * "A陶" gives "Atao".
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// chs must not be null; a null text throws before the loop starts.
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				// Returns null for characters that have no pinyin, such as letters and digits,
				// which sends them to the else branch below.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				// Only the first reading is used, so a character with several readings always
				// spells the same way.
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
