/*
 * Cache value wrapping one DataExApiPermit; there is no constructor, so it stays null until
 * setDataExApiPrivage is called.
 */
package com.jalnovia.dacp.dataex.application.cache.vo;

import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiPermit;

public class DataExApiPrivageVo implements CachedVo{
	private DataExApiPermit dataExApiPrivage;

	public DataExApiPermit getDataExApiPrivage() {
		return dataExApiPrivage;
	}

	public void setDataExApiPrivage(DataExApiPermit dataExApiPrivage) {
		this.dataExApiPrivage = dataExApiPrivage;
	}
	
}
