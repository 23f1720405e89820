/*
 * Runtime-retained field annotation carrying one int position that reflective code can read while
 * the program runs.
 */
package com.jalnovia.dacp.jpa.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列位置 - 注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnPosition {
    int value();
}
