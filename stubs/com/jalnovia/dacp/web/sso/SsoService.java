package com.jalnovia.dacp.web.sso;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the single sign-on service, which this program does not rebuild: the signed-in
 * user's id is read from the cookie "dacp_user" that the sign-on host would have set.
 */
public class SsoService {

	public static final String COOKIE_NAME = "dacp_user";

	/**
	 * @return the user id of the sign-on cookie, or null when there is none
	 */
	public String getUserIdFromCookie(HttpServletRequest request) {
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (COOKIE_NAME.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
