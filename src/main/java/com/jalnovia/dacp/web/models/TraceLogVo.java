package com.jalnovia.dacp.web.models;

import com.jalnovia.dacp.util.JsonHelper;

import java.io.Serializable;
import java.util.Map;

/**
 * The trace of one request, sent through the queue "logQueue".
 */
public class TraceLogVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;
	private Map<String, Object> params;
	private String userIP;
	private String method;
	private long beginTime;
	private long finishTime;
	private String servHost;
	private String userAgent;
	private String respContentType;
	private Map<String, String> reqHeaders;
	private Map<String, String> respHeaders;
	private String responseBody;
	private Map<String, Object> variables;
	private String errCode = "0";
	private String errMsg;
	private String userId;
	private String userName;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * @return the parameters as a query string, k=v&amp;k=v, in the request's order
	 */
	public String getUriParam() {
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append("=").append(e.getValue());
		}
		return sb.toString();
	}

	public String getAppKey() {
		Object appKey = params == null ? null : params.get("appKey");
		if (appKey == null && params != null) {
			appKey = params.get("appkey");
		}
		return appKey == null ? null : appKey.toString();
	}

	public String getToken() {
		Object token = params == null ? null : params.get("token");
		return token == null ? null : token.toString();
	}

	public String getUserIP() {
		return userIP;
	}

	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}

	public String getMethod() {
		return method;
	}

	public void setReqMethod(String method) {
		this.method = method;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public String getServHost() {
		return servHost;
	}

	public void setServHost(String servHost) {
		this.servHost = servHost;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getRespContentType() {
		return respContentType;
	}

	public void setRespContentType(String respContentType) {
		this.respContentType = respContentType;
	}

	public Map<String, String> getReqHeaders() {
		return reqHeaders;
	}

	public void setReqHeaders(Map<String, String> reqHeaders) {
		this.reqHeaders = reqHeaders;
	}

	public Map<String, String> getRespHeaders() {
		return respHeaders;
	}

	public void setRespHeaders(Map<String, String> respHeaders) {
		this.respHeaders = respHeaders;
	}

	public String getRespHeaderString() {
		return respHeaders == null ? "" : JsonHelper.getInstance().write(respHeaders);
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return method + " " + uri + "?" + getUriParam() + " [" + userIP + "] " + (finishTime - beginTime) + "ms " + errCode;
	}
}
