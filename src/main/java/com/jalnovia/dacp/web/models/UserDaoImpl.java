package com.jalnovia.dacp.web.models;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Users of the platform (metauser) and the groups they belong to (metagroupuser), on the program's
 * own database.
 */
public class UserDaoImpl implements UserDao {

	@Override
	public User getUserById(String id) {
		List<Map<String, Object>> rows = new JdbcTemplate().queryForList(
				"select username, usecnname from metauser where username = ?", id);
		return rows.isEmpty() ? null : new User(id, (String) rows.get(0).get("usecnname"));
	}

	@Override
	public List<UserGroup> getUserGroupById(String userId) {
		List<UserGroup> groups = new ArrayList<UserGroup>();
		for (String groupcode : new JdbcTemplate().queryForList(
				"select groupcode from metagroupuser where username = ? order by groupcode", String.class, userId)) {
			groups.add(new UserGroup(groupcode));
		}
		return groups;
	}
}
