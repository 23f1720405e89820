package com.jalnovia.dacp.dpa;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ServiceRuntimeContext extends HashMap<String, Object> implements Serializable{

	private static final long serialVersionUID = 7884772797715055649L;

	public ServiceRuntimeContext(Map<String, Object> param, HttpSession session) {
		
		if (param != null) 
			putAll(param);
		
		if (session != null) {
			Map<String, Object> sessionMap = new HashMap<>();
			Enumeration names = session.getAttributeNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				sessionMap.put(name, session.getAttribute(name));
			}
			put("session", sessionMap);
		}
		
	}
	
	public String sqlIn(Object[] array) {
		return sqlIn(Arrays.asList(array));
	}
	
	public String sqlIn(List<?> opts) {
		return " in(" + join(opts, ",", "\"", "\"") + ") ";
	}

	public String join(Object[] arr, String sp) {
		return join(Arrays.asList(arr), sp, "", "");
	}

	public String join(List<?> arr, String sp) {
		return join(arr, sp, "", "");
	}

	private String join(List<?> arr, String sp, String before, String after) {
		if (arr != null && arr.size() != 0) {
			if (before == null) before = "";
			if (after == null) after = "";

			StringBuilder builder = new StringBuilder();
			for (Object elem : arr) {
				builder.append(before).append(elem.toString()).append(after).append(sp);
			}
			return builder.substring(0, builder.length() - sp.length());

		}
		else {
			return "";
		}
	}
}
