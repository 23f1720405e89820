package com.jalnovia.dacp.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * Keeps the body of a response so the filter can log it, and carries variables that the request's
 * handlers put for the trace log.
 */
public class ContentResponseWrapper extends ContentCachingResponseWrapper {

	/**
	 * Handed to the trace log task on another thread, so a concurrent map. It takes no null keys
	 * or values.
	 */
	private final Map<String, Object> variables = new ConcurrentHashMap<String, Object>();

	public ContentResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	public Map<String, Object> getVariables() {
		return variables;
	}
}
