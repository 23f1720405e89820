/*
 * Stores entries in Redis through a Spring RedisTemplate, after checking at construction that the
 * server answers a write and a read. Keys go to Redis as given, without the cache name, and each
 * put sets a time to live, two hours when none is given.
 */
package com.jalnovia.dacp.cache;

import com.jalnovia.dacp.util.SimpleKey;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis 缓存实现
 */
public class RedisCacheImpl2<K, V> implements Cache<K, V> {

    public static Logger LOG = LoggerFactory.getLogger(RedisCacheImpl2.class);

    private RedisTemplate redisTemplate;
    private String cacheName;

    /**
     * Fails fast: if the round trip does not complete, the constructor throws, so no instance
     * exists for a server that does not answer.
     */
    public RedisCacheImpl2(String cacheName, RedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;

        // 验证 Redis 的链接状态
        {
            boolean success = false;
            // A fresh random key keeps the probe from touching an existing entry.
            String key = SimpleKey.genShortUuid();
            try {
                redisTemplate.opsForValue().set(key, "ok");
                String val = (String) redisTemplate.opsForValue().get(key);
                // Success needs the read to return the written text, compared ignoring case; the
                // probe key is removed only in that case.
                if ("ok".equalsIgnoreCase(val)) {
                    redisTemplate.delete(key);
                    success = true;
                }
            } catch (Exception e) {
                // Any exception is logged and then replaced by the RuntimeException below, so
                // callers see only the generic message.
                LOG.error(e.getMessage(), e);
            }
            if (!success) {
                throw new RuntimeException("Redis链接错误");
            }
        }

        this.cacheName = cacheName;
    }

    @Override
    public void put(K key, V value) {
        // Delegates with a two hour lifetime.
        this.put(key, value, 2L, TimeUnit.HOURS);
    }

    @Override
    public V get(K key) {
        return (V) redisTemplate.opsForValue().get(key);
    }

    @Override
    public void remove(K key) {
        redisTemplate.delete(key);
    }

    @Override
    public boolean containsKey(K key) {
        return redisTemplate.hasKey(key);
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
    public boolean isEmpty() {
        return false;
    }

    @Override
    public CacheIterator<K, V> iterator() {
        return null;
    }

    /**
     * Rejects a null key or value before any Redis call; the value is written first and its expiry
     * set by a second command, so put(k, v) stores v for 2 hours.
     */
    @Override
    public void put(K key, V value, long expire, TimeUnit timeUnit) {
        if (key == null || value == null) {
            throw new RuntimeException("key 或 value为空");
        }
        redisTemplate.opsForValue().set(key, value);
        redisTemplate.expire(key, expire, timeUnit);
    }

}
