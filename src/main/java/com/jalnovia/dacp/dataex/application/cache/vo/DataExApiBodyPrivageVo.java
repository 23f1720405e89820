/*
 * Holds DataExApiBodyPermit entries both as a list and as a string-keyed map.
 */
package com.jalnovia.dacp.dataex.application.cache.vo;

import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiBodyPermit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataExApiBodyPrivageVo implements CachedVo {
	/**
	 * Both start empty rather than null; setters replace them, and nothing here keeps list and map
	 * in step.
	 */
	private List<DataExApiBodyPermit> apiBodyPrivages = new ArrayList<>();

	private Map<String, DataExApiBodyPermit> apiBodyPrivagesMap = new HashMap<>();

	/**
	 * Returns the held map itself, so callers' changes show up in the cached value.
	 */
	public Map<String, DataExApiBodyPermit> getApiBodyPrivagesMap() {
		return apiBodyPrivagesMap;
	}

	public void setApiBodyPrivagesMap(Map<String, DataExApiBodyPermit> apiBodyPrivagesMap) {
		this.apiBodyPrivagesMap = apiBodyPrivagesMap;
	}

	public List<DataExApiBodyPermit> getApiBodyPrivages() {
		return apiBodyPrivages;
	}

	public void setApiBodyPrivages(List<DataExApiBodyPermit> apiBodyPrivages) {
		this.apiBodyPrivages = apiBodyPrivages;
	}
}
