package com.jalnovia.dacp.web.models;

import java.util.List;

/**
 * Reads users; the filter finds its implementation as bean "userDao".
 */
public interface UserDao {

	User getUserById(String id);

	/**
	 * @return the user's groups, empty when none
	 */
	List<UserGroup> getUserGroupById(String userId);
}
