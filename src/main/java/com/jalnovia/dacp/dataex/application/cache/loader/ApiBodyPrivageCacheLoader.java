/*
 * Loads every API body permit row and groups the rows by API id. Each cache entry is one
 * DataExApiBodyPrivageVo holding that API's permits as a list and as a map from field name to
 * permit. The static block passes a ZooKeeper path and this class to ZkWatcher's config. refresh
 * empties DACP_DATAEX_APIBODY_PRIVAGE and reloads it.
 */
package com.jalnovia.dacp.dataex.application.cache.loader;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.cache.CacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.CachedVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiBodyPrivageVo;
import com.jalnovia.dacp.dataex.application.cache.watcher.ZkWatcher;
import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiBodyPermit;
import com.jalnovia.dacp.dataex.domain.permit.repos.DataExApiBodyPermitRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CacheLoader("DACP_DATAEX_APIBODY_PRIVAGE")
public class ApiBodyPrivageCacheLoader extends ZkWatcher implements DataExCacheLoader<String> {

	private static Logger LOG = LoggerFactory.getLogger(ApiBodyPrivageCacheLoader.class);

	static {

		// Runs once when the class is initialized; the path ends in the same name used by the
		// annotation and by refresh.
		config("/DACP/DATAEX/CACHE/DACP_DATAEX_APIBODY_PRIVAGE",
				ApiBodyPrivageCacheLoader.class);

	}

	/**
	 * Fetched again from BeanFactory at the start of every load and only kept between calls.
	 */
	private DataExApiBodyPermitRepository openApiBodyPrivageRepository;

	/**
	 * Unlike the other loaders, load has no try/catch, so a repository failure propagates to
	 * whoever called load or refresh.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void load(Cache<String, CachedVo> cache) {
		LOG.warn("=========DACP_DATAEX_APIBODY_PRIVAGE  LOAD=============");
		openApiBodyPrivageRepository = BeanFactory
				.getBean(DataExApiBodyPermitRepository.class);
		List<DataExApiBodyPermit> resultList = openApiBodyPrivageRepository
				.findAll();
		for (DataExApiBodyPermit openApiBodyPrivage : resultList) {
			String apiId = openApiBodyPrivage.getApiId();
			String param = openApiBodyPrivage.getField();

			DataExApiBodyPrivageVo vo;
			// Reuses the stored entry so the rows of one API accumulate. For example, two rows for
			// API A with fields x and y give one vo whose list holds both and whose map has the
			// keys x and y.
			if (cache.containsKey(apiId)) {
				// The cast assumes every value under an API id in this cache is this vo type; any
				// other CachedVo there throws ClassCastException.
				vo = (DataExApiBodyPrivageVo) cache.get(apiId);
			} else {
				vo = new DataExApiBodyPrivageVo();
			}
			vo.getApiBodyPrivages().add(openApiBodyPrivage);
			// A later row with the same field replaces the map entry, but both rows stay in the
			// list, so the list can be longer than the map.
			vo.getApiBodyPrivagesMap().put(param, openApiBodyPrivage);

			cache.put(apiId, vo);

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh() {
		LOG.warn("=========DACP_DATAEX_APIBODY_PRIVAGE=============");
		DataExCacheManager cacheManager = BeanFactory
				.getBean(DataExCacheManager.class);
		Cache<String, CachedVo> openCache = cacheManager
				.getCache("DACP_DATAEX_APIBODY_PRIVAGE");
		// load merges rows into the entries it finds, so the old entries go first
		openCache.clear();
		load(openCache);
	}

}
