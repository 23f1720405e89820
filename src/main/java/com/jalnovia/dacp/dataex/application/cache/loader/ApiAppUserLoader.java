package com.jalnovia.dacp.dataex.application.cache.loader;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.cache.CacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.CachedVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExAppVo;
import com.jalnovia.dacp.dataex.application.cache.watcher.ZkWatcher;
import com.jalnovia.dacp.dataex.domain.user.models.DataExApp;
import com.jalnovia.dacp.dataex.domain.user.repos.DataExAppRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills DACP_DATAEX_APP keyed by app key; a later app with the same key overwrites the earlier
 * one.
 */
@CacheLoader("DACP_DATAEX_APP")
public class ApiAppUserLoader extends ZkWatcher implements DataExCacheLoader<String>{

	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ApiAppUserLoader.class);

	static{
		
		// Binds this class to its zookeeper node when the class is loaded, before any instance
		// exists.
		config("/DACP/DATAEX/CACHE/DACP_DATAEX_APP", ApiAppUserLoader.class);
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void load(Cache<String, CachedVo> cache) {
		// Any exception is logged and stops the loop; entries put before it stay in the cache.
		try{
			logger.warn("=========DACP_DATAEX_APP  LOAD=============");
			DataExAppRepository openAppRepository = BeanFactory
					.getBean(DataExAppRepository.class);
			List<DataExApp> resultList = openAppRepository.findAll();
			for (DataExApp openApp : resultList) {
				DataExAppVo vo = new DataExAppVo(openApp);
				// The user is set on the value object separately from the constructor, so both
				// must be kept in step when fields change. One user object stands for all of the
				// user's apps here, so it gathers their keys.
				if (openApp.getUser() != null) {
					openApp.getUser().getAppKeys().add(openApp.getAppKey());
				}
				vo.setUser(openApp.getUser());
				cache.put(openApp.getAppKey(), vo);
			}	
		}catch(Exception e){
			logger.error("DACP_DATAEX_APP  LOAD ERROR:{}", e.getMessage());	
			e.printStackTrace();
		}						
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh() {
		logger.warn("=========DACP_DATAEX_APP=============");
		DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
		Cache<String, CachedVo> openCache = cacheManager.getCache("DACP_DATAEX_APP");
		// Clears the current content before loading, so apps deleted in the database drop out of
		// the cache.
		openCache.clear();
		load(openCache);
	}

	
}
