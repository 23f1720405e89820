package com.jalnovia.dacp.cache;

/**
 * Gives the in-process cache of a name, as configured in conf/dacp_ehcache2.xml.
 */
public class CacheServerFactory {

	private static final CacheServerFactory INSTANCE = new CacheServerFactory();

	public static CacheServerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Each name maps to one shared CacheImpl, so repeated calls for a name return the same cache.
	 */
	public CacheServer getCache(String name) {
		return CacheImpl.getInstance(name);
	}
}
