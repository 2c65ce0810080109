/*
 * Robolectric tests of the util helpers: Base64, MD5 and DES against fixed answers, calendar
 * arithmetic and weekday names in EasyDateUtils, and the input rules in CommonDataVerify.
 */
package com.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void requestDataRoundTripsAsTaoPengYouHttpUtilsBuildsIt() throws Exception {
		// an item per parameter: Base64 of name and value, then the md5 of the token
		String item = Base64.encode(("op" + "登录").getBytes("UTF-8"));
		assertEquals("b3DnmbvlvZU=", item);
		assertEquals("op登录", new String(Base64.decode(item), "UTF-8"));
		// MD5 comes back as 32 lowercase hex digits.
		String md5 = EncryptUtils.toMD5("abc");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5);

		// known answers (as openssl des-ecb gives them): the key is cut or zero-padded to 8 bytes
		assertEquals("7GedDEZCZAXyzqyFtkgoUA==", DesEncryptUtils.desEncrypt("", "陶朋友abc"));
		assertEquals("mvgA6XUMhNk=", DesEncryptUtils.desEncrypt("key", "abc"));
		assertEquals(DesEncryptUtils.desEncrypt("12345678", "abc"), DesEncryptUtils.desEncrypt("123456789", "abc"));
	}

	@Test
	public void easyDateUtilsWorksOnCalendarDays() {
		Date d = EasyDateUtils.parseDateString("2016-01-31 22:30", "yyyy-MM-dd HH:mm");
		assertEquals("20160131", EasyDateUtils.formatDate(d, "yyyyMMdd"));
		// Text that does not match the pattern parses to null rather than throwing.
		assertEquals(null, EasyDateUtils.parseDateString("31/01", "yyyy-MM-dd"));
		// compareDate looks only at the calendar day, so a time of 22:30 equals midnight of the
		// same day.
		assertEquals(0, EasyDateUtils.compareDate(d, EasyDateUtils.parseDateString("2016-01-31", "yyyy-MM-dd")));
		assertTrue(EasyDateUtils.compareDate(d, EasyDateUtils.addDayOfYear(d, 1)) < 0);
		assertEquals("星期日", EasyDateUtils.getLongWeekDay(d));
		assertEquals("周日", EasyDateUtils.getShortWeekDay(d));
		assertEquals("日", EasyDateUtils.getMiniWeekDay(d));

		// A month added to the 31st lands on the last day of the shorter month, the 29th of a leap
		// February.
		Date feb = EasyDateUtils.addMonth(d, 1);
		assertEquals("20160229", EasyDateUtils.formatDate(feb, "yyyyMMdd"));
		assertEquals(29, EasyDateUtils.getDaysOfMonth(feb));
		assertEquals("20160201", EasyDateUtils.formatDate(EasyDateUtils.getFirstDayOfMonth(feb), "yyyyMMdd"));
		assertEquals("20160131", EasyDateUtils.formatDate(EasyDateUtils.getLastDayOfMonth(d), "yyyyMMdd"));
		assertEquals(2017, EasyDateUtils.getYear(EasyDateUtils.addYear(d, 1)));
		// getMonth counts from 0, as Calendar does, so January is 0.
		assertEquals(0, EasyDateUtils.getMonth(d));
	}

	@Test
	public void commonDataVerifyRules() {
		// A valid number has 11 digits; one with 2 as its second digit, one with 10 digits, and
		// null all fail.
		assertTrue(CommonDataVerify.isMobilePhoneNo("13800000000"));
		assertFalse(CommonDataVerify.isMobilePhoneNo("12800000000"));
		assertFalse(CommonDataVerify.isMobilePhoneNo("1380000000"));
		assertFalse(CommonDataVerify.isMobilePhoneNo(null));
		assertTrue(CommonDataVerify.isEmail("tao.py@mail.com"));
		// "tao@mail", with nothing after a dot in the domain, is rejected.
		assertFalse(CommonDataVerify.isEmail("tao@mail"));
		assertTrue(CommonDataVerify.isChineseText("a中b"));
		assertFalse(CommonDataVerify.isChineseText("abc"));
		// A space makes a nickname invalid, while Chinese characters, an underscore, letters and
		// digits pass.
		assertTrue(CommonDataVerify.isNickName("陶_a1"));
		assertFalse(CommonDataVerify.isNickName("陶 a"));
		assertTrue(CommonDataVerify.isAccountText("tao-py1"));
		// An uppercase letter fails an account name, while lowercase letters, a hyphen and digits
		// pass.
		assertFalse(CommonDataVerify.isAccountText("Tao"));
		assertTrue(CommonDataVerify.isBlankSpace("a b"));
		// isBlankSpace finds a plain space but not a tab.
		assertFalse(CommonDataVerify.isBlankSpace("a\tb"));
	}
}
