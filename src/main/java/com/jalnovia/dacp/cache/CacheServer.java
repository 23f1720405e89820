/*
 * Older string-keyed cache contract that CacheImpl implements, adding a map sub-key lookup and
 * getSize.
 */
package com.jalnovia.dacp.cache;

import java.util.List;

/**
 * 缓存服务接口
 */
@Deprecated
public interface CacheServer {
    public void put(String key, Object obj);

    public Object get(String key);

    public Object get(String key, String subKey);

    /**
     * 根据Key删除内存中的缓存 只删除参数对应的KEY
     * @param key
     */
    public void remove(String key);

    public List<String> getKeys();

    public int getSize();

    public String getName();
}
