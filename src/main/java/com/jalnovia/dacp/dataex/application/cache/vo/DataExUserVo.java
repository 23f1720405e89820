/*
 * Cache value wrapping one DataExUser, given at construction and replaceable through the setter.
 */
package com.jalnovia.dacp.dataex.application.cache.vo;

import com.jalnovia.dacp.dataex.domain.user.models.DataExUser;

public class DataExUserVo implements CachedVo {
	private DataExUser dataExUser;

	public DataExUserVo(DataExUser dataExUser) {
		super();
		this.dataExUser = dataExUser;
	}

	public DataExUser getDataExUser() {
		return dataExUser;
	}

	public void setDataExUser(DataExUser dataExUser) {
		this.dataExUser = dataExUser;
	}
	
}
