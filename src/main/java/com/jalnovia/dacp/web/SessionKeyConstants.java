/*
 * Holds the session attribute key under which DefaultFilter stores the signed-in User.
 */
package com.jalnovia.dacp.web;

public class SessionKeyConstants {
	
	/** 用户信息 */
	public static final String USER = "userInfo";
}
