/*
 * Runtime-retained marker for beans whose method, named in zklocks, ZookeeperClientFactory invokes
 * reflectively.
 */
package com.jalnovia.dacp.dps.zookpeer.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ZkService {

}
