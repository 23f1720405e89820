/*
 * Checks the length of one string, not its content, against a numeric condition by passing that
 * length to the number comparison helper.
 */
package com.jalnovia.dacp.me.dq.checkfuncForSingle;

import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithNumber;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleValCharLenCheck{
	
	private static final Logger logger = LoggerFactory.getLogger(SingleValCharLenCheck.class);
	
	public static Map<String,Object> check(String value,String condi,String condiv){
		Map<String,Object> rsmap = new HashMap<String,Object>();
		Map<String, Object> rs;
		// The length goes in as decimal text, so "abcd" becomes "4"; value must not be null.
		rs = DealWithNumber.NumberCompare(String.valueOf(value.length()), condi, condiv);
		rsmap.put("result", rs.get("result"));
		rsmap.put("remark", rs.get("remark"));
		rsmap.put("extend_info", rs.get("extend_info"));
		return rsmap;
	}
}
