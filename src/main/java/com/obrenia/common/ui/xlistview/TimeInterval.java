/*
 * Turns a millisecond timestamp or a date string into a short relative-age label in Chinese (now,
 * or seconds, minutes, hours or days ago). Once the age reaches four days it falls back to a
 * formatted date instead. Both getInterval overloads use the same ladder of age buckets and differ
 * only in their input and their fallback format, while getFormatTime only formats.
 */
package com.obrenia.common.ui.xlistview;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeInterval {

	public static String getInterval(long lasttime) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(lasttime);
		String createtime = formatter.format(date);
		// The 19-character check matches the pattern's width with a four-digit year; any other
		// length returns the formatted string untouched.
		if (createtime.length() == 19) {
			try {
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				ParsePosition pos = new ParsePosition(0);
				// Parsing the formatted text back drops the milliseconds, so the age is measured
				// from the whole second.
				Date d1 = sd.parse(createtime, pos);
				long TimeDif = d1.getTime();
				long time = new Date().getTime() - TimeDif;
				if ((time / 1000 < 10) && (time / 1000 >= 0)) {
					createtime = "当前";
				} else if ((time / 1000 < 60) && (time / 1000 > 0)) {
					// This branch only runs when the age is under a minute, so the modulo leaves
					// the value unchanged: 42,500 ms gives 42.
					int se = (int) ((time % 60000) / 1000);
					createtime = se + "秒前";
				} else if ((time / 60000 < 60) && (time / 60000 > 0)) {
					int m = (int) ((time % 3600000) / 60000);
					createtime = m + "分钟前";
				} else if ((time / 3600000 < 24) && (time / 3600000 >= 0)) {
					int h = (int) (time / 3600000);
					createtime = h + "小时前";
				} else if ((time / (24 * 3600000) < 4) && (time / (24 * 3600000) >= 0)) {
					int h = (int) (time / (24 * 3600000));
					createtime = h + "天前";
				} else {

					// Parsing with the shorter pattern stops after the minutes, so formatting the
					// result again only removes the seconds.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

					ParsePosition pos2 = new ParsePosition(0);

					Date d2 = sdf.parse(createtime, pos2);

					createtime = sdf.format(d2);

				}
			} catch (Exception e) {

			}
		}
		return createtime;
	}

	public static String getInterval(String createtime) {

		try {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			ParsePosition pos = new ParsePosition(0);
			// This parse throws on text that does not match the pattern, and the catch then
			// returns the input unchanged.
			Date d1 = sd.parse(createtime);
			long time = new Date().getTime() - d1.getTime();
			if ((time / 1000 < 10) && (time / 1000 >= 0)) {
				createtime = "当前";
			} else if ((time / 1000 < 60) && (time / 1000 > 0)) {
				int se = (int) ((time % 60000) / 1000);
				createtime = se + "秒前";
			} else if ((time / 60000 < 60) && (time / 60000 > 0)) {
				int m = (int) ((time % 3600000) / 60000);
				createtime = m + "分钟前";
			} else if ((time / 3600000 < 24) && (time / 3600000 >= 0)) {
				int h = (int) (time / 3600000);
				createtime = h + "小时前";
			} else if ((time / (24 * 3600000) < 4) && (time / (24 * 3600000) >= 0)) {
				int h = (int) (time / (24 * 3600000));
				createtime = h + "天前";
			} else {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

				ParsePosition pos2 = new ParsePosition(0);

				// The minute pattern parses the text, and the result is formatted again as
				// year.month.day only.
				Date d2 = sd.parse(createtime, pos2);

				createtime = sdf.format(d2);

			}
		} catch (Exception e) {

		}

		return createtime;
	}
		
	public static String getFormatTime(long time) {	
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		return formatter.format(date);
	}
}
