/*
 * One shared ObjectMapper turns objects into JSON text and back. Every read goes through
 * read(string, clz), which gives null for null input and trims the text before parsing.
 */
package com.jalnovia.dacp.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON twin of XmlHelper: objects become LinkedHashMaps and arrays ArrayLists; errors are logged
 * and give null.
 */
public class JsonHelper {

	private static JsonHelper HELPER = new JsonHelper();

	private ObjectMapper mapper;

	private JsonHelper() {
		mapper = new ObjectMapper();
		// Fields in the JSON with no matching property on clz are skipped, so the rest of the read
		// still succeeds.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static JsonHelper getInstance() {
		return HELPER;
	}

	public String write(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Object read(String string) {
		// Reading into Object lets Jackson choose the shape from the JSON text itself.
		return read(string, Object.class);
	}

	public Object readObj(String string) {
		return read(string);
	}

	public <T> T read(String string, Class<T> clz) {
		if (string == null) {
			return null;
		}
		try {
			return mapper.readValue(string.trim(), clz);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
