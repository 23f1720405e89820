package com.jalnovia.dacp.ve.utils;

/**
 *
 * @ClassName UuidUtil
 */
public enum UuidUtil {
    /**
     * The only constant of this enum, so it has exactly one instance.
     */
    UUID
}
