/*
 * Fills the DACP_SECURITY_DESENS_RULE cache with every SecurityDesensRule from the repository,
 * each wrapped in a DesensRuleVo and keyed by its rule id. refresh fetches that cache from
 * DataExCacheManager, empties it and reloads it through load.
 */
package com.jalnovia.dacp.dataex.application.cache.loader;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.cache.CacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.CachedVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DesensRuleVo;
import com.jalnovia.dacp.dataex.application.cache.watcher.ZkWatcher;
import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensRule;
import com.jalnovia.dacp.dataex.domain.user.repos.SecurtityDesensRuleRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CacheLoader("DACP_SECURITY_DESENS_RULE")
public class DesensRuleCacheLoader extends ZkWatcher implements DataExCacheLoader<String>{
	private static Logger LOG = LoggerFactory.getLogger(DesensRuleCacheLoader.class);
	
	private SecurtityDesensRuleRepository desensRuleRepository; 
    static{
    	// Runs once at class initialization, passing the node path and this class to the inherited
    	// static config method.
    	config("/DACP/DATAEX/CACHE/DACP_SECURITY_DESENS_RULE", DesensRuleCacheLoader.class);
    }
	@Override
	public void load(Cache<String, CachedVo> cache) {
		try{
			LOG.warn("=========DACP_SECURITY_DESENS_RULE  LOAD=============");
			// Fetched from BeanFactory on every call.
			desensRuleRepository = BeanFactory.getBean(SecurtityDesensRuleRepository.class);
			List<SecurityDesensRule> resultList=desensRuleRepository.findAll();
			for (SecurityDesensRule desensRule : resultList) {
				cache.put(desensRule.getRuleId(), new DesensRuleVo(desensRule));	
			}
			
           }catch(Exception e){
         	  // Failures are logged and swallowed; because refresh clears first, a failed reload
         	  // can leave the cache empty or partly filled.
         	  LOG.error("DACP_SECURITY_DESENS_RULE LOAD ERROR:{}", e.getMessage());
         	  e.printStackTrace();
           }
		
	}

	@Override
	public void refresh() {
		LOG.warn("=========DACP_SECURITY_DESENS_RULE=============");
		DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
		Cache<String, CachedVo> openCache = cacheManager.getCache("DACP_SECURITY_DESENS_RULE");
		// Clearing before load drops rules the repository no longer returns.
		openCache.clear();
		load(openCache);
	}
}
