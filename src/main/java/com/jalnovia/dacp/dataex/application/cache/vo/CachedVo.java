/*
 * Marker for values held in DataEx caches; adds only Serializable.
 */
package com.jalnovia.dacp.dataex.application.cache.vo;

import java.io.Serializable;

public interface CachedVo extends Serializable {
}
