/*
 * Caches every API permit row under its API id concatenated with its app key, with each row
 * wrapped in its own DataExApiPrivageVo. refresh empties DACP_DATAEX_API_PRIVAGE and reloads it
 * from the repository. load logs any exception and does not rethrow it.
 */
package com.jalnovia.dacp.dataex.application.cache.loader;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.cache.CacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.CachedVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiPrivageVo;
import com.jalnovia.dacp.dataex.application.cache.watcher.ZkWatcher;
import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiPermit;
import com.jalnovia.dacp.dataex.domain.permit.repos.DataExApiPermitRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CacheLoader("DACP_DATAEX_API_PRIVAGE")
public class ApiPrivageCacheLoader extends ZkWatcher implements DataExCacheLoader<String> {

	private static Logger LOG = LoggerFactory.getLogger(ApiPrivageCacheLoader.class);
	
	static{
		
		config("/DACP/DATAEX/CACHE/DACP_DATAEX_API_PRIVAGE", ApiPrivageCacheLoader.class);
		
	}
	

	/**
	 * Fetched again from BeanFactory on every load.
	 */
	private DataExApiPermitRepository openApiPrivageRepository;

	@SuppressWarnings("unchecked")
	@Override
	public void load(Cache<String, CachedVo> cache) {
		
		try{
			LOG.warn("=========DACP_DATAEX_API_PRIVAGE  LOAD=============");
			openApiPrivageRepository = BeanFactory.getBean(DataExApiPermitRepository.class);
			List<DataExApiPermit> resultList = openApiPrivageRepository.findAll();
			for (DataExApiPermit openApiPrivage : resultList) {
				String apiId = openApiPrivage.getApiId();
				String appKey = openApiPrivage.getAppKey();
				// The parts are joined with no separator: id ab with key c and id a with key bc
				// both give abc. A null part becomes the text null, and lookups must build the key
				// the same way.
				String keyString = apiId + appKey;
				
				// Rows that give the same key replace each other, so the last such row returned by
				// findAll wins.
				DataExApiPrivageVo vo = new DataExApiPrivageVo();	
				vo.setDataExApiPrivage(openApiPrivage);
				cache.put(keyString, vo);
			}

		}catch(Exception e){
			LOG.error("DACP_DATAEX_API_PRIVAGE LOAD ERROR:{}", e.getMessage());
			e.printStackTrace();
		}
		
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh() {
		LOG.warn("=========DACP_DATAEX_API_PRIVAGE=============");
		DataExCacheManager cacheManager = BeanFactory
				.getBean(DataExCacheManager.class);
		Cache<String, CachedVo> openCache = cacheManager.getCache("DACP_DATAEX_API_PRIVAGE");
		// Clearing first drops revoked permits, whose keys would otherwise stay in the cache.
		openCache.clear();
		load(openCache);
	}
}
