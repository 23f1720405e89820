package com.jalnovia.dacp.dps.web;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Lays out JSON text for reading.
 */
public class JSONFormat {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * @return the JSON indented, one member a line; text that is no JSON comes back as it is
	 */
	public static String jsonFormatter(String json) {
		try {
			// Any failure to parse, including null input, returns the input unchanged.
			return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(MAPPER.readTree(json));
		} catch (Exception e) {
			return json;
		}
	}
}
