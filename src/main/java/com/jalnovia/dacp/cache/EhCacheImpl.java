/*
 * Adapts one ehcache Cache to the generic Cache interface. put wraps each value in an Element and
 * get unwraps it. EhCacheManager builds one of these per created cache.
 */
package com.jalnovia.dacp.cache;

import java.util.List;

import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EhCacheImpl<K, V> implements Cache<K, V> {
    public static Logger LOG= LoggerFactory.getLogger(EhCacheImpl.class);
    private net.sf.ehcache.Cache cache;
    public EhCacheImpl(net.sf.ehcache.Cache cache) {
        // A wrapper without a backing cache is refused here, so every later method can use cache
        // directly.
        if (cache == null) {
            throw new RuntimeException("原始Eache为空");
        }

             this.cache = cache;
    }

    @Override
    public void put(K key, V value) {
        // Null values are not stored, so a null from get covers both a missing key and a null put.
        if (value != null) {
            cache.put(new Element(key, value));
        }
    }

    @Override
    public V get(K key) {
        Element ele = cache.get(key);
        return (ele != null) ? (V) ele.getObjectValue() : null;
    }

    @Override
    public void remove(K key) {
        cache.remove(key);
    }

    @Override
    public boolean containsKey(K key) {
        // An entry counts as present if either the memory store or the disk store holds it.
        return (cache.isElementInMemory(key) || cache.isElementOnDisk(key));
    }

    @Override
    public void clear() {
        cache.removeAll();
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
        return cache.getSize();
    }

    @Override
    public List<K> getKeys() {
        return cache.getKeys();
    }
}
