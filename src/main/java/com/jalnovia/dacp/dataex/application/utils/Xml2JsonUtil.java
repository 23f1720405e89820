package com.jalnovia.dacp.dataex.application.utils;

import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.XmlHelper;

import net.sf.json.JSONSerializer;

/**
 * Tells XML from JSON text and turns an XML document into JSON.
 */
public class Xml2JsonUtil {

	/**
	 * The '<' test runs first, so text that does not start with '<' after trimming is never handed
	 * to the XML parser.
	 */
	public static boolean isXml(String data) {
		return data != null && data.trim().startsWith("<") && XmlHelper.getInstance().read(data) != null;
	}

	public static boolean isJson(String data) {
		if (data == null || data.trim().isEmpty()) {
			return false;
		}
		try {
			// Any RuntimeException from the parser counts as not JSON, and the parsed value is
			// thrown away.
			JSONSerializer.toJSON(data);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * @return the children of the XML root element as one JSON object
	 */
	public static String xmltoJson(String xml) {
		return JsonHelper.getInstance().write(XmlHelper.getInstance().read(xml));
	}
}
