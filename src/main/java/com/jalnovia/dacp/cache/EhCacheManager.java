/*
 * Makes ehcache-backed caches from a manager built from conf/dacp_ehcache2.xml and remembers each
 * wrapper by name. createCache must run before getCache, because getCache only reads the static
 * holder and returns null for a name that was never created.
 */
package com.jalnovia.dacp.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.config.CacheConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本进程级别的缓存
 *
 */
public class EhCacheManager extends CacheManager {
    /**
     * Static, so every instance shares these wrappers. A second createCache with the same name
     * replaces the entry with a new wrapper over the same ehcache cache.
     */
    private static Map<String,Cache> cache_holder = new ConcurrentHashMap<>();
    private static Logger LOG= LoggerFactory.getLogger(EhCacheManager.class);
    private net.sf.ehcache.CacheManager manager = net.sf.ehcache.CacheManager.create(EhCacheManager.class.getClassLoader().getResourceAsStream("conf/dacp_ehcache2.xml"));

    @Override
    public <K, V, T> Cache<K, V> createCache(String name, T conf) {
        // A cache the configuration does not declare is made from the given ehcache
        // CacheConfiguration, or else from the default cache.
        if (!manager.cacheExists(name)) {
            LOG.warn("缓存不存在{}，重新加载配置",name);
            if (conf instanceof CacheConfiguration) {
                // The new cache is registered under the name inside the configuration, so that
                // name must equal name for the lookup below to find it.
                manager.addCache(new net.sf.ehcache.Cache((CacheConfiguration) conf));
            } else {
                manager.addCache(name);
            }
        }
        // A name with no cache gives null here, and the EhCacheImpl constructor then throws.
        net.sf.ehcache.Cache cache=manager.getCache(name);
        EhCacheImpl<K, V> cache1 = new EhCacheImpl<>(cache);
        cache_holder.put(name,cache1);
        return cache1;
    }

    @Override
    public <K, V> Cache<K, V> getCache(String name) {
        return cache_holder.get(name);
    }
}
