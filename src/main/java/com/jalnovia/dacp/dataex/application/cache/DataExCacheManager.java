/*
 * Builds and hands out the named caches that the loaders fill. init creates eight eternal Ehcache
 * caches from a map of names to configurations and tries to open a Redis cache for tokens. start
 * runs on each Spring context refresh and constructs a DataExCacheContext. getCache serves the
 * token cache for the name token and otherwise looks the name up in the Ehcache manager. On a miss
 * it re-runs init and the context's autoScanCacheLoader under a lock, then tries once more.
 */
package com.jalnovia.dacp.dataex.application.cache;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.cache.CacheManager;
import com.jalnovia.dacp.cache.RedisCacheImpl;

import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.config.CacheConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * 缓存管理器，通过和zookeeper配合，可以实现分布式缓存中的一致问题 <br>
 */
@Component
public class DataExCacheManager {

	private static Logger LOG = LoggerFactory
			.getLogger(DataExCacheManager.class);

	/**
	 * Filled by init and never cleared, so a second init puts the same keys again and the map
	 * keeps its eight entries.
	 */
	private Map<String, CacheConfiguration> cacheConf = new HashMap<String, CacheConfiguration>();

	/**
	 * Assigned by init, and getCache dereferences it on every path that needs a cache, so init
	 * must run before the first lookup.
	 */
	@SuppressWarnings("rawtypes")
	private com.jalnovia.dacp.cache.CacheManager cacheManager = null;
	@SuppressWarnings("rawtypes")
	private com.jalnovia.dacp.cache.Cache tokenCache;

	@SuppressWarnings("rawtypes")
	void init() {
		// If creating the Redis cache throws, only the message is logged and tokenCache keeps its
		// earlier value, which is null on the first run.
		try{
			tokenCache = new RedisCacheImpl("Token");
		}catch(Exception e){
			LOG.warn("Redis Token缓存创建失败{}",e.getMessage());
		}
		// The 0 is Ehcache's maxEntriesLocalHeap, where 0 means no limit, and eternal entries
		// never expire, so entries stay until a loader clears them.
		CacheConfiguration config_DACP_DATAEX_API = new CacheConfiguration(
				CacheName.DACP_DATAEX_API, 0).eternal(true);
		cacheConf.put(CacheName.DACP_DATAEX_API, config_DACP_DATAEX_API);

		CacheConfiguration config_DACP_DATAEX_APIBODY_PRIVAGE = new CacheConfiguration(
				CacheName.DACP_DATAEX_APIBODY_PRIVAGE, 0).eternal(true);
		cacheConf.put(CacheName.DACP_DATAEX_APIBODY_PRIVAGE,
				config_DACP_DATAEX_APIBODY_PRIVAGE);

		CacheConfiguration config_DACP_SECURITY_DESENS_INST = new CacheConfiguration(
				CacheName.DACP_SECURITY_DESENS_INST, 0).eternal(true);
		cacheConf.put(CacheName.DACP_SECURITY_DESENS_INST,
				config_DACP_SECURITY_DESENS_INST);

		CacheConfiguration config_DACP_SECURITY_DESENS_RULE = new CacheConfiguration(
				CacheName.DACP_SECURITY_DESENS_RULE, 0).eternal(true);
		cacheConf.put(CacheName.DACP_SECURITY_DESENS_RULE,
				config_DACP_SECURITY_DESENS_RULE);

		CacheConfiguration config_DACP_DATAEX_APP = new CacheConfiguration(
				CacheName.DACP_DATAEX_APP, 0).eternal(true);
		cacheConf.put(CacheName.DACP_DATAEX_APP, config_DACP_DATAEX_APP);

		CacheConfiguration config_DACP_DATAEX_API_PRIVAGE = new CacheConfiguration(
				CacheName.DACP_DATAEX_API_PRIVAGE, 0).eternal(true);
		cacheConf.put(CacheName.DACP_DATAEX_API_PRIVAGE,
				config_DACP_DATAEX_API_PRIVAGE);

		CacheConfiguration config_DACP_DATAEX_USER = new CacheConfiguration(
				CacheName.DACP_DATAEX_USER, 0).eternal(true);
		cacheConf.put(CacheName.DACP_DATAEX_USER, config_DACP_DATAEX_USER);

		CacheConfiguration config_DACP_DATAEX_API_STEP = new CacheConfiguration(
				CacheName.DACP_DATAEX_API_STEP, 0).eternal(true);
		cacheConf.put(CacheName.DACP_DATAEX_API_STEP,
				config_DACP_DATAEX_API_STEP);

		cacheManager = com.jalnovia.dacp.cache.CacheManager
				.getCacheManager(com.jalnovia.dacp.cache.CacheManager.ManagerName.EHCACHE);

		for (Map.Entry<String, CacheConfiguration> entry : cacheConf.entrySet()) {
			// A name the manager already returns a cache for is only logged, not recreated, so the
			// re-run of init from getCache leaves the existing caches and their contents as they
			// are.
			if (cacheManager.getCache(entry.getKey()) == null) {
				cacheManager.createCache(entry.getKey(), entry.getValue());
			} else {
				LOG.warn("warning-------repeat cacheKey:{}", entry.getKey());
			}
		}
	}

