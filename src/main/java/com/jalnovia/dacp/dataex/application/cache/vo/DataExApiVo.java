/*
 * Cache value wrapping one DataExApi, set at construction and replaceable through the setter.
 */
package com.jalnovia.dacp.dataex.application.cache.vo;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;

public class DataExApiVo implements CachedVo {
	private DataExApi dataExApi;

	public DataExApiVo(DataExApi dataExApi) {
		super();
		this.dataExApi = dataExApi;
	}

	public DataExApi getDataExApi() {
		return dataExApi;
	}

	public void setDataExApi(DataExApi dataExApi) {
		this.dataExApi = dataExApi;
	}
	
}
