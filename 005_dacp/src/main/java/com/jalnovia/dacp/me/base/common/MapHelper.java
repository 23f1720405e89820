package com.jalnovia.dacp.me.base.common;

import java.util.Map;

/**
 * Map工具类
 */
public class MapHelper {

    /**
     * 获取Map属性
     */
    public static String getVal(String key, Map map) {
        return (map != null && map.get(key) != null) ? map.get(key).toString() : "";
    }

    /**
     * 获取Map属性
     */
    public static String getVal(String key, Map map, String defaultV) {
        return (map != null && map.get(key) != null) ? map.get(key).toString() : defaultV;
    }

    /**
     * 获取Int属性 (无值或非数字时为0)
     */
    public static int getIntVal(String key, Map map) {
        Object v = map != null ? map.get(key) : null;
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        return v != null && v.toString().trim().matches("-?\\d+") ? Integer.parseInt(v.toString().trim()) : 0;
    }

    
}
