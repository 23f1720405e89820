/*
 * Creates Redis caches by reading conf as a bean name, fetching that RedisTemplate from
 * BeanFactory and wrapping it in RedisCacheImpl2.
 */
package com.jalnovia.dacp.cache;

import com.jalnovia.dacp.core.BeanFactory;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis 的缓存管理实现
 */
public class RedisCacheManager<T> extends CacheManager {

    @Override
    public <K, V, T> Cache<K, V> createCache(String name, T conf) {
        return new RedisCacheImpl2<>(name, (RedisTemplate) BeanFactory.getBean((String) conf));
    }
}
