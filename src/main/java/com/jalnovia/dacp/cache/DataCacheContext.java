/*
 * Loads the configured dimension caches from the plugin config's cache-conf list once, when the
 * single instance is created, and serves their definitions to other code. Each configured entry is
 * recorded in cacheNamesList. When an entry's data type is sql, the key/value rows of its query
 * are put into the DIM-DATA cache server. getCacheNamesListNew adds to those entries the
 * auto-defined caches found in a ve's filter widget parameters, which AutoDataCacheContext then
 * loads.
 */
package com.jalnovia.dacp.cache;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;
import com.jalnovia.dacp.plugin.PluginConfig;
import com.jalnovia.dacp.util.JsonHelper;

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

public class DataCacheContext  {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DataCacheContext dataCacheContext;
    private static Logger LOG = LoggerFactory.getLogger(DataCacheContext.class);
    private List<Map<String,String>> cacheConfList;
    /**
     * One name map per configured entry, in config order; these maps have no cacheType key, which
     * keeps them out of AutoDataCacheContext's auto-defined loading.
     */
    private List<Map<String, String>> cacheNamesList = new ArrayList<>();
    public static final String DATA_CACHE_NAME = "DIM-DATA";
    public static final String SPLIT_CHAR = "/";
    /**
     * Set as a field initialiser, so it exists before the constructor body runs queries that put
     * into it.
     */
    private CacheServer cacheServer = CacheServerFactory.getInstance().getCache(DATA_CACHE_NAME);

