package com.tw.dm.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** The time texts of the timer list, the two-decimal rounding and the time zone sent with timers and marks. */
public class StringUtilTest {

	@Test
	public void minutesBeforeMidnightCountBackFromTheDayBefore() {
		assertEquals("07:05", StringUtil.getTimeStr(425));
		assertEquals("23:30", StringUtil.getTimeStr(-30));
		assertEquals("22:30", StringUtil.getTimeStr(-90));
		assertEquals(23, StringUtil.getHourStr(-30));
		assertEquals(22, StringUtil.getHourStr(-80));
		assertEquals(40, StringUtil.getMinutesStr(-80));
	}

	@Test
	public void twoDecimalsUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(3.33, StringUtil.getD(100), 0);
			assertEquals(3.14f, StringUtil.getTwoPoint(3.14159f), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aHalfHourZoneKeepsItsHalf() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			assertEquals(5.5f, StringUtil.getCurTimeZone(), 0);
			assertEquals(5.5f, DeviceUtil.getCurTimeZone(), 0);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
