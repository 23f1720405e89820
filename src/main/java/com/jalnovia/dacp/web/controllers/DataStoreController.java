/*
 * Routes /newrecordService requests, by their command parameter, to SQL query, single and batch
 * execution, and record insert, update and delete, all backed by the SqlQuery and SqlUpdate beans.
 * When the session attribute REST_AUTH is true, each operation first needs a non-empty
 * X-Auth-Token in the session and an X-Referer-For header equal to characters 2 to 9 of that
 * token. The SQL-carrying commands must also send their SQL AES-encrypted with the token as key,
 * and it is decrypted before use. Query results can then have column values replaced from cache
 * areas described by a cacheContext JSON parameter.
 */
package com.jalnovia.dacp.web.controllers;

import com.jalnovia.dacp.cache.AutoDataCacheContext;
import com.jalnovia.dacp.cache.CacheServer;
import com.jalnovia.dacp.cache.DataCacheContext;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.crypto.cipher.AesCipher;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;
import com.jalnovia.dacp.jdbc.datastore.SqlQueryResultVo;
import com.jalnovia.dacp.jdbc.datastore.SqlUpdate;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/newrecordService")
public class DataStoreController {

	private static Logger LOG = LoggerFactory.getLogger(DataStoreController.class);

    /**
     * Returned as the whole response body, in place of a result, whenever a REST_AUTH check fails.
     */
    protected String illegalRequest = "Unauthorized, illegal request";
    
    private final static String AUTH_MODE = "AES";
    
    /**
     * init and q differ only in the command value they match; both delegate to query.
     */
    @RequestMapping(params = "command=init")
	@ResponseBody
	public Object init(WebRequest request, HttpSession session) {
		return query(request, session);
	}

	@RequestMapping(params = "command=query")
	@ResponseBody
	public Object q(WebRequest request, HttpSession session) {
		return query(request, session);
	}
	
	/**
	 * Returns the 8 characters at indexes 2 through 9, so the token "ab12345678cd" gives
	 * "12345678". A token shorter than 10 characters throws StringIndexOutOfBoundsException.
	 */
	protected String getXRefererFor(String xAuthToken) {
		return xAuthToken.substring(2, 10);
	}
	
	/**
	 * Both branches call AesCipher.decrypt with the token as key, so the authMode value does not
	 * change the result.
	 */
	protected String decrypt(String data, String key, String authMode) {
		if ("AES".equalsIgnoreCase(authMode))
			return AesCipher.decrypt(data, key);
		return AesCipher.decrypt(data, key);
	}

	/**
	 * Runs the SQL from initSql with paging, optional value mapping and caching, then optionally
	 * translates cached columns. Returns the SqlQueryResultVo, or illegalRequest when a REST_AUTH
	 * check fails.
	 */
	public Object query(WebRequest request, HttpSession session) {
		
		boolean restAuth = false;
		// The null check comes first because unboxing a missing attribute in the cast would throw
		// NullPointerException.
		if (session.getAttribute("REST_AUTH") != null) {
			restAuth = (boolean) session.getAttribute("REST_AUTH");
		}
		
		String sql = request.getParameter("initSql"); // encrypt
		
		if (restAuth) {
			String xAuthToken = (String) session.getAttribute("X-Auth-Token");
			String xAuthMode = (String) session.getAttribute("X-Auth-Mode");
			if (xAuthToken == null || xAuthToken.length() <= 0) {
				LOG.warn("会话中没有token，不执行查询");
				return illegalRequest;
			}
			
			String referer = request.getHeader("X-Referer-For");
			// A missing header gives null, which never equals the token slice, so the request is
			// refused.
			if (!getXRefererFor(xAuthToken).equals(referer)) {
				LOG.warn("head中没有x-referer-for，不执行查询");
				return illegalRequest;
			}

			String decryptSql = decrypt(sql, xAuthToken, xAuthMode);
			// A decryption result equal to the input, ignoring case, is taken as plaintext SQL and
			// refused.
			if (decryptSql.equalsIgnoreCase(sql)) {
				LOG.warn("SQL未加密，不执行查询");
				return illegalRequest;
			}
			
			sql = decryptSql;
		}
		
		String limit = request.getParameter("limit");
		String start = request.getParameter("start");

		String dataSource = request.getParameter("dataSource");
		String mapStr = request.getParameter("map");//map,进行翻译是用
		String isCache = request.getParameter("isCache");
		String username = request.getParameter("username");
		String password = request.getParameter("password");
		
		boolean blIsCache = false;
		// Only "true", in any letter case, turns caching on; null, empty or any other value leaves
		// it off.
		if (isCache != null && isCache.length() > 0 && "true".equalsIgnoreCase(isCache)) {
			blIsCache = true;
		}
		
		Map dimMappingKey = null;
		// The map JSON is parsed into a Map that is passed to queryLimit as dimMappingKey; an
		// absent or empty parameter leaves it null.
		if (mapStr != null && mapStr.length() > 0) {
			dimMappingKey = (Map) JsonHelper.getInstance().read(mapStr);
		}

		SqlQuery sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
		SqlQueryResultVo resultVo = sqlQuery.queryLimit(sql, dataSource, username, password, limit, start, dimMappingKey, blIsCache);
		
		String cacheContext = request.getParameter("cacheContext");
		LOG.debug("获得cacheContext的值:" + cacheContext);
		// transFromCache changes the rows of resultVo in place, so both branches return the same
		// object.
		if (cacheContext != null) {
			Map<String, Object> cacheContextMap = (Map) JsonHelper.getInstance().read(cacheContext);
			transFromCache(resultVo, cacheContextMap);
			return resultVo;
		} else {
			return resultVo;
		}
	}

