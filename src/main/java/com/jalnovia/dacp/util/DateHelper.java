/*
 * Formats and parses dates against two shared patterns, one date-time and one date-only. The four
 * convenience methods delegate to format and parse. Those two lock the given DateFormat because
 * SimpleDateFormat keeps mutable state and the static instances are shared across threads.
 */
package com.jalnovia.dacp.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
	private  static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private  static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public static String formatDateTime(Date date){
		return format(date,dateTimeFormat);
	}
	public static String formatDate(Date date){
		return format(date,dateFormat);
	}
	public static Date parseDateTime(String dateStr){
		return parse(dateStr,dateTimeFormat);
	}
	public static Date parseDate(String dateStr){
		return parse(dateStr,dateFormat);
	}
	public static String format(Date date,DateFormat format){
		// A null date gives an empty string rather than an exception.
		if(date!=null) synchronized (format) { return format.format(date); }
		else return "";
	}
	public static Date parse(String dateStr,DateFormat format ){
		// A null or empty string yields the current time; an unparseable one yields null.
		Date dt = new Date();
		if(dateStr!=null && dateStr.length() > 0){
			try {
				synchronized (format) { dt = format.parse(dateStr); }
			} catch (ParseException e) {
				e.printStackTrace();
				dt = null;
			}
		}
		return dt;
	}
}
