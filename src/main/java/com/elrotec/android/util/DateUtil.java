package com.elrotec.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current date and time as strings of digits, in the device's time zone. Locale.US keeps the
 * digits ASCII, since callers parse several of them with Integer.parseInt.
 */
public class DateUtil {

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * 20150201
	 */
	public static String getDate() {
		return now("yyyyMMdd");
	}

	/**
	 * 2015-02-01, the layout of the diary tables' reg_date.
	 */
	public static String getDateHyphen() {
		return now("yyyy-MM-dd");
	}

	/**
	 * Hour and minute, 24-hour: 09:05 gives "0905", so a difference of 100 is one hour.
	 */
	public static String getTime() {
		return now("HHmm");
	}

	/**
	 * 20150201093015
	 */
	public static String getDateTime() {
		return now("yyyyMMddHHmmss");
	}

	/**
	 * The current time in milliseconds, used for unique file names.
	 */
	public static long getDateTimeMills() {
		return System.currentTimeMillis();
	}

	/**
	 * 201502
	 */
	public static String getDateYearMonth() {
		return now("yyyyMM");
	}

	public static String getYear() {
		return now("yyyy");
	}

	/**
	 * 01 to 12
	 */
	public static String getMonth() {
		return now("MM");
	}

	/**
	 * 01 to 31
	 */
	public static String getDay() {
		return now("dd");
	}

	/**
	 * A duration in milliseconds as hours, minutes and seconds: 3723000 gives "01:02:03".
	 */
	public static String getTimeFormatString(long timeMills) {
		long sec = timeMills / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
	}
}
