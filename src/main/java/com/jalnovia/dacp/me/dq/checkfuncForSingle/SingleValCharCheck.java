/*
 * Checks one string against a condition and condition value through the string comparison helper,
 * and returns a fresh map of its outcome.
 */
package com.jalnovia.dacp.me.dq.checkfuncForSingle;

import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithString;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleValCharCheck
{
	private static final Logger logger = LoggerFactory.getLogger(SingleValCharCheck.class);
	
	public static Map<String,Object> check(String value,String condi,String condiv){
		Map<String,Object> rsmap = new HashMap<String,Object>();
		Map<String, Object> rs;
		rs = DealWithString.StringCompare(value, condi, condiv);
		// Only these three keys are copied; any other key the helper returns is dropped.
		rsmap.put("result", rs.get("result"));
		rsmap.put("remark", rs.get("remark"));
		rsmap.put("extend_info", rs.get("extend_info"));
		return rsmap;
	}
}
