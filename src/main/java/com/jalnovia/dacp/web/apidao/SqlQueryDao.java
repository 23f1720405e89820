/*
 * Serves an API endpoint that runs SQL configured in ApiMeta against a named data source. It picks
 * a query, single statement, batch, or record create/update/delete path from the "command" request
 * parameter. handler copies the SQL, data source, table name and keys from ApiMeta into instance
 * fields that the other methods then read, so handler must run first and the instance holds
 * per-request state. When the session marks REST_AUTH true, each path checks a session token
 * against the X-Referer-For header, and the SQL-carrying paths also decrypt their SQL with that
 * token. Query results can then have column values replaced from a local or system cache.
 */
package com.jalnovia.dacp.web.apidao;

import com.jalnovia.dacp.cache.AutoDataCacheContext;
import com.jalnovia.dacp.cache.CacheServer;
import com.jalnovia.dacp.cache.DataCacheContext;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.crypto.cipher.AesCipher;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;
import com.jalnovia.dacp.jdbc.datastore.SqlQueryResultVo;
import com.jalnovia.dacp.jdbc.datastore.SqlUpdate;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.web.api.ApiInterface;
import com.jalnovia.dacp.web.api.ApiMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.WebRequest;

public class SqlQueryDao implements ApiInterface {

    private static Logger LOG = LoggerFactory.getLogger(SqlQueryDao.class);
    /**
     * Returned as the response body in place of data whenever a token, header or encryption check
     * fails.
     */
    protected String illegalRequest = "Unauthorized, illegal request";
    /**
     * Statement for the current request: handler sets it, and query and execute replace it with
     * the decrypted text under REST_AUTH.
     */
    private String sql;
    private String dataSource;
    private String tableName;
    private String tableKeys;
    //服务加密模式
    private static final String AUTH_MODE = "AES";

    /**
     * Dispatches on "command": missing, empty, "init" or "query" runs query, and any unrecognized
     * command falls through and returns null.
     */
    @Override
    public Object handler(ApiMeta apiMeta,WebRequest request,HttpSession session){
        Object result = null;
        sql = apiMeta.getSqlText();
        dataSource = apiMeta.getDataBase();
        tableName = apiMeta.getTableName();
        tableKeys = apiMeta.getTableKeys();
        //*******追加过滤条件**************//
        String where = request.getParameter("where");
        // A non-blank where parameter wraps the configured SQL as a subquery aliased tt, e.g.
        // "select a from t" with where "a>1" becomes "select * from (select a from t) tt where
        // a>1"; under REST_AUTH this wrapped text is what gets decrypted later.
        if(null != where && !"".equalsIgnoreCase(where.trim()) && where.length() > 0){
            sql = "select * from (" + sql + ") tt where " + where;
        }
        //***********************************//
        String command = request.getParameter("command");
        if(null == command || "".equalsIgnoreCase(command) || "init".equalsIgnoreCase(command) || "query".equalsIgnoreCase(command)){
            result = query(request,session);
        }else if("executeSQL".equalsIgnoreCase(command)){//直接执行SQL语句
            result = execute(request,session);
        }else if("executeMultiSql".equalsIgnoreCase(command)){
            result = batchExecute(request,session);
        }else if("update".equalsIgnoreCase(command) || "insert".equalsIgnoreCase(command) || "delete".equalsIgnoreCase(command)){
            result = operater(request,session);
        }
        return result;

    }

    /**
     * Takes the eight characters at indexes 2 to 9 of the token, e.g. "ab12345678cd" gives
     * "12345678"; a token shorter than 10 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    protected String getXRefererFor(String xAuthToken){
        return xAuthToken.substring(2,10);
    }

    /**
     * Both branches call AesCipher.decrypt with the token as key, so every authMode value,
     * including null, gives the same result.
     */
    protected String decrypt(String data,String key,String authMode){
        if("AES".equalsIgnoreCase(authMode)){
            return AesCipher.decrypt(data, key);
        }else{
            return AesCipher.decrypt(data, key);
        }
    }

