/*
 * Cache value pairing a DataExApp, given at construction, with a DataExUser.
 */
package com.jalnovia.dacp.dataex.application.cache.vo;

import com.jalnovia.dacp.dataex.domain.user.models.DataExApp;
import com.jalnovia.dacp.dataex.domain.user.models.DataExUser;

public class DataExAppVo implements CachedVo {
	private DataExApp dataExApp;

	/**
	 * Not set by the constructor, so it is null until setUser is called.
	 */
	private DataExUser user;

	public DataExAppVo(DataExApp dataExApp) {
		this.dataExApp = dataExApp;
	}

	public DataExApp getDataExApp() {
		return dataExApp;
	}

	public void setDataExApp(DataExApp dataExApp) {
		this.dataExApp = dataExApp;
	}

	public DataExUser getUser() {
		return user;
	}

	public void setUser(DataExUser user) {
		this.user = user;
	}
}
