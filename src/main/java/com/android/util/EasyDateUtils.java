package com.android.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***
 * 对于Date的类的操作工具类
 */
public class EasyDateUtils {
	/**
	 * Fixed-width yyyyMMdd strings sort in calendar order, which lets compareDate compare plain
	 * strings and ignore the time of day.
	 */
	private static final String format = "yyyyMMdd";
	/**
	 * These arrays are indexed by DAY_OF_WEEK minus 1, so Calendar.SUNDAY (1) maps to index 0 and
	 * SATURDAY (7) to index 6.
	 */
	private static final String[] long_days = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };
	private static final String[] short_days = { "周日", "周一", "周二", "周三", "周四",
			"周五", "周六" };
	private static final String[] mini_days = { "日", "一", "二", "三", "四", "五",
			"六" };

	/**************************************************************************************
	 * 
	 * 基本接口实现
	 * 
	 *************************************************************************************/

	/***
	 * date to String
	 * 
	 * @Title: formatDate
	 * @param d
	 * @param format
	 * @return String
	 */
	public static String formatDate(Date d, String format) {
		// A null date yields null rather than a string.
		String sDate = null;
		if (d != null) {
			SimpleDateFormat sdFormat = new SimpleDateFormat(format,
					Locale.getDefault());
			sDate = sdFormat.format(d);
		}
		return sDate;
	}

	/***
	 * String to date
	 * 
	 * @Title: parseDateString
	 * @param sDate
	 * @param format
	 * @return Date
	 */
	public static Date parseDateString(String sDate, String format) {
		// Both an empty input and a parse failure return null; the ParseException is only printed.
		Date d = null;
		if (!TextUtils.isEmpty(sDate)) {
			SimpleDateFormat sdFormat = new SimpleDateFormat(format,
					Locale.getDefault());
			try {
				d = sdFormat.parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/***
	 * 比较两个date的 大小，忽略时分秒
	 * 
	 * @Title: compareDate
	 * @param d1
	 * @param d2
	 * @return int 返回 -1=<0=>1
	 */
	public static int compareDate(Date d1, Date d2) {
		// Both dates must be non-null, since a null date formats to null. The result is
		// String.compareTo, so it can be any sign-carrying int. Final digits 5 and 3 give 2, not
		// just -1, 0 or 1.
		String sd1 = formatDate(d1, format);
		String sd2 = formatDate(d2, format);
		return sd1.compareTo(sd2);
	}

	/***
	 * 长的星期 星期1-7
	 * 
	 * @Title: getLongWeekDay
	 * @param d
	 * @return String
	 */
	public static String getLongWeekDay(Date d) {
		// DAY_OF_WEEK is always 1..7, so the index stays within 0..6.
		return d != null ? long_days[getDayOfWeek(d) - 1] : null;
	}

	/***
	 * 短的星期 周1-7
	 * 
	 * @Title: getShortWeekDay
	 * @param d
	 * @return String
	 */
	public static String getShortWeekDay(Date d) {
		return d != null ? short_days[getDayOfWeek(d) - 1] : null;
	}

	/***
	 * 最短的星期 日-六
	 * 
	 * @Title: getMiniWeekDay
	 * @param d
	 * @return String
	 */
	public static String getMiniWeekDay(Date d) {
		return d != null ? mini_days[getDayOfWeek(d) - 1] : null;
	}

	/***
	 * add date
	 * 
	 * @Title: addDate
	 * @param d
	 * @param field
	 * @param n
	 * @return Date
	 */
	private static Date addDate(Date d, int field, int n) {
		// The calendar uses the default time zone. add() carries into larger fields and clamps the
		// day, so one month after the 31st lands on the last day of a shorter month.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(field, n);
		return c.getTime();
	}

	/***
	 * 增加n天
	 * 
	 * @Title: addDayOfYear
	 * @param d
	 * @param n
	 * @return Date
	 */
	public static Date addDayOfYear(Date d, int n) {
		return addDate(d, Calendar.DAY_OF_YEAR, n);
	}

	/***
	 * 
	 * @Title: addMonth
	 * @param d
	 * @param n
	 * @return Date
	 */
	public static Date addMonth(Date d, int n) {
		return addDate(d, Calendar.MONTH, n);
	}

	/***
	 * 
	 * @Title: addYear
	 * @param d
	 * @param n
	 * @return Date
	 */
	public static Date addYear(Date d, int n) {
		return addDate(d, Calendar.YEAR, n);
	}

	/***
	 * set date
	 * 
	 * @Title: setDate
	 * @param d
	 * @param field
	 * @param n
	 * @return Date
	 */
	public static Date setDate(Date d, int field, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar is lenient by default, so out-of-range values roll over. A DAY_OF_MONTH of 32
		// moves into the next month.
		c.set(field, n);
		return c.getTime();
	}

	/***
	 * 设置一年里的哪一天
	 * 
	 * @Title: setDayOfYear
	 * @param d
	 * @param n
	 * @return Date
	 */
	public static Date setDayOfYear(Date d, int n) {
		return setDate(d, Calendar.DAY_OF_YEAR, n);
	}

	/***
	 * 设置哪个月
	 * 
	 * @Title: setMonth
	 * @param d
	 * @param n
	 * @return Date
	 */
	public static Date setMonth(Date d, int n) {
		return setDate(d, Calendar.MONTH, n);
	}

	/***
	 * 这个月里的那一天
	 * 
	 * @Title: setDayOfMonth
	 * @param d
	 * @param n
	 * @return Date
	 */
	public static Date setDayOfMonth(Date d, int n) {
		return setDate(d, Calendar.DAY_OF_MONTH, n);
	}

	/***
	 * 设置这一周的第几天，其中，1-周日，7-周六
	 * 
	 * @Title: setDayOfWeek
	 * @param d
	 * @param n
	 * @return Date
	 */
	public static Date setDayOfWeek(Date d, int n) {
		return setDate(d, Calendar.DAY_OF_WEEK, n);
	}

	/***
	 * 设置日期的哪一年
	 * 
	 * @Title: setYear
	 * @param d
	 * @param n
	 * @return Date
	 */
	public static Date setYear(Date d, int n) {
		return setDate(d, Calendar.YEAR, n);
	}

	/***
	 * 获取date的指定字段
	 * 
	 * @Title: getDateField
	 * @param d
	 * @param field
	 * @return int
	 */
	public static int getDateField(Date d, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(field);
	}

	/***
	 * 月份，注意从0开始，需要加一
	 * 
	 * @Title: getMonth
	 * @param d
	 * @return int
	 */
	public static int getMonth(Date d) {
		return getDateField(d, Calendar.MONTH);
	}

	/***
	 * 这个月的第几天
	 * 
	 * @Title: getDayOfMonth
	 * @param d
	 * @return int
	 */
	public static int getDayOfMonth(Date d) {
		return getDateField(d, Calendar.DAY_OF_MONTH);
	}

	/***
	 * 这个星期的第几天，注意其中1-周日，7-周六
	 * 
	 * @Title: getDayOfWeek
	 * @param d
	 * @return int
	 */
	public static int getDayOfWeek(Date d) {
		return getDateField(d, Calendar.DAY_OF_WEEK);
	}

	/***
	 * 哪一年
	 * 
	 * @Title: getYear
	 * @param d
	 * @return int
	 */
	public static int getYear(Date d) {
		return getDateField(d, Calendar.YEAR);
	}

	/***
	 * 这年的第几天
	 * 
	 * @Title: getDayOfYear
	 * @param d
	 * @return int
	 */
	public static int getDayOfYear(Date d) {
		return getDateField(d, Calendar.DAY_OF_YEAR);
	}

	/***
	 * 
	 * @Title: getFirstDayOfMonth
	 * @Description: 这个月的第一天
	 * @param d
	 * @return Date
	 */
	public static Date getFirstDayOfMonth(Date d) {
		// Only the day of month changes; the time of day is kept from d.
		return setDayOfMonth(addDayOfYear(d, 0), 1);
	}

	/***
	 * 
	 * @Title: getLastDayOfMonth
	 * @Description: 这个月的最后一天
	 * @param d
	 * @return Date
	 */
	public static Date getLastDayOfMonth(Date d) {
		// The month is added before the day is set, so a 31st that clamps still stays in next
		// month. For example, Jan 31 becomes Feb 28, then Feb 1, then minus one day gives Jan 31.
		Date d1 = addMonth(d, 1);// 下月
		return addDayOfYear(setDayOfMonth(d1, 1), -1);// 本月最后一天
	}

	/***
	 * 返回这一月的天数
	 * 
	 * @Title: getDaysOfMonth
	 * @param d
	 * @return int
	 */
	public static int getDaysOfMonth(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// getActualMaximum follows the real month length, so February gives 28 or 29.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/***
	 * 设置这一月的第几天
	 * 
	 * @Title: getDateOfMonth
	 * @param d
	 * @param field
	 * @return Date
	 */
	public static Date getDateOfMonth(Date d, int field) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Here field is a day number, not a Calendar field constant, so this matches
		// setDayOfMonth.
		c.set(Calendar.DAY_OF_MONTH, field);
		return c.getTime();
	}
}
