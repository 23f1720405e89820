/*
 * Declares a runtime-visible annotation for types with an optional list of names, empty by
 * default. The loaders here pass their cache name.
 */
package com.jalnovia.dacp.dataex.application.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 加载在缓存里的类<br>
 */

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheLoader {

	String[] value() default {};

}
