/*
 * Spring component that inherits the limit-only paging SQL from its parent unchanged.
 */
package com.jalnovia.dacp.jdbc.datastore.sqlpagehelper;

import org.springframework.stereotype.Component;

@Component
public class HiveSqlPageHelper extends SimpleSqlPageHelper {

}
