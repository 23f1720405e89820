/*
 * Registry of cache back ends keyed by a name string, filled once in the static block.
 * getCacheManager returns the registered manager, or null for an unknown name. Each subclass makes
 * named caches with createCache and hands them back later through getCache.
 */
package com.jalnovia.dacp.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获得CacheManager：
 *      CacheManager cacheManager = CacheManager.getCacheManager(CacheManager.ManagerName.EHCACHE);
 */
public abstract class CacheManager {
    /**
     * 支持的ＣＡＣＨＥ，如果需要增加新的ＣＡＣＨＥ只需要在以下静态代码块里继承CacheManager并实例化就可以
     */
    private static Map<String, CacheManager> MANAGERS = new ConcurrentHashMap();

    static {
        // Runs when this class first loads, so the EhCache configuration file is read at that
        // moment.
        MANAGERS.put(ManagerName.EHCACHE, new EhCacheManager());
    }

    public static class ManagerName {
        public static String EHCACHE = "EhCache";
    }


    /**
     * 统一获得Cache的入口，通过给定的MangeName来准确地返回。
     *
     * @param name
     * @return
     */
    public static CacheManager getCacheManager(String name) {
        return MANAGERS.get(name);
    }


    /**
     * 根据指定的cache名字创建cache
     */
    public abstract <K, V, T> Cache<K, V> createCache(String name, T conf);

    /**
     * 根据指定的cache名字获取到
     * @param name
     * @param <K>
     * @param <V>
     * @return
     */
    public abstract <K, V> Cache<K, V> getCache(String name);
}
