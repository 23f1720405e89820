/*
 * Stores and reads back one column string per vce key.
 */
package com.jalnovia.dacp.ve.models;

public interface UserColumnDao {


    void saveUserColumn(String vce, String column);


    String getUserColumn(String vce);
}
