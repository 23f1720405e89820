/*
 * Defines two string constants naming an access-token entry and a user entry.
 */
package com.jalnovia.dacp.dataex.application;

public class SessionConstants {

	public static final String DATAEX_ACCESS_TOKEN = "dataex_access_token";
	public static final String DATAEX_USER = "DataExUser";

}
