/*
 * Caches every user returned by the userDao bean under the user's id, each wrapped in a
 * DataExUserVo. refresh clears DACP_DATAEX_USER and reloads it. The DAO is looked up by bean name
 * and cast to DataExUserDaoImpl, so a bean of another type under that name throws
 * ClassCastException, which load catches like any other failure.
 */
package com.jalnovia.dacp.dataex.application.cache.loader;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.cache.CacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.CachedVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExUserVo;
import com.jalnovia.dacp.dataex.application.cache.watcher.ZkWatcher;
import com.jalnovia.dacp.dataex.application.dao.DataExUserDaoImpl;
import com.jalnovia.dacp.dataex.domain.user.models.DataExUser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CacheLoader("DACP_DATAEX_USER")
public class ApiUserLoader extends ZkWatcher implements DataExCacheLoader<String>{


	private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ApiUserLoader.class);
	
	
	static{
		
		config("/DACP/DATAEX/CACHE/DACP_DATAEX_USER", ApiUserLoader.class);
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void load(Cache<String, CachedVo> cache) {
		//load user
		try{
			logger.warn("=========DACP_DATAEX_USER  LOAD=============");
			DataExUserDaoImpl dataExUserDao = (DataExUserDaoImpl) BeanFactory.getBean("userDao");
			List<DataExUser> users = dataExUserDao.getUserList();
			for(DataExUser user : users){
				// Users that share an id collapse into one entry: the last one in the list.
				DataExUserVo openUserVo = new DataExUserVo(user);
				//这里是按照userId去放
				cache.put(user.getId(), openUserVo);
			}	
		}catch(Exception e){
			// The failure is only logged, so refresh still returns normally, leaving the cache
			// cleared or partly filled.
			logger.error("DACP_DATAEX_USER LOAD ERROR:{}", e.getMessage());	
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh() {
		logger.warn("=========DACP_DATAEX_USER=============");
		DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
		Cache<String, CachedVo> openCache = cacheManager.getCache("DACP_DATAEX_USER");
		// Cleared first so removed or disabled users do not remain cached.
		openCache.clear();
		load(openCache);
		
	}
}