	/**
	 * Creates and fills the caches once the program has started.
	 */
	@EventListener(ContextRefreshedEvent.class)
	public void start() {
		// Only constructs a DataExCacheContext and drops the reference, so any work happens in its
		// constructor; this runs again on every refresh event, including those from child
		// contexts.
		new DataExCacheContext();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <K, V> Cache<K, V> getCache(String name) {
		// Matched case-insensitively, so Token and TOKEN also select this cache, and this path
		// never reaches the rebuild below.
		if("token".equalsIgnoreCase(name)){
			if(tokenCache == null){
				// Used when the Redis cache is missing: a local cache named SSO with a null
				// configuration is created and stored in tokenCache, so later calls return it
				// directly.
				cacheManager.createCache("SSO", null);
				tokenCache = cacheManager.getCache("SSO");
			}
			return (Cache<K,V>)tokenCache;
		}
		Cache cache = cacheManager.getCache(name);
		if ( cache == null) {
			// Holds this manager's lock while init re-registers caches and autoScanCacheLoader
			// runs, then looks the name up once more; if it is still absent, the method returns
			// null.
			synchronized (this) {
				LOG.error("{}缓存为空,自动刷新所有缓存", name);
				init();
				DataExCacheContext.getInstance().autoScanCacheLoader();

				//再次获取缓存
				cache = cacheManager.getCache(name);
			}
		}
		
		return (Cache<K, V>)cache;
	}

	// 存放每个缓存的名称
	public static class CacheName {

		/**
		 * init configures eight of these ten names; DACP_DATAEX_APIPARAM and DACP_DATAEX_APIBODY
		 * get no configuration there. The loaders pass the same strings as literals, so a renamed
		 * constant would no longer match them.
		 */
		public static String DACP_DATAEX_API = "DACP_DATAEX_API";
		public static String DACP_DATAEX_APIPARAM = "DACP_DATAEX_APIPARAM";
		public static String DACP_DATAEX_API_PRIVAGE = "DACP_DATAEX_API_PRIVAGE";
		public static String DACP_DATAEX_APIBODY = "DACP_DATAEX_APIBODY";
		public static String DACP_DATAEX_APIBODY_PRIVAGE = "DACP_DATAEX_APIBODY_PRIVAGE";
		public static String DACP_DATAEX_USER = "DACP_DATAEX_USER";
		public static String DACP_DATAEX_APP = "DACP_DATAEX_APP";
		public static String DACP_SECURITY_DESENS_INST = "DACP_SECURITY_DESENS_INST";
		public static String DACP_SECURITY_DESENS_RULE = "DACP_SECURITY_DESENS_RULE";
		public static String DACP_DATAEX_API_STEP = "DACP_DATAEX_API_STEP";

	}

}
