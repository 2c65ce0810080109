package com.android.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonDataVerify {
	/***
	 * 验证手机号是否合法
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobilePhoneNo(String mobile) {
		if (TextUtils.isEmpty(mobile))
			return false;
		// The ^ and $ anchors make find() test the whole string: eleven digits, starting with 1,
		// with the second digit one of 3, 4, 5, 7 or 8, so "13800000000" passes.
		String reg = "^1[34578]{1}[0-9]{9}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(mobile);
		return matcher.find();
	}

	/**
	 * 验证邮箱
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {
		if (TextUtils.isEmpty(strEmail))
			return false;
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 是否含中文字符
	 * 
	 * @param text
	 *            待验证文本
	 * @return 是否含中文字符
	 */
	public static boolean isChineseText(String text) {
		if (TextUtils.isEmpty(text))
			return false;
		// find() looks for any character in the listed CJK ranges anywhere in the text, so
		// "a中b", "a中b文" and "中 文" all pass.
		String strPattern = "[\\u4E00-\\u9FA5\\uF900-\\uFA2D]";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(text);
		return m.find();
	}

	/**
	 * 判断用户昵称是否合法
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isNickName(String text) {
		if (TextUtils.isEmpty(text))
			return false;
		String strPattern = "[0-9a-zA-Z_\\u4E00-\\u9FA5\\uF900-\\uFA2D]+";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(text);
		return m.matches();
	}

	/**
	 * 判断帐号是否合法
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isAccountText(String text) {
		if (TextUtils.isEmpty(text))
			return false;
		// At least three characters are required, and the first and last must be lowercase letters
		// or digits. Any uppercase letter fails.
		String strPattern = "^([0-9a-z]{1}[0-9a-z-_]+[0-9a-z]{1})$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(text);
		return m.matches();
	}

	/***
	 * 判断是否包含空格
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isBlankSpace(String text) {
		if (!TextUtils.isEmpty(text)) {
			// Only the ASCII space counts; tabs and other whitespace give false, as do null and
			// empty text.
			return !text.replace(" ", "").equals(text);
		}
		return false;
	}
}
