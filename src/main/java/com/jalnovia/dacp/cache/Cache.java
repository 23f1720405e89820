package com.jalnovia.dacp.cache;

import java.util.List;

/**
 * 缓存API接口
 */
public interface Cache<K, V> {

    /**
     * 放入缓存
     *
     * @param key
     * @param value
     */
    void put(K key, V value);

    /**
     * 取值
     *
     * @param key
     * @return
     */
    V get(K key);

    /**
     * 根据key 删除缓存
     * @param key
     */
    void remove(K key);

    /**
     * 判断缓存中是否包含key
     *
     * @param key
     * @return
     */
    boolean containsKey(K key);

    /**
     * 获取缓存名字
     *
     * @return
     */
    String getName();

    /**
     * 清除缓存中数据
     */
    void clear();

    /**
     * 获取缓存中元素数量
     *
     * @return
     */
    int size();

    /**
     * 获取缓存中所有key
     * @return
     */
    List getKeys();
}