	@RequestMapping(params = "command=executeSQL")
	@ResponseBody
	public Object execute(WebRequest request, HttpSession session) {
		
		// Boolean.TRUE.equals treats a missing or non-Boolean attribute as false, unlike the cast
		// used in query.
		boolean restAuth = Boolean.TRUE.equals(session.getAttribute("REST_AUTH"));
		String sql = request.getParameter("initSql"); // encrypt
		
		if (restAuth) {
			String xAuthToken = (String) session.getAttribute("X-Auth-Token");
			String xAuthMode = (String) session.getAttribute("X-Auth-Mode");
			if (xAuthToken == null || xAuthToken.length() <= 0) {
				LOG.warn("会话中没有token，不执行查询");
				return illegalRequest;
			}
			
			String referer = request.getHeader("X-Referer-For");
			if (!getXRefererFor(xAuthToken).equals(referer)) {
				LOG.warn("head中没有x-referer-for，不执行查询");
				return illegalRequest;
			}

			String decryptSql = decrypt(sql, xAuthToken, xAuthMode);
			if (decryptSql.equalsIgnoreCase(sql)) {
				LOG.warn("SQL未加密，不执行查询");
				return illegalRequest;
			}
			
			sql = decryptSql;
		}

		SqlUpdate sqlUpdate = (SqlUpdate) BeanFactory.getBean("sqlUpdate");

		String dataSource = request.getParameter("dataSource");
		return sqlUpdate.execute(dataSource, sql); 
	}

	@RequestMapping(params = "command=executeMultiSql")
	@ResponseBody
	public Object batchExecute(WebRequest request, HttpSession session) {
		
		boolean restAuth = Boolean.TRUE.equals(session.getAttribute("REST_AUTH"));
		String sqlList = request.getParameter("MultiSql"); // encrypt
		
		if (restAuth) {
			String xAuthToken = (String) session.getAttribute("X-Auth-Token");
			String xAuthMode = (String) session.getAttribute("X-Auth-Mode");
			if (xAuthToken == null || xAuthToken.length() <= 0) {
				LOG.warn("会话中没有token，不执行查询");
				return illegalRequest;
			}
			
			String referer = request.getHeader("X-Referer-For");
			if (!getXRefererFor(xAuthToken).equals(referer)) {
				LOG.warn("head中没有x-referer-for，不执行查询");
				return illegalRequest;
			}

			// The whole MultiSql value is decrypted as one string, before it is parsed into a list
			// below.
			String decryptSql = decrypt(sqlList, xAuthToken, xAuthMode);
			if (decryptSql.equalsIgnoreCase(sqlList)) {
				LOG.warn("SQL未加密，不执行查询");
				return illegalRequest;
			}
			
			sqlList = decryptSql;
		}
		
		SqlUpdate sqlUpdate = (SqlUpdate) BeanFactory.getBean("sqlUpdate");

		String dataSource = request.getParameter("dataSource");
		
		// The decrypted or plain text must parse to a JSON array, which is cast to List and passed
		// on whole to batchExecute.
		List sqls = (List) JsonHelper.getInstance().read(sqlList);
		
		return sqlUpdate.batchExecute(dataSource, sqls);
	}

	@RequestMapping(params = "command=update", method = RequestMethod.POST)
	@ResponseBody
	public Object update(WebRequest request, HttpSession session) {
		return operater(request, session);
	}

	@RequestMapping(params = "command=insert", method = RequestMethod.POST)
	@ResponseBody
	public Object insert(WebRequest request, HttpSession session) {
		return operater(request, session);
	}

