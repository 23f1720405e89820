/*
 * Converts between dates, epoch milliseconds and text with a new SimpleDateFormat per call,
 * passing null through as null.
 */
package com.jalnovia.dacp.me.base.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	public static String dateToString(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * @return the moment millis, cut to the precision of pattern
	 */
	public static Date longToDate(long millis, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			// Formatting and then parsing drops whatever the pattern lacks: with "yyyy-MM-dd", the
			// time becomes midnight in the default zone. A parse failure returns the moment
			// unchanged.
			return sdf.parse(sdf.format(new Date(millis)));
		} catch (ParseException e) {
			return new Date(millis);
		}
	}

	public static String longToString(Long millis, String pattern) {
		return millis == null ? null : new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
