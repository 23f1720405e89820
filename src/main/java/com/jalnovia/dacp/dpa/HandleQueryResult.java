package com.jalnovia.dacp.dpa;

import java.util.Map;

/**
 * Base for query handlers; handleCUD always throws UnsupportedOperationException.
 */
public abstract class HandleQueryResult implements DsmetaResultHandler {

	@Override
	final public Object handleCUD(Map<String, Object> result) {
		throw new UnsupportedOperationException("HandlerQueryResult not supported.");
	}

}
