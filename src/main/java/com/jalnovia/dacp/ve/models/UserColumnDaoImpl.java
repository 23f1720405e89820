package com.jalnovia.dacp.ve.models;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("userColumnDao")
public class UserColumnDaoImpl implements UserColumnDao {

    /**
     * Keeps the column string of the key in table dacp_ve_user_column, in place of the one it held.
     */
    @Override
    public void saveUserColumn(String vce, String column) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate();
        if (jdbcTemplate.update("update dacp_ve_user_column set column_value=? where vce=?", column, vce) == 0) {
            jdbcTemplate.update("insert into dacp_ve_user_column (vce, column_value) values (?, ?)", vce, column);
        }
    }

    @Override
    public String getUserColumn(String vce) {
        // Returns null when nothing is kept for the key.
        List<String> values = new JdbcTemplate().queryForList("select column_value from dacp_ve_user_column where vce=?", String.class, vce);
        return values.isEmpty() ? null : values.get(0);
    }
}
