package com.jalnovia.dacp.web.models;

/**
 * Stores the trace of a request; found as bean "traceLogService".
 */
public interface TraceLogService {

	void log(TraceLogVo traceLogVo);
}
