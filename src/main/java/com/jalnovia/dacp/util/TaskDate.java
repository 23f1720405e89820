package com.jalnovia.dacp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Task ids are dates: yyyyMMdd for daily tasks, yyyyMM for monthly ones.
 */
public class TaskDate {

	/**
	 * Shifts a task id by offset days (d), months (m) or years (y), or gives the first (mfirst) or
	 * last (mlast) day of its month or the last day, Sunday, of its week (wlast), offset months or
	 * weeks away. The result keeps the id's format.
	 */
	public static String getTaskID(String taskId, String unit, int offset) {
		// A length of 6 means a monthly id. Any other length is parsed as yyyyMMdd.
		String fmt = taskId.length() == 6 ? "yyyyMM" : "yyyyMMdd";
		Date date = getStringToDate(taskId, fmt);
		// Parsing is strict, so an id like day 30 of February fails and is returned unchanged.
		if (date == null) {
			return taskId;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if ("d".equalsIgnoreCase(unit)) {
			// For a monthly id, "d" steps months, because days do not show in yyyyMM.
			cal.add(fmt.length() == 6 ? Calendar.MONTH : Calendar.DAY_OF_MONTH, offset);
		} else if ("m".equalsIgnoreCase(unit)) {
			cal.add(Calendar.MONTH, offset);
		} else if ("y".equalsIgnoreCase(unit)) {
			cal.add(Calendar.YEAR, offset);
		} else if ("mfirst".equalsIgnoreCase(unit)) {
			cal.add(Calendar.MONTH, offset);
			cal.set(Calendar.DAY_OF_MONTH, 1);
		} else if ("mlast".equalsIgnoreCase(unit)) {
			cal.add(Calendar.MONTH, offset);
			// This is the last day of the shifted month: 31, 30, or 28/29 in February. Monthly ids
			// print only yyyyMM, so mfirst and mlast change nothing visible for them.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else if ("wlast".equalsIgnoreCase(unit)) {
			cal.add(Calendar.WEEK_OF_YEAR, offset);
			int dow = cal.get(Calendar.DAY_OF_WEEK);
			// This moves forward to Sunday. Monday (2) moves +6, Saturday (7) moves +1, and Sunday
			// stays.
			cal.add(Calendar.DAY_OF_MONTH, dow == Calendar.SUNDAY ? 0 : 8 - dow);
		}
		// An unknown unit returns the id reformatted but unshifted.
		return new SimpleDateFormat(fmt).format(cal.getTime());
	}

	public static String getCurrentDate(String pattern) {
		// A new formatter is made per call, so no lock is needed.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * @return the date, or null when the text does not fit the pattern
	 */
	public static Date getStringToDate(String text, String pattern) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			// Strict parsing rejects out-of-range fields instead of rolling them over.
			sdf.setLenient(false);
			return sdf.parse(text);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}
}
