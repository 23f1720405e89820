/*
 * Carries one request's trace data from DefaultFilter to a pool thread, where run builds a
 * TraceLogVo and passes it to the "sender" bean for the "logQueue" queue. All fields are set in
 * the constructor and only read after that, so each task instance serves one request and one run.
 */
package com.jalnovia.dacp.web;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.mq.Sender;
import com.jalnovia.dacp.util.StringUtils;
import com.jalnovia.dacp.web.models.TraceLogVo;
import com.jalnovia.dacp.web.models.User;

import java.util.Map;

public class LogThread implements Runnable{
	private User user;
	private String uri;
	private String ip;
	private long beginTime;
	private String requestMethod;
	private String respContentType;
	private String respBody;
	private Map<String, Object> reqParams;
	private Map<String, String> reqHeaders;
	private Map<String, String> respHeaders;
	private Map<String, Object> variables;
	private String userAgent;
	private String servHost;
	
	/**
	 * Stores the given maps as references; the filter builds new maps for each request before
	 * creating the task.
	 */
	public LogThread(User user, String uri, String ip, long beginTime, String requestMethod, String contentType,
			Map<String, Object> reqParams, Map<String, String> reqHeaders, Map<String, String> respHeaders, 
			Map<String, Object> variables, String respBody, String userAgent, String servHost) {
		this.user = user;
		this.uri = uri;
		this.ip = ip;
		this.beginTime = beginTime;
		this.requestMethod = requestMethod;
		this.respContentType = contentType;
		this.reqParams = reqParams;
		this.reqHeaders = reqHeaders;
		this.respHeaders = respHeaders;
		this.respBody = respBody;
		this.userAgent = userAgent;
		this.servHost = servHost;
		this.variables = variables;
	}

	@Override
	public void run() {
		// The sender bean is looked up on each run, on the pool thread rather than the request
		// thread.
		Sender<TraceLogVo>  sender = (Sender<TraceLogVo>) BeanFactory.getBean("sender");
		sender.sendMessage("logQueue", buildTraceLogVo());
	}
	
	private TraceLogVo buildTraceLogVo (){
		TraceLogVo traceLogVo = new TraceLogVo();
		traceLogVo.setUri(uri);
		traceLogVo.setParams(reqParams);
		traceLogVo.setUserIP(ip);

		traceLogVo.setReqMethod(requestMethod);
		traceLogVo.setBeginTime(beginTime);
		// The finish time is taken when the task runs, not when the response ended, so it includes
		// time spent queued in the pool.
		traceLogVo.setFinishTime(System.currentTimeMillis());
		traceLogVo.setServHost(servHost);
		traceLogVo.setUserAgent(userAgent);
		traceLogVo.setRespContentType(respContentType);
		traceLogVo.setReqHeaders(reqHeaders);
		traceLogVo.setRespHeaders(respHeaders);
		traceLogVo.setResponseBody(respBody);
		traceLogVo.setVariables(variables);
		// Example: a body containing "error_code":"E1" and "error":"bad" records errCode E1 and
		// errMsg bad; if no error code value is found, neither field is set.
		if (respBody != null && respBody.indexOf("error_code") > 0) {
			String errCode = StringUtils.substringBetween(respBody, "error_code\":\"", "\"");
			if (errCode != null) {
				String errMsg = StringUtils.substringBetween(respBody, "error\":\"", "\"");
				traceLogVo.setErrCode(errCode);
				traceLogVo.setErrMsg(errMsg);
			}
		}

		// The user is null for requests on exempt paths that carry no session or cookie login.
		if (user != null) {
			traceLogVo.setUserId(user.getId()); 
			traceLogVo.setUserName(user.getName()); 
		}
		return traceLogVo;
	}
	

}
