/*
 * Base for value objects sent to scripts: toString writes the object as JSON through JsonHelper,
 * then calls removeBracket until no quoted "function" value is left, so each such value ends up as
 * bare code.
 */
package com.jalnovia.dacp.ve.models;

import com.jalnovia.dacp.jdbc.persistence.Persistence;
import com.jalnovia.dacp.util.JsonHelper;

/**
 * VE 基类。用于实现 VO对象 转换 字符串 的通用方法
 */
public abstract class VeComponent extends Persistence {

	/**
	 * 移除字符串中function包裹的转义字符
	 */
	protected boolean removeBracket(final StringBuilder sb) {
		
		String str = sb.toString();
		int start = str.indexOf("\"function");
		if (start > 0) {
			int i = start;
			int flag = 0;
			for (; i < str.length(); i++) {
				if (str.charAt(i) == '{') {
					flag++;
					i++;
					break;
				}
			}
			for (; i < str.length() && flag > 0; i++) {
				if (str.charAt(i) == '{') {
					flag++;
				} else if (str.charAt(i) == '}') {
					flag--;
				}
			}

			// Here i is one past the matching '}', on the closing quote; the replace up to i+1
			// drops both quotes and turns escaped quotes, tabs and newlines back into real
			// characters, with a newline becoming \r\n.
			String functionContent = sb.substring(start + 1, i);
			sb.replace(start, i + 1, functionContent.replaceAll("\\\\\"", "\"").replaceAll("\\\\t", "\t").replaceAll("\\\\n", "\r\n"));
			return true;
		}
		return false;
	}

	/**
	 * @return the object as a script literal: JSON, with "function…" values as bare code
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(JsonHelper.getInstance().write(this));
		while (removeBracket(sb)) {
		}
		return sb.toString();
	}

}
