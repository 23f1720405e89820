/*
 * Fills the DACP_SECURITY_DESENS_INST cache with every SecurityDesensInst from the repository,
 * each wrapped in a DesensInstVo and keyed by its instance id. refresh fetches the cache of that
 * name from DataExCacheManager and hands it to load, which does the work.
 */
package com.jalnovia.dacp.dataex.application.cache.loader;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.cache.CacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.CachedVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DesensInstVo;
import com.jalnovia.dacp.dataex.application.cache.watcher.ZkWatcher;
import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensInst;
import com.jalnovia.dacp.dataex.domain.user.repos.SecurtityDesensInstRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CacheLoader("DACP_SECURITY_DESENS_INST")
public class DesensInstCacheLoader extends ZkWatcher implements DataExCacheLoader<String>{
	private static Logger LOG = LoggerFactory.getLogger(DesensInstCacheLoader.class);
	
	private SecurtityDesensInstRepository desensInstRepository; 
    static{
    	// Runs once at class initialization, passing the node path and this class to the inherited
    	// static config method.
    	config("/DACP/DATAEX/CACHE/DACP_SECURITY_DESENS_INST", DesensInstCacheLoader.class);
    }
	@Override
	public void load(Cache<String, CachedVo> cache) {
		try{
			LOG.warn("=========DACP_SECURITY_DESENS_INST  LOAD=============");
			desensInstRepository = BeanFactory.getBean(SecurtityDesensInstRepository.class);
			List<SecurityDesensInst> resultList=desensInstRepository.findAll();
			for (SecurityDesensInst desensInst : resultList) {
				cache.put(desensInst.getDesensInstId(), new DesensInstVo(desensInst));	
			}
			
          }catch(Exception e){
        	  // Failures are logged and swallowed, so callers cannot tell a failed load; entries
        	  // put before the exception stay cached.
        	  LOG.error("DACP_SECURITY_DESENS_INST LOAD ERROR:{}", e.getMessage());
        	  e.printStackTrace();
          }
	}

	@Override
	public void refresh() {
		LOG.warn("=========DACP_SECURITY_DESENS_INST=============");
		DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
		Cache<String, CachedVo> openCache = cacheManager.getCache("DACP_SECURITY_DESENS_INST");
		// load only adds, so entries already in the cache are not removed here.
		load(openCache);
	}
}
