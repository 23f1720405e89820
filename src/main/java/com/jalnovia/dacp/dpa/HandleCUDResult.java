package com.jalnovia.dacp.dpa;

import com.jalnovia.dacp.jdbc.datastore.SqlQueryResultVo;

/**
 * Base for create/update/delete handlers; handleQuery always throws UnsupportedOperationException.
 */
public abstract class HandleCUDResult implements DsmetaResultHandler {

	@Override
	final public Object handleQuery(SqlQueryResultVo queryVo) {
		throw new UnsupportedOperationException("HandlerCUDResult not supported.");
	}

}
