/*
 * Spring configuration that loads conf/api-dsmeta.properties from the classpath into the
 * environment.
 */
package com.jalnovia.dacp.dpa;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:conf/api-dsmeta.properties")
public class DingliConfig {
}
