/*
 * Lists the two recognised values of a cache's cacheDataType setting.
 */
package com.jalnovia.dacp.cache;

public enum CacheDataType {
    // sql语句方式查询
    sql ,
    // json方式
    json
}
