/*
 * Compares one value as a number against a condition and condition value through the number
 * comparison helper; unlike its sibling checks, check here is an instance method.
 */
package com.jalnovia.dacp.me.dq.checkfuncForSingle;

import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithNumber;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleValRangeCheck
{
	private static final Logger logger = LoggerFactory.getLogger(SingleValRangeCheck.class);
	
	public Map<String,Object> check(String value,String condi,String condiv){
		Map<String,Object> rsmap = new HashMap<String,Object>();
		Map<String, Object> rs;
		rs = DealWithNumber.NumberCompare(value, condi, condiv);
		
		// Only result, remark and extend_info from the helper reach the returned map.
		rsmap.put("result", rs.get("result"));
		rsmap.put("remark", rs.get("remark"));
		rsmap.put("extend_info", rs.get("extend_info"));
		return rsmap;
	}
}
