/*
 * Checks text for emoji characters with a single pass that stops at the first match.
 */
package com.obrenia.taoquanzi.utils;

/**
 * 检查输入中是否含有 emoji 表情（服务器不能保存这类字符）。
 */
public class EmojiFilter {

	/**
	 * True when the text holds a character outside the Basic Multilingual Plane (where the emoji
	 * are), or one of the symbol and dingbat emoji inside it. Chinese text, letters, digits and
	 * the usual punctuation pass. A null or empty text holds none.
	 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			// Each half of a character beyond the Basic Multilingual Plane is a surrogate, so the
			// first half is enough to report true; "好" or "a1," pass.
			if (Character.isSurrogate(c) || isEmojiSymbol(c)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmojiSymbol(char c) {
		return (c >= 0x2600 && c <= 0x27BF) // 杂项符号、装饰符号
				|| (c >= 0x2B00 && c <= 0x2BFF) // 箭头、星形
				|| (c >= 0xFE00 && c <= 0xFE0F) // 变体选择符
				|| c == 0x200D || c == 0x20E3 || c == 0x3030 || c == 0x303D;
	}
}
