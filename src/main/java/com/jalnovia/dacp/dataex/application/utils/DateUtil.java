package com.jalnovia.dacp.dataex.application.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the data exchange: month ends, parsing by a pattern, dates by their fields.
 */
public class DateUtil {

	/**
	 * @return true when the next day of the given date falls in another month
	 */
	public static boolean isLastDayOfMonth(Date date) {
		// The calendar uses the default time zone and locale.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// getActualMaximum follows the month and year, so 28 February is the last day only in a
		// non-leap year.
		return cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @throws ParseException when the text does not match the pattern
	 */
	public static Date getDate(String date, String pattern) throws ParseException {
		// A new formatter is made per call, since SimpleDateFormat instances are not safe to share
		// between threads. Parsing is lenient and may stop before the end of the text, so trailing
		// characters are ignored.
		return new SimpleDateFormat(pattern).parse(date);
	}

	/**
	 * The date of the given year, month (0 = January) and day, at midnight; out-of-range fields
	 * roll over, so day 0 is the last day of the month before.
	 */
	public static Date setDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, which would otherwise keep the current time of day.
		cal.clear();
		cal.set(year, month, day);
		return cal.getTime();
	}
}
