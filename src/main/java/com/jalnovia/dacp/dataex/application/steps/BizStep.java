/*
 * Runtime-retained annotation for types, readable by reflection; value accepts any number of
 * strings, none by default.
 */
package com.jalnovia.dacp.dataex.application.steps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 业务处理步骤
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface BizStep {
	
	String[] value() default {};
}
