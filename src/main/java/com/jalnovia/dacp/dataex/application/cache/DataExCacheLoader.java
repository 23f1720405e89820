/*
 * Defines what each loader here implements: fill a given cache keyed by K, and refresh, which in
 * the loaders shown clears and reloads their own cache.
 */
package com.jalnovia.dacp.dataex.application.cache;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.dataex.application.cache.vo.CachedVo;

/**
 * zk监听加载器<br>
 */
public interface DataExCacheLoader<K> {

	public void load(Cache<K, CachedVo> cache);

	public void refresh();

}