    /**
     * query data
     */
    public Object query(WebRequest request,HttpSession session){
            /***********安全验证************/
            boolean restAuth =false;
            String xAuthMode = null;
            String xAuthToken = null;
            // An absent REST_AUTH leaves restAuth false and skips all checks; a present value must
            // be a Boolean or the cast throws.
            if(session.getAttribute("REST_AUTH")!=null){
                restAuth = (Boolean)session.getAttribute("REST_AUTH");
            }
            if (restAuth) {
                xAuthToken = (String) session.getAttribute("X-Auth-Token");
                xAuthMode = (String) session.getAttribute("X-Auth-Mode");
                if (xAuthToken == null || xAuthToken.length() <= 0) {
                    LOG.warn("会话中没有token，不执行查询");
                    return illegalRequest;
                }
                String referer;
                referer = request.getHeader("X-Referer-For");
                // The header must equal the token slice exactly; a missing header is null and
                // fails the comparison.
                if (!getXRefererFor(xAuthToken).equals(referer)) {
                    LOG.warn("head中没有x-referer-for，不执行查询");
                    return illegalRequest;
                }
                String decryptSql = decrypt(sql, xAuthToken, xAuthMode);
                // If decryption returns the input unchanged, ignoring case, the SQL is taken as
                // unencrypted and refused.
                if (decryptSql.equalsIgnoreCase(sql)) {
                    LOG.warn("SQL未加密，不执行查询");
                    return illegalRequest;
                } else {
                    sql = decryptSql;
                }
            }
            /*****************************/
            String limit = request.getParameter("limit");
            String start = request.getParameter("start");
            //ds转换mapping的配置信息
            String mapStr = request.getParameter("map");
            String isCache = request.getParameter("isCache");
            boolean blIsCache = false;
            // Only the value "true", in any case, turns on the caching flag passed to queryLimit.
            if (isCache != null && isCache.length() > 0 && "true".equalsIgnoreCase(isCache)) {
                blIsCache = true;
            }
            Map dimMappingKey = null;
            // The map parameter is JSON parsed into a nested string map and handed to queryLimit
            // as dimMappingKey; without it null is passed.
            if (mapStr != null && mapStr.length() > 0) {
                dimMappingKey = (Map<String, Map<String, String>>) JsonHelper.getInstance().read(mapStr);
            }

            SqlQuery sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
            // limit and start are passed as the raw parameter strings and may be null.
            SqlQueryResultVo resultVo = sqlQuery.queryLimit(sql, dataSource, limit, start, dimMappingKey, blIsCache);
            String cacheContext = request.getParameter("cacheContext");
            LOG.info("获得cacheContext的值:"+cacheContext);
            //进行缓存结果的转译
            if(cacheContext!=null) {
                Map<String, Object> cacheContextMap =  (Map<String, Object>) JsonHelper.getInstance().read(cacheContext);
                transFromCache(resultVo, cacheContextMap);
                return resultVo;
            } else {
              return resultVo;
            }

    }


    public Object execute(WebRequest request, HttpSession session){

        // Boolean.TRUE.equals treats an absent or non-Boolean attribute as false without throwing,
        // unlike the cast in query.
        boolean restAuth = Boolean.TRUE.equals(session.getAttribute("REST_AUTH"));
        if (restAuth) {

            String xAuthToken = (String) session.getAttribute("X-Auth-Token");
            String xAuthMode = (String)session.getAttribute("X-Auth-Mode");
            if (xAuthToken == null || xAuthToken.length() <= 0) {
                return illegalRequest;
            }
            String referer = request.getHeader("X-Referer-For");
            if (!getXRefererFor(xAuthToken).equals(referer)) {
                return illegalRequest;
            }
            String decryptSql = decrypt(sql, xAuthToken, xAuthMode);
            if(decryptSql.equalsIgnoreCase(sql)){
                return illegalRequest;
            }else{
                sql = decryptSql;
            }

        }

        SqlUpdate sqlUpdate = (SqlUpdate)BeanFactory.getBean("sqlUpdate");
        return sqlUpdate.execute(dataSource,sql);
    }

    public Object batchExecute(WebRequest request, HttpSession session){

        boolean restAuth = Boolean.TRUE.equals(session.getAttribute("REST_AUTH"));
        // MultiSql holds a JSON array of statements; under REST_AUTH the whole JSON text is
        // decrypted before it is parsed.
        String sqlList = request.getParameter("MultiSql");
        if (restAuth) {

            String xAuthToken = (String) session.getAttribute("X-Auth-Token");
            String xAuthMode = (String)session.getAttribute("X-Auth-Mode");
            if (xAuthToken == null || xAuthToken.length() <= 0) {
                return illegalRequest;
            }
            String referer = request.getHeader("X-Referer-For");
            if (!getXRefererFor(xAuthToken).equals(referer)) {
                return illegalRequest;
            }
            String decryptSql = decrypt(sqlList, xAuthToken, xAuthMode);
            if(decryptSql.equalsIgnoreCase(sqlList)){
                return illegalRequest;
            }else{
                sqlList = decryptSql;
            }

        }

        SqlUpdate sqlUpdate = (SqlUpdate)BeanFactory.getBean("sqlUpdate");
        // The parsed list is sent to the data source in a single batchExecute call.
        List<String> sqls = (List<String>)JsonHelper.getInstance().read(sqlList);
        return sqlUpdate.batchExecute(dataSource, sqls);
    }

