/*
 * Wraps one named cache from a single ehcache CacheManager that every instance shares, built on
 * first use from conf/dacp_ehcache2.xml on the class path. getInstance keeps one wrapper per name
 * in a static map, so repeated calls with the same name return the same object. The constructor
 * looks the cache up by name and does not create it, so the name must already exist in that
 * manager. Reads unwrap the ehcache Element to its value, and the two-argument get treats the
 * stored value as a map and looks one level further in.
 */
package com.jalnovia.dacp.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CacheImpl implements Cache<String, Object>, CacheServer {
    public static Logger LOG =LoggerFactory.getLogger(CacheImpl.class);

    private net.sf.ehcache.Cache l1Cache = null;
    private String name = "";
    /**
     * One wrapper per cache name, filled by getInstance on the first request for that name.
     */
    private static Map<String, CacheImpl> instance = new HashMap<String, CacheImpl>();
    public static CacheImpl getInstance(String name) {
        if (instance.get(name) == null)
            instance.put(name, new CacheImpl(name));

        return instance.get(name);
    }

    /**
     * Static and shared by every instance: the first constructor call creates it, and later calls
     * reuse it.
     */
    private static net.sf.ehcache.CacheManager cacheManager = null;

    public CacheImpl(String name) {
        this.name = name;

        if (cacheManager == null) {
            try {
                cacheManager = net.sf.ehcache.CacheManager.create
                        (CacheImpl.class.getClassLoader().getResourceAsStream("conf/dacp_ehcache2.xml"));
            } catch (Exception e) {
                LOG.error("本VM级EhCache缓存[" + getName() + "]建立错误，" + e.getMessage(), e);
            }
        }

        // A null result here is only logged, and the constructor still finishes and logs success.
        l1Cache = cacheManager.getCache(name);
        if (l1Cache == null) {
            LOG.error("本VM级EhCache缓存[" + getName() + "]建立错误");
        }
        LOG.info("本VM级EhCache缓存[{}]创建成功",name);
    }

    protected Object getL1Cache(String key) {
        Element element = l1Cache.get(key);
        if (element != null)
            return element.getObjectValue();
        else
            return null;
    }

    @Override
    public void put(String key, Object obj) {
        // Null values are dropped without notice, so get cannot tell a null put from a missing
        // key.
        if (obj != null)
            l1Cache.put(new Element(key, obj));
    }

    public boolean containsKey(String key) {
        // Checks only the in-memory store, whereas EhCacheImpl.containsKey also checks disk.
        return l1Cache.isElementInMemory(key);
    }

    @Override
    public Object get(String key) {
        Element element = l1Cache.get(key);
        if (element != null) {
            return element.getObjectValue();
        } else {
            return null;
        }
    }

    /**
     * Example: if key "a" holds a Map with "b" mapped to 1, get("a", "b") returns 1. A missing
     * key, a non-map value or a missing sub key all give null.
     */
    public Object get(String key, String subKey) {
        Object obj = get(key);
        Object obj1 = null;
        if (obj != null) {
            if (obj instanceof Map) {
                Map map = (Map) obj;
                obj1 = map.get(subKey);
            }
        }
        return obj1;
    }

    public static void main(String[] args) {
    }

    @Override
    public void remove(String key) {
        l1Cache.remove(key);
    }

    @Override
    public List getKeys() {
        return l1Cache.getKeys();
    }

    @Override
    public int size() {
        return l1Cache.getSize();
    }

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void clear() {

    }
}