	@RequestMapping(params = "command=delete", method = RequestMethod.POST)
	@ResponseBody
	public Object delete(WebRequest request, HttpSession session) {
		return operater(request, session);
	}

	/**
	 * Shared by insert, update and delete: the command parameter value itself tells SqlUpdate.cud
	 * which operation to run on the records of the named table, using the key parameter as the
	 * primary key column.
	 */
	protected Object operater(WebRequest request, HttpSession session) {
		
		boolean restAuth = Boolean.TRUE.equals(session.getAttribute("REST_AUTH"));
		
		// Only the token and the header are checked here; the records parameter is used without
		// any decryption.
		if (restAuth) {
			String xAuthToken = (String) session.getAttribute("X-Auth-Token");
			if (xAuthToken == null || xAuthToken.length() <= 0) {
				return illegalRequest;
			}
			
			String referer = request.getHeader("X-Referer-For");
			if (!getXRefererFor(xAuthToken).equals(referer)) {
				return illegalRequest;
			}
		}

		String cmd = request.getParameter("command");
		String dataSource = request.getParameter("dataSource");
		String primaryKey = request.getParameter("key");
		String recordsStr = request.getParameter("records");
		String tableName = request.getParameter("table");

		// records must parse to a JSON array, which is cast to List before it is passed to cud.
		List records = (List) JsonHelper.getInstance().read(recordsStr);
		SqlUpdate sqlUpdate = (SqlUpdate) BeanFactory.getBean("sqlUpdate");
		return sqlUpdate.cud(cmd, dataSource, tableName, primaryKey, records);
	}
	/**
	 * 从default或者自动生成的缓存区中获取数据，来替换缓存字段
	 * @param resultVo
	 * @param cacheContext
	 * @return
	 */
	protected SqlQueryResultVo transFromCache(SqlQueryResultVo resultVo, Map<String, Object> cacheContext) {
		// A null context leaves the result unchanged. Any exception inside is printed and logged,
		// and the result is returned as it stood, possibly only partly translated.
		if(cacheContext != null) {
			LOG.info("cacheContex的值为：" + cacheContext);
			CacheServer cacheServer = null;
			try {
				List<Map<String, String>> cacheContextList = (List<Map<String, String>>) cacheContext.get("context");
				if (cacheContextList == null) {
					return resultVo;
				}
				// A missing veId throws NullPointerException here; it is caught below, so no row
				// is changed.
				String veId = cacheContext.get("veId").toString();
				Map<String,Map<String,String>> cacheContextMap = new HashMap<String, Map<String,String>>();
				// Each context entry is indexed by the first key other than cacheType that
				// iteration finds, which names the result column it translates. A later entry for
				// the same column replaces an earlier one.
				for(Map<String, String> map:cacheContextList) {
					for(String key:map.keySet()) {
						if(!key.equals("cacheType")) {
							cacheContextMap.put(key, map);
							break;
						}
					}
				}
				AutoDataCacheContext autoDataCache = AutoDataCacheContext.getInstance();
				Map<String,Object> mapValue = autoDataCache.getMapById(veId);
				List<Map<String,Object>> resultList = resultVo.getRoot();
				// Null column values, and entries without a cacheType, leave the row untouched.
				for(Map<String,Object> data:resultList) {
					for(String key:cacheContextMap.keySet()) {
						Object value = data.get(key);
						if(value != null) {
							Map<String,String> cacheMap = cacheContextMap.get(key);
							if(cacheMap.get("cacheType") != null){
								if(cacheMap.get("cacheType").equals("autoDefined")) {
									if(mapValue != null) {
										// For autoDefined, the lookup key is the column name
										// followed by the value, so column "area" with value 12
										// looks up "area12". A missing mapping keeps the original
										// value, and a null mapValue skips the column.
										data.put(key, mapValue.get(key+value) == null ? value : mapValue.get(key+value));
									}
								}else if(cacheMap.get("cacheType").equals("sys")) {
									cacheServer = DataCacheContext.getInstance().getCacheServer();
									// For sys, the entry's value under the column name is the
									// cache id, so id "areaCache" with value 12 gives the key
									// "areaCache/12". A cache miss keeps the original value.
									String cacheId = cacheContextMap.get(key).get(key);
									data.put(key, cacheServer.get(cacheId+"/"+value.toString()) == null ? value : cacheServer.get(cacheId+"/"+value.toString()));
								}
							}
						}
					}
				}
				return resultVo;
			} catch (Exception e) {
				e.printStackTrace();
				LOG.info("翻译错误"+e.getMessage());
			}
			return resultVo;
		}
		return resultVo;
	}
}