    protected Object operater(WebRequest request, HttpSession session){

        boolean restAuth = Boolean.TRUE.equals(session.getAttribute("REST_AUTH"));
        // Only the token and header are checked here, with no decryption, because this path sends
        // no SQL text: it passes the command, table name, keys and records to cud.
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

        // handler routes only update, insert and delete here, so cmd is one of those, in whatever
        // case the client sent.
        String cmd = request.getParameter("command");
        String recordsStr = request.getParameter("records");
        // records is parsed as a JSON array of objects, each a column-to-value map.
        List<Map<String, Object>> records = (List<Map<String, Object>>)JsonHelper.getInstance().read(recordsStr);
        SqlUpdate sqlUpdate = (SqlUpdate)BeanFactory.getBean("sqlUpdate");
        return sqlUpdate.cud(cmd, dataSource,tableName,tableKeys,records);
    }


    /**
     * Replaces non-null column values in each result row with cached display values, chosen per
     * column by the cacheType of its context entry, and returns the same resultVo.
     */
    protected SqlQueryResultVo transFromCache(SqlQueryResultVo resultVo, Map<String, Object> cacheContext){

        if(cacheContext!=null){

            LOG.info("cacheContex的值为："+cacheContext);

            CacheServer cacheServer = null;
            try{

            List<Map<String, String>> cacheContextList = (List<Map<String, String>>) cacheContext.get("context");
            if(cacheContextList==null) {
                return resultVo;
            }
              /*获得具体的VE_ID*/
            String veId = cacheContext.get("veId").toString();
            /*处理获的的值*/
            Map<String, Map<String, String>> cacheContextMap = new HashMap<String, Map<String, String>>();
            // Each context entry is indexed under the first key met that is not cacheType, and
            // that key's value is its cache id; e.g. {"cacheType":"sys","CITY":"cityCache"} is
            // stored under CITY.
            for(Map<String, String> map: cacheContextList) {

                for(String key: map.keySet()) {
                    if(!key.equals("cacheType")) {
                        cacheContextMap.put(key, map);
                        break;
                    }
                }

            }
            /*获得本地缓存内容*/
            AutoDataCacheContext autoDataCache = AutoDataCacheContext.getInstance();
            // The local cache map for veId is fetched once for all rows; if it is null,
            // autoDefined columns stay unchanged.
            Map<String, Object> mapValue = autoDataCache.getMapById(veId);


            List<Map<String, Object>> resultList = resultVo.getRoot();
            for (Map<String, Object> data : resultList) {

                for(String key: cacheContextMap.keySet()) {

                    Object value = data.get(key);

                    // Null column values, including columns missing from the row, are left as they
                    // are.
                    if(value!=null) {

                        Map<String, String> cacheMap = cacheContextMap.get(key);

                        // autoDefined looks up the column name joined to the value, e.g. column
                        // CITY with value 10 uses key "CITY10"; if no entry is found, the original
                        // value is kept.
                        if(cacheMap.get("cacheType")!=null && cacheMap.get("cacheType").equals("autoDefined")) {

                            if(mapValue!=null) {
                                //如果找到就翻译否则就直接输出
                                data.put(key, mapValue.get(key + value)==null? value: mapValue.get(key + value));

                            }



                        } else if(cacheMap.get("cacheType")!=null && cacheMap.get("cacheType").equals("sys")){



                            /*获得系统缓存内容*/

                            cacheServer = DataCacheContext.getInstance().getCacheServer();
                            // sys looks up cacheId + "/" + value in the system cache server, e.g.
                            // "cityCache/10", and keeps the original value on a miss.
                            String cacheId =  cacheContextMap.get(key).get(key);
                            data.put(key, cacheServer.get(cacheId+"/"+value.toString())==null? value: cacheServer.get(cacheId+"/"+value.toString()));



                        }


                    }

                }

            }
         return resultVo;

          } catch(Exception e) {
            // Any exception, such as a missing veId making toString throw, is logged and resultVo
            // is returned; rows already processed keep their translated values.
            e.printStackTrace();
            LOG.info("翻译错误"+e.getMessage());
            return resultVo;
          }
        } else {
          return resultVo;

        }

    }

}
