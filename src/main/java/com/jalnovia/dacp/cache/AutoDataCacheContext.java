/*
 * Builds and caches, per ve id, a map of values produced by the auto-defined filter caches of that
 * ve. getMapById looks in the AUTO-DIM-DATA cache server first. On a miss, loadServer asks
 * DataCacheContext for the ve's cache definitions, runs the SQL of each auto-defined one, and
 * stores the merged map under the ve id. A single lazily created instance holds the cache server.
 */
package com.jalnovia.dacp.cache;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class AutoDataCacheContext {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AutoDataCacheContext autoDataCacheContext;
    private static Logger LOG = LoggerFactory.getLogger(AutoDataCacheContext.class);
    public static final String AUTO_DATA_CACHE_NAME = "AUTO-DIM-DATA";
    private CacheServer cacheServer;

    private AutoDataCacheContext(){
        cacheServer = CacheServerFactory.getInstance().getCache(AUTO_DATA_CACHE_NAME);

    }

    public static AutoDataCacheContext getInstance(){
        if (autoDataCacheContext == null){
            synchronized (AutoDataCacheContext.class){
                if (autoDataCacheContext == null){
                    autoDataCacheContext = new AutoDataCacheContext();
                }
            }
        }

        return autoDataCacheContext;
    }

    public CacheServer getCacheServer(){return cacheServer;}

    public Map<String, Object> getMapById(String veId){
        Map<String, Object> cacheObj = (Map<String, Object>)cacheServer.get(veId);
        // A null from the cache server counts as a miss and triggers a load through loadServer.
        return cacheObj == null ? loadServer(veId) : cacheObj;
    }

    private Map<String, Object> loadServer(String veId){
        List<Map<String, String>> cacheList=new ArrayList<Map<String, String>>();
        Map<String, Object> cacheContextMap = new HashMap<>();
        // Configured entries in this list carry no cacheType key, so only the auto-defined widget
        // entries pass the check below.
        cacheList = DataCacheContext.getInstance().getCacheNamesListNew(veId);
        if(cacheList!=null) {
        	 for (int i = 0; i < cacheList.size(); i++) {
                 final Map<String, String> map = cacheList.get(i);
                 if (map.get("cacheType") != null && map.get("cacheType").equals("autoDefined")) {
                     final String sql = map.get("sql");
                     // Entries with null or empty SQL are skipped and add nothing to the map.
                     if(sql == null || sql.equals("")) continue;
                     try {
                         // A missing dataSource falls back to JdbcTemplate's default data source
                         // name.
                         JdbcTemplate jdbcTemplate = new JdbcTemplate(map.get("dataSource") == null ? JdbcTemplate.defaultDatasourceName : map.get("dataSource"));
                         jdbcTemplate.query(sql, new ResultSetExtractor() {
                             @Override
                             public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                                 while (rs.next()){
                                     Object key = rs.getObject("key");
                                     Object value = rs.getObject("value");
                                     if ( key != null && value != null) {
                                         // Keys join cacheId and the row key with no separator;
                                         // e.g. cacheId AREA and key 571 give AREA571. A later row
                                         // or entry with the same combined key overwrites the
                                         // earlier value, and rows with a null key or value are
                                         // dropped.
                                         cacheContextMap.put(map.get("cacheId") + key.toString(), value);
                                     }
                                 }
                                 return null;
                             }
                         });
                     } catch (Exception e) {
                         e.printStackTrace();
                         LOG.error(e.getMessage());
                     }
                 }
             }
             // The map is stored even when empty, and getMapById checks this store first; when the
             // list is null nothing is stored and an empty map is returned.
             cacheServer.put(veId, cacheContextMap);
        }
       
        return cacheContextMap;
    }

}
