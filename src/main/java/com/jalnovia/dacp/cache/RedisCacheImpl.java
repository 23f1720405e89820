/*
 * Stores cache entries in Redis through the Spring RedisTemplate bean named redisTemplate, and
 * prefixes every key with the cache name. The constructor checks the connection by writing,
 * reading and deleting a throwaway key, and throws if that round trip fails. Each put sets a
 * two-hour expiry on its key.
 */
package com.jalnovia.dacp.cache;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.util.SimpleKey;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 基于REDIS的缓存实现（使用spring data redis实现）
 *
 */
public class RedisCacheImpl<K, V> implements Cache<K, V> {
    public static Logger LOG = LoggerFactory.getLogger(RedisCacheImpl.class);
    /**
     * Fetched when the object is built, before the constructor body runs, so the bean must already
     * be registered.
     */
    RedisTemplate redisTemplate = (RedisTemplate) BeanFactory.getBean("redisTemplate");
    private String cacheName;

    public RedisCacheImpl(String cacheName) {
        boolean success = false;
        // A fresh short id is used as the probe key so the check does not overwrite a real cache
        // entry.
        String key = SimpleKey.genShortUuid();
        try {
            redisTemplate.opsForValue().set(key, "ok");
            String val = (String) redisTemplate.opsForValue().get(key);
            // The comparison ignores case. An exception or any other value leaves success false,
            // and the constructor then throws.
            if ("ok".equalsIgnoreCase(val)) {
                redisTemplate.delete(key);
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (success) {
            this.cacheName = cacheName;
        } else {
            throw new RuntimeException("Redis链接错误");
        }
    }


    // Keys are stored under the cache's name, so caches do not share entries.
    private String redisKey(K key) {
        // Example: cache "user" and key 42 give the Redis key "user:42".
        return cacheName + ":" + key;
    }

    @Override
    public void put(K key, V value) {
        if (value != null) {
            redisTemplate.opsForValue().set(redisKey(key), value);
            // The expiry is reset on every put, so an entry lives two hours from its latest write.
            redisTemplate.expire(redisKey(key),2L, TimeUnit.HOURS);
        }
    }

    @Override
    public V get(K key) {
        return (V)redisTemplate.opsForValue().get(redisKey(key));
    }

    @Override
    public void remove(K key) {
        redisTemplate.delete(redisKey(key));
    }

    @Override
    public boolean containsKey(K key) {
        return redisTemplate.hasKey(redisKey(key));
    }

    @Override
    public void clear() {
        LOG.warn("不支持");
    }

    public int getSize() {
        return 0;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int size() {
        return -1;
    }

    @Override
    public List getKeys() {
        return null;
    }
}
