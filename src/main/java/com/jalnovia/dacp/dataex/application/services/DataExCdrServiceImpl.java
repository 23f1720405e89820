/*
 * Records each finished API request as one row in the day's log table named by DataExCdrTableName.
 * log reads and strips two internal response headers, masks the password of auth requests,
 * shortens long fields and inserts the row. The user id comes from the auth parameters or from the
 * app cache by app key.
 */
package com.jalnovia.dacp.dataex.application.services;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExAppVo;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.web.models.TraceLogService;
import com.jalnovia.dacp.web.models.TraceLogVo;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 日志归档方法
 *
 */
@Service("traceLogService")
public class DataExCdrServiceImpl implements TraceLogService {

	/**
	 * 记录日志
	 */
	public void log(TraceLogVo traceLogVo) {
		//健康检查请求不记录日志
		if(traceLogVo.getUri().endsWith("/api/health")){
			return;
		}
		
		//获取apiID值
		String apiId = traceLogVo.getRespHeaders().get("x-dacp-OpenApiId");
		// A missing API id header is stored as an empty string.
		if(apiId==null){
			apiId = "";
		}
		traceLogVo.getRespHeaders().remove("x-dacp-OpenApiId");
		
		String charging_timesSt = traceLogVo.getRespHeaders().get("x-dacp-charging_times");

		int charging_times = 0;
		// An absent charge count stores 0, while a non-numeric one throws NumberFormatException
		// out of log and no row is written.
		if (!StringUtils.isEmpty(charging_timesSt)) {
			charging_times = Integer.valueOf(charging_timesSt);
		}
		traceLogVo.getRespHeaders().remove("x-dacp-charging_times");
		
		//响应头
		String respHeader = traceLogVo.getRespHeaderString();
		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		String param = traceLogVo.getUriParam();
		// "userId=u1&pwd=abc&x=1" becomes "userId=u1&pwd=***&x=1"; $1 keeps the leading "&" or the
		// start of the string.
		if (traceLogVo.getUri().endsWith("/api/auth")) {
			// 认证请求的密码不记录
			param = param.replaceAll("(^|&)pwd=[^&]*", "$1pwd=***");
		}

		// The table is whatever DataExCdrTableName set on its last successful refresh.
		String insertSQL = String
				.format("INSERT INTO %s "
						+ "(USER_ID,APP_KEY,api_id,TOKEN, IP_ADDR,URI,REQ_METHOD,REQ_PARAMS, RESP_HEADER,RESP_HEADER_LEN,RESP_BODY,RESP_BODY_LEN,RESP_CONT_TYPE, RESP_TIME,CHARGING_TIMES,ERR_CODE,ERR_MSG,SERV_HOST,USER_AGENT) "
						+ "values " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						DataExCdrTableName.getInstance().getLogTableName());
		// Params and headers are cut to 120 chars, body to 200, error message to 32; stored
		// lengths are the full lengths.
		jdbcTemplate.update(
				insertSQL,
				new Object[] { 
						getUserId(traceLogVo), 
						traceLogVo.getAppKey(),
						apiId,
						traceLogVo.getToken(),  
						traceLogVo.getUserIP(),
						traceLogVo.getUri(),
						traceLogVo.getMethod(), 
						param.length() > 120 ? param.substring(0, 120) : param,
						respHeader.length() > 120 ? respHeader.substring(0, 120) : respHeader,
						respHeader.length(),
						traceLogVo.getResponseBody() != null ? traceLogVo.getResponseBody().length() > 200 ? traceLogVo.getResponseBody().substring(0, 200) : traceLogVo.getResponseBody() : "",
						traceLogVo.getResponseBody() != null ? traceLogVo.getResponseBody().length() : 0,
						traceLogVo.getRespContentType(), 
						traceLogVo.getFinishTime() - traceLogVo.getBeginTime(),
						charging_times,
						Integer.parseInt(traceLogVo.getErrCode()), 
						StringUtils.isNotBlank(traceLogVo.getErrMsg()) ? traceLogVo.getErrMsg().length() > 32 ? traceLogVo.getErrMsg().substring(0, 32) : traceLogVo.getErrMsg() : "",
						traceLogVo.getServHost(), 
						traceLogVo.getUserAgent() });
	}

	/**
	 * For /api/auth the id is the text between "userId=" and "&pwd=", so "userId=u1&pwd=x" gives
	 * "u1", and null when either marker is missing. Otherwise the app cache is searched by app key
	 * and the owning user's id is used. An uncached app gives "", and an exception is printed
	 * while the value found so far is kept.
	 */
	private String getUserId(TraceLogVo traceLogVo){
		String userId = "";
		try {
			if(traceLogVo.getUri().endsWith("/api/auth")){
				userId = StringUtils.substringBetween(traceLogVo.getUriParam(), "userId=", "&pwd=");
			}
			else{
				//获取App缓存
				String appKey = traceLogVo.getAppKey();
				DataExCacheManager openCacheManager = BeanFactory
						.getBean(DataExCacheManager.class);
				Cache<String, DataExAppVo> cacheApp = openCacheManager
						.getCache(DataExCacheManager.CacheName.DACP_DATAEX_APP);
				DataExAppVo appVo = cacheApp.get(appKey);
				if(appVo != null){
					userId = appVo.getUser().getId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return userId;
	}

}
