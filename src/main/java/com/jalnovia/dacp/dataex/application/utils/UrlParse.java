package com.jalnovia.dacp.dataex.application.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a query string into request parameters.
 */
public class UrlParse {

	/**
	 * @param queryString k=v&amp;k=v, URL-encoded in UTF-8, with or without a leading '?'
	 * @return a modifiable map of each name to its values, in their order
	 */
	public static Map<String, String[]> URLRequest(String queryString) {
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		if (queryString == null) {
			return params;
		}
		String query = queryString.startsWith("?") ? queryString.substring(1) : queryString;
		// split drops trailing empty parts and the check below skips inner ones, so "a=1&&a=2&b&"
		// gives a -> ["1", "2"] and b -> [""].
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			// Only the first '=' splits the pair, so "k=x=y" maps k to "x=y".
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			String[] old = params.get(name);
			String[] values = old == null ? new String[1] : java.util.Arrays.copyOf(old, old.length + 1);
			values[values.length - 1] = value;
			params.put(name, values);
		}
		return params;
	}

	/**
	 * Turns '+' into a space. A malformed % escape throws IllegalArgumentException, which is not
	 * caught here and leaves URLRequest.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