    private DataCacheContext(){
        // The cast assumes cache-conf holds a list of string maps.
        cacheConfList =  (List<Map<String,String>>)PluginConfig.getInstance().get("cache-conf");

        for (final Map<String, String> cacheConf : cacheConfList) {
            String dataType = cacheConf.get("cacheDataType");
            final String cacheData = cacheConf.get("cacheData");
            final String cacheId = cacheConf.get("cacheId");
            String cacheName = cacheConf.get("cacheName");
            String dataSource = cacheConf.get("dataSource");
            Map<String, String> nameMap = new HashMap<>();
            // The id is upper-cased here and in cache keys, so lookups must use the upper-cased
            // form.
            nameMap.put("cacheId", cacheId.toUpperCase());
            nameMap.put("cacheName", cacheName);
            nameMap.put("dataSource", dataSource);
            nameMap.put("sql", cacheData);
            cacheNamesList.add(nameMap);
            // The type match ignores case, so SQL or Sql also selects the query path.
            if (CacheDataType.sql.toString().equalsIgnoreCase(dataType)) {
                JdbcTemplate jdbcTemplate = new JdbcTemplate(cacheConf.get("dataSource") == null ? JdbcTemplate.defaultDatasourceName : cacheConf.get("dataSource"));
                try {
                    jdbcTemplate.query(cacheData, new ResultSetExtractor() {
                        @Override
                        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                            while (rs.next()) {
                                Object key = rs.getObject("key");
                                Object value = rs.getObject("value");
                                if (key != null && value != null) {
                                    // Keys take the form CACHEID/key; e.g. cacheId area and row
                                    // key 571 give AREA/571. Rows with a null key or value are
                                    // skipped.
                                    cacheServer.put(cacheId.toUpperCase() + SPLIT_CHAR + key.toString(), value);
                                }
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    // A failing query is only logged; its entry stays in cacheNamesList and the
                    // loop moves on to the next entry.
                    LOG.error(e.getMessage());
                }
            } else if (CacheDataType.json.toString().equalsIgnoreCase(dataType)) {
            	
            }
        }

    }

    /**
     * The first call runs the constructor, so that call pays for every configured sql query.
     */
    public static DataCacheContext getInstance(){
        if (dataCacheContext == null){
            synchronized (DataCacheContext.class){
                if (dataCacheContext == null){
                    dataCacheContext = new DataCacheContext();
                }
            }
        }

        return dataCacheContext;
    }

    /**
     * Returns the live list, not a copy; changes made by callers also change what
     * getCacheNamesListNew prepends.
     */
    public List<Map<String,String>> getCacheNamesList(){
        return cacheNamesList;
    }

    // Configured caches followed by the auto-defined caches of the filter widgets of the given ve
    public List<Map<String,String>> getCacheNamesListNew(String veId){
		List<Map<String, String>> cacheNamesListNew = new ArrayList<>();
		SqlQuery sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
		// Doubling single quotes keeps the id inside the one string literal of the concatenated
		// SQL; a null id becomes the text null.
		String safeVeId = veId == null ? null : veId.replace("'", "''");
		// Only widgets of class ve.FilterFormWidget belonging to this ve are read, from the METADB
		// source.
		String sql="select PARAMETERS from DACP_VE_WIDGET where ve_id='"+safeVeId+"' and CLASS_NAME='ve.FilterFormWidget'";
		List list = sqlQuery.query(sql, "METADB");
		if(list!=null) {
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = (Map<String, String>) list.get(i);
				// Each row's parameters value holds JSON whose items list describes the filter
				// fields.
				Map<String, Object> mapItems = (Map<String, Object>) JsonHelper.getInstance().read(map.get("parameters"));
				List obj = (List) mapItems.get("items");
				for (int j = 0; j < obj.size(); j++) {
					Map<String, Object> map2 = (Map<String, Object>) obj.get(j);
					Map<String, String> nameMapAuto = new HashMap<>();
					if (map2.get("cacheType") != null && map2.get("cacheType").equals("autoDefined")) {
						// An auto-defined item takes dbName as its id, falling back to id, and
						// upper-cases it; e.g. dbName city gives CITY.
						nameMapAuto.put("cacheId", (map2.get("dbName") == null ? map2.get("id") : map2.get("dbName")).toString().toUpperCase());
						nameMapAuto.put("cacheName", map2.get("fieldLabel").toString());
						nameMapAuto.put("dataSource", map2.get("dataSource") == null ? null : map2.get("dataSource").toString());
						nameMapAuto.put("sql", map2.get("sql").toString());
						nameMapAuto.put("cacheType", map2.get("cacheType").toString());
						cacheNamesListNew.add(nameMapAuto);
					} else if (map2.get("areaLevelName") != null) {
						List areaLevelNames = (List) map2.get("areaLevelName");
						for (int k = 0; k < areaLevelNames.size(); k++) {
							Map<String, String> areaLevelNameDetail = (Map<String, String>) areaLevelNames.get(k);
							Map<String, String> nameMapDetailAuto = new HashMap<>();
							if (areaLevelNameDetail.get("cacheType") != null && areaLevelNameDetail.get("cacheType").equals("autoDefined")) {
								// Level ids come from dbName as they are, not upper-cased, and
								// groupingField supplies the SQL; the data source is taken from
								// the enclosing item.
								nameMapDetailAuto.put("cacheId", areaLevelNameDetail.get("dbName"));
								nameMapDetailAuto.put("cacheName", areaLevelNameDetail.get("label"));
								nameMapDetailAuto.put("dataSource", map2.get("dataSource") == null ? null : map2.get("dataSource").toString());
								nameMapDetailAuto.put("sql", areaLevelNameDetail.get("groupingField"));
								nameMapDetailAuto.put("cacheType", areaLevelNameDetail.get("cacheType"));
								cacheNamesListNew.add(nameMapDetailAuto);
							}
						}

					}
				}

			}
		}
		
		// Inserting at index 0 puts the configured entries first and the auto-defined ones after
		// them, in widget order; cacheNamesList itself is left unchanged.
		cacheNamesListNew.addAll(0, cacheNamesList);
		return cacheNamesListNew;
	}

    
    public CacheServer getCacheServer(){
        return cacheServer;
    }

}
