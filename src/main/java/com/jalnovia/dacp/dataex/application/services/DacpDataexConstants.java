/*
 * Looks up a string in a shared static map by dimension name and key, giving an empty string when
 * the dimension is unknown.
 */
package com.jalnovia.dacp.dataex.application.services;

import java.util.Map;

/**
 * 集市一些公用常量
 */
public class DacpDataexConstants {

	public static Map<String, Map<String, String>> cache;

	public String getValue(String dimName, String key) {
		return (cache.containsKey(dimName) ? cache.get(dimName).get(key) : "");
	}

	public void initial() {
	}
}
