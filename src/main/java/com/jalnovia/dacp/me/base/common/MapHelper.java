/*
 * Reads map values as strings or ints, turning a null map or an absent or null value into a
 * fallback instead of throwing.
 */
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
     * 获取Int属性，数值取其整数部分，无值或非整数时为0
     */
    public static int getIntVal(String key, Map map) {
        if (map != null && map.get(key) instanceof Number) {
            // Number values are truncated, e.g. 3.9 gives 3.
            return ((Number) map.get(key)).intValue();
        }
        try {
            // Other values are trimmed and parsed: " 42 " gives 42, while "3.5" or a missing key
            // fails to parse and gives 0.
            return Integer.parseInt(getVal(key, map).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    
}
