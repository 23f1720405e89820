package com.jalnovia.dacp.web;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebUtil {

	/**
	 * @return the client's address: the first of X-Forwarded-For, else X-Real-IP, else the peer's
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		// A blank or "unknown" header falls through to the next source.
		if (ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
			return ip.split(",")[0].trim();
		}
		ip = request.getHeader("X-Real-IP");
		if (ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
			return ip.trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * @return the request parameters in their order, a value each (several joined by commas)
	 */
	public static Map<String, Object> buildHttpParam(HttpServletRequest request) {
		// The LinkedHashMap keeps the order in which the request returns its parameters. A
		// repeated parameter a=1&a=2 becomes "1,2".
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
			params.put(e.getKey(), String.join(",", e.getValue()));
		}
		return params;
	}
}
