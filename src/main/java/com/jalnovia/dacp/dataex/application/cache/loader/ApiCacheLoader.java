/*
 * Fills DACP_DATAEX_API from every API row. An API with a request URL is stored twice: under its
 * API id and under the URL without its leading slash, and both keys point at the same DataExApiVo.
 * refresh clears the cache and reloads it. load catches any exception and logs it, and rows stored
 * before the failure remain in the cache.
 */
package com.jalnovia.dacp.dataex.application.cache.loader;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.cache.CacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.CachedVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiVo;
import com.jalnovia.dacp.dataex.application.cache.watcher.ZkWatcher;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.api.repos.DataExApiRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CacheLoader("DACP_DATAEX_API")
public class ApiCacheLoader extends ZkWatcher implements DataExCacheLoader<String> {

	private static Logger LOG = LoggerFactory.getLogger(ApiCacheLoader.class);
	
	static{
		
		config("/DACP/DATAEX/CACHE/DACP_DATAEX_API", ApiCacheLoader.class);
		
	}
	
	/**
	 * Package-private, and replaced from BeanFactory at the start of every load.
	 */
	DataExApiRepository openApiRepository;

	@SuppressWarnings("unchecked")
	@Override
	public void load(Cache<String, CachedVo> cache) {
		try{
			LOG.warn("=========DACP_DATAEX_API  LOAD=============");
			openApiRepository = BeanFactory.getBean(DataExApiRepository.class);
			List<DataExApi> resultList = openApiRepository.findAll();
			for (DataExApi openApi : resultList) {
				// Logs each API's toString at info level, once per row on every load.
				LOG.info("---api--:{}", openApi.toString());
				DataExApiVo dataExApiVo = new DataExApiVo(openApi);
				cache.put(openApi.getApiId(), dataExApiVo);
				
				String requestUrl = openApi.getRequestUrl();
				// An API without a URL can be found only by its id.
				if(requestUrl == null){
					continue;
				}
				// Only one leading slash is removed: /a/b becomes a/b, while //a becomes /a.
				// Lookups by URL must use the same stripped form.
				if(requestUrl.startsWith("/")){
					requestUrl = requestUrl.substring(1);
				}
				// The first API for a URL keeps it; later ones with the same URL are only logged.
				// A refresh empties the cache first. Ids and URLs share one key space, so an id
				// equal to a URL also blocks it.
				if (!cache.containsKey(requestUrl) || openApi.getApiId()
						.equals(((DataExApiVo) cache.get(requestUrl)).getDataExApi().getApiId())) {
					// Also taken when the URL key already holds this same API id, which simply
					// stores the API again. The cast relies on every value in this cache being a
					// DataExApiVo.
					cache.put(requestUrl, dataExApiVo);
				}else{
					LOG.warn("requestUrl :{} 已经存在 ", requestUrl);
				}
			
			}
		}catch(Exception e){
			// Only the message goes to the log and the stack trace goes to standard error; entries
			// already put stay, so the cache can be partly filled.
			LOG.error("DACP_DATAEX_API LOAD ERROR:{}", e.getMessage());
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh() {
		LOG.warn("=========DACP_DATAEX_API=============");
		DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
		Cache<String, CachedVo> openCache = cacheManager.getCache("DACP_DATAEX_API");
		// Without this, a URL moved to another API would stay bound to the old one, because load
		// keeps a URL key that is held by a different id.
		openCache.clear();
		load(openCache);
	}


}
