/*
 * Marks a field with the column it maps to, kept at run time for reflection. isPrimaryKey defaults
 * to false and type to "string".
 */
package com.jalnovia.dacp.jdbc.persistence;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a table column.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Column {
    String name();
    boolean isPrimaryKey() default false;
    String type() default "string";
}
