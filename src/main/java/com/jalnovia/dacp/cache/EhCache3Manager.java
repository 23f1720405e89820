/*
 * Sets up an Ehcache 3 manager with a disk store and registers five named caches. Each cache has
 * String keys and Serializable values, a heap entry limit, a disk tier on all but one, and a fixed
 * time to live. The constructor builds and starts the Ehcache manager first, then passes each
 * configuration to addCache, inherited from CacheManager. createCache turns a configuration into
 * an Ehcache cache and wraps it in EhCache3Impl.
 */
package com.jalnovia.dacp.cache;

import com.jalnovia.dacp.util.SimpleKey;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.ehcache.config.CacheConfiguration;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.config.units.EntryUnit;
import org.ehcache.config.units.MemoryUnit;
import org.ehcache.expiry.Duration;
import org.ehcache.expiry.Expirations;

/**
 * EhCache3 的缓存管理实现
 */
public class EhCache3Manager extends CacheManager {
    /**
     * Built once in the constructor and used by createCache, so it must exist before any cache is
     * created.
     */
    private org.ehcache.CacheManager cacheManager = null;

    /**
     * Passing true to build initializes the manager at once, which Ehcache needs before it can
     * create caches; the random suffix gives each instance its own persistence directory under
     * java.io.tmpdir.
     */
    public EhCache3Manager() {
        // 持久化目录位于 java.io.tmpdir 下，并带随机后缀
        cacheManager = CacheManagerBuilder.newCacheManagerBuilder()
                .with(CacheManagerBuilder.persistence(System.getProperty("java.io.tmpdir") + "/dacp-cache-" + SimpleKey.genShortUuid()))
                .build(true);

        // Time to live counts from when an entry is written, so an SSO entry is dropped 60 minutes
        // after its put however often it is read; up to 500 entries stay on heap, with up to 20 MB
        // on disk.
        addCache("SSO", CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Serializable.class,
                ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(500L, EntryUnit.ENTRIES)
                        .disk(20L, MemoryUnit.MB)
        )
                .withExpiry(Expirations.timeToLiveExpiration(Duration.of(60L, TimeUnit.MINUTES)))
                .build());

        // SQL keeps few entries on heap (50) but has the largest disk tier (200 MB), and its
        // entries last only 2 minutes.
        addCache("SQL", CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Serializable.class,
                ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(50L, EntryUnit.ENTRIES)
                        .disk(200L, MemoryUnit.MB)
        )
                .withExpiry(Expirations.timeToLiveExpiration(Duration.of(2L, TimeUnit.MINUTES)))
                .build());

        // DIM-DATA and AUTO-DIM-DATA share the same sizing: 1000 heap entries, 20 MB disk and a 5
        // minute lifetime.
        addCache("DIM-DATA", CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Serializable.class,
                ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(1000L, EntryUnit.ENTRIES)
                        .disk(20L, MemoryUnit.MB)
        )
                .withExpiry(Expirations.timeToLiveExpiration(Duration.of(5L, TimeUnit.MINUTES)))
                .build());

        addCache("AUTO-DIM-DATA", CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Serializable.class,
                ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(1000L, EntryUnit.ENTRIES)
                        .disk(20L, MemoryUnit.MB)
        )
                .withExpiry(Expirations.timeToLiveExpiration(Duration.of(5L, TimeUnit.MINUTES)))
                .build());

        // HELPER is heap-only with room for a single entry, kept for 12 hours.
        addCache("HELPER", CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class, Serializable.class,
                ResourcePoolsBuilder.newResourcePoolsBuilder()
                        .heap(1L, EntryUnit.ENTRIES)
        )
                .withExpiry(Expirations.timeToLiveExpiration(Duration.of(12L, TimeUnit.HOURS)))
                .build());
    }

    @Override
    public <K, V, T> Cache<K, V> createCache(String name, T conf) {
        // The cast requires conf to be an Ehcache CacheConfiguration; Ehcache refuses a name
        // already in use.
        org.ehcache.Cache<K, V> ehCache = cacheManager.createCache(name, (CacheConfiguration) conf);
        return new EhCache3Impl<>(ehCache);
    }
}
