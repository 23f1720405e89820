/*
 * Runs update statements and returns the affected-row count that JdbcTemplate.update reports. Each
 * call builds its own JdbcTemplate with no arguments, so the service holds no connection state
 * between calls.
 */
package com.jalnovia.dacp.me.collection.service;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.List;

public class CollectService {

        /**
         *执行sql
         * @param sql
         * @return
         */
        public int excuteSQL(String sql)
        {
            int i = 0;
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            i = jdbcTemplate.update(sql);
            return i;
        }
        
        
        
        /**
         * 执行带占位符的sql
         * @param sql
         * @param param
         * @return
         */
        public int excuteSQL(String sql, List param)
        {
            int i = 0;
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            // param must not be null; toArray passes its elements in list order to bind the ?
            // placeholders one by one.
            i = jdbcTemplate.update(sql, param.toArray());
            return i;
        }
}
