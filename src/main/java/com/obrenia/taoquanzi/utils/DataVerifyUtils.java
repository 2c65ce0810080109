/*
 * Validation helpers for submitted form text. Each check tests length first, usually plain spaces
 * next, and then matches the whole string against a character class built from CJK ranges, digits
 * and letters. isDataVeriifyAndTips applies isDataVeriify's rules but shows a toast naming the
 * field for the first rule that fails.
 */
package com.obrenia.taoquanzi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obrenia.taoquanzi.widget.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *<Br> 类型：DataVerifyUtils
 *<Br> 功能描述：信息提交过程中要验证的信息
 */

public class DataVerifyUtils {
	
	/**
	 * Accepts 2 to 6 characters, all CJK. "张三" passes, "张 三" fails the space check, and "Tom"
	 * fails the pattern.
	 */
	public static boolean isTruename(String truename) {

		if (TextUtils.isEmpty(truename) || truename.length() < 2 || truename.length() > 6) 
			return false;

		// Removing spaces changes the string only if it holds a U+0020 space, so tabs and other
		// blanks go on to the pattern.
		if (!truename.replace(" ", "").equals(truename)) 
			return false;

		// 判断是否全为中文字符
		String strPattern = "[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(truename);

		return m.matches();
	}
	
	/**
	 * Accepts 1 to 15 digits, ASCII letters or CJK characters with no spaces. For example "abc123"
	 * passes and "a_b" fails.
	 */
	public static boolean isNickname(String nickname) {

		if (TextUtils.isEmpty(nickname) || nickname.length() < 1 || nickname.length() > 15) 
			return false;

		if (!nickname.replace(" ", "").equals(nickname)) 
			return false;

		// 判断是否只含数字、字母、中文字符
		String strPattern = "[0-9a-zA-Z\\u4E00-\\u9FA5\\uF900-\\uFA2D]+";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(nickname);

		return m.matches();
	}
	
	public static boolean isCompany(String company) {

		if (TextUtils.isEmpty(company) || company.length() < 4 || company.length() > 15) 
			return false;

		// 判断是否只含字母、中文字符及 -_.。
		String strPattern = "[a-zA-Z-_.。\\u4E00-\\u9FA5\\uF900-\\uFA2D]+";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(company);

		return m.matches();
	}
	/**
	 * 必填项，允许输入汉字/数字/英文字母/其他，可选是否允许出现空格
	 * @param str
	 * @param MIN 最小长度
	 * @param MAX 最大长度
	 * @param isChineae 是否允许中文
	 * @param isNumber 是否允许数字
	 * @param isEnglist 是否允许字母
	 * @param isBlackspace 是否允许空格
	 * @param other 是否允许任意字符
	 * isChineae、isNumber、isEnglist都为false ：可以传入任意文字、英文、数字
	 * @return
	 */
	public static boolean isDataVeriify(String str , int MIN,int MAX,boolean isChineae,boolean isNumber,boolean isEnglist,boolean isBlackspace,boolean other){
		//中文 ： \\u4E00-\\u9FA5\\uF900-\\uFA2D
		if ((TextUtils.isEmpty(str))||str.length()<MIN||str.length()>MAX) {
			return false;
		}
		// A space allowed here still fails the character class below unless other is true or no
		// class flag is set.
		if(!isBlackspace && !str.replace(" ", "").equals(str)){//不允许空格
			return false;
		}
		if (other) {
			return true;
		}
		String rex="";
		if (isNumber) {
			rex+="0-9";
		}
		if (isEnglist) {
			rex+="a-zA-Z";
		}
		if (isChineae) {
			rex+="\\u4E00-\\u9FA5\\uF900-\\uFA2D";
		}
		if (TextUtils.isEmpty(rex)) {
			return true;
		}
		// With isNumber and isEnglist set this builds "[0-9a-zA-Z]+", so "ab12" matches and "ab-1"
		// does not.
		String strPattern = "["+rex+"]+";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(str);
		return m.matches();
	};
	
	
	public static boolean isDataVeriifyAndTips(Context context,String name,String str , int MIN,int MAX,boolean isChineae,boolean isNumber,boolean isEnglist,boolean isBlackspace,boolean other){
		//中文 ： \\u4E00-\\u9FA5\\uF900-\\uFA2D
		boolean redult=true;
		// Checks run in the same order as in isDataVeriify and stop at the first failure, so at
		// most one toast appears per call. An empty string reports emptiness before length, even
		// when MIN is 0.
		if (TextUtils.isEmpty(str)) {
			MyToast.makeText(context, 1, null, name+"不能为空", 0);
			MyToast.show();
			redult= false;
		}else if(str.length()<MIN||str.length()>MAX){
			// Only one of these two branches can hold, because the outer test already found the
			// length out of range.
			if (str.length()<MIN) {
				MyToast.makeText(context, 1, null, name+"不少于"+MIN+"字", 0);
				MyToast.show();
			}
			if (str.length()>MAX) {
				MyToast.makeText(context, 1, null, name+"不超过"+MAX+"字", 0);
				MyToast.show();
			}
			redult= false;
		}else if(!isBlackspace && !str.replace(" ", "").equals(str)){//不允许空格
			MyToast.makeText(context, 1, null, name+"不能包含空格", 0);
			MyToast.show();
			redult= false;
		}else{
			
			if (other) {
				return true;
			}
			String rex="";
			if (isNumber) {
				rex+="0-9";
			}
			if (isEnglist) {
				rex+="a-zA-Z";
			}
			if (isChineae) {
				rex+="\\u4E00-\\u9FA5\\uF900-\\uFA2D";
			}
			if (TextUtils.isEmpty(rex)) {
				return true;
			}
			String strPattern = "["+rex+"]+";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(str);
			if (m.matches()) {
				return true;
			}else {
				MyToast.makeText(context, 1, null, name+"不能包含特殊字符", 0);
				MyToast.show();
				return false;
			}
		}
		
		return redult;
	};

}
