package com.jalnovia.dacp.ve.models;

import org.springframework.stereotype.Repository;

@Repository("userColumnDao")
public class UserColumnDaoImpl implements UserColumnDao {

    /**
     * Accepts any input and keeps nothing; a later getUserColumn call cannot see the saved value.
     */
    @Override
    public void saveUserColumn(String vce, String column) {

    }

    @Override
    public String getUserColumn(String vce) {
        // Returns null for every key, so callers must handle a missing column.
        return null;
    }
}
