/*
 * Loads data-exchange users over JDBC and maps each row to a DataExUser with its role, card, state
 * and a set of app keys. Lookups by id, by app key and for all users share one lazily created
 * JdbcTemplate, and the two row mappers differ only in how they fill the app keys. Failures are
 * logged and become a null result or a placeholder user instead of being thrown.
 */
package com.jalnovia.dacp.dataex.application.dao;

import com.jalnovia.dacp.dataex.domain.user.models.DataExUser;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.web.models.User;
import com.jalnovia.dacp.web.models.UserDao;
import com.jalnovia.dacp.web.models.UserGroup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository("userDao")
public class DataExUserDaoImpl implements UserDao {

	private static Logger LOG = LoggerFactory.getLogger(DataExUserDaoImpl.class);

	private JdbcTemplate jdbcTemplate;
	
	/**
	 * Creates the template on first use and reuses it for every later query of this DAO.
	 */
	private JdbcTemplate getJdbcTemplate() {
		if (jdbcTemplate == null) {
			jdbcTemplate = new JdbcTemplate();
		}
		return jdbcTemplate;
	}

	/**
	 * Gives one user per app row with that key, and the LEFT JOIN still yields a row with null
	 * user columns when the developer has no user record. On any error it logs and returns null,
	 * so callers must handle null as well as an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<DataExUser> getUserAppList(String appkey) {
		List us=null;
		String sql="SELECT t2.*,t1.app_key FROM dacp_dataex_app t1 LEFT JOIN  dacp_dataex_user t2 ON t1.developer=t2.user_id WHERE t1.app_key=?";
		try {
			us=getJdbcTemplate().query(sql, new Object[]{appkey}, new UserMapper2());
		} catch (Exception e) {
			LOG.info("查询数据异常:"+e.getMessage());
		}

		return us;
	}

	/**
	 * When no user has the id, or the query fails, this returns a placeholder whose id and name
	 * are both the requested id, so it never returns null.
	 */
	@Override
	public DataExUser getUserById(String id) {
		DataExUser user = null;
		String sql = "select * from dacp_dataex_user where user_id=?";
		try {
			user = (DataExUser)getJdbcTemplate().queryForObject(sql, new Object[] { id},
					new UserMapper1());
		} catch (EmptyResultDataAccessException e) {
			LOG.warn("查询数据为空ID:"+id);
			user = new DataExUser(id, id);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			e.printStackTrace();
			user = new DataExUser(id, id);
		}
		return user;
	}

	/**
	 * Returns null if the query throws; an empty or null result is only logged.
	 */
	@SuppressWarnings("unchecked")
	public List<DataExUser> getUserList() {
		List<DataExUser> users = null;
		String sql = "select * from dacp_dataex_user";
		try {
			users = getJdbcTemplate().query(sql, new UserMapper1());
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			e.printStackTrace();
		}

		if (users == null || users.isEmpty()) {
			LOG.error("open users is null");
		}
		return users;
	}

	/**
	 * After mapping the user columns it runs a second query for each row to collect every app key
	 * stored under that user_id; any error there is swallowed and leaves the app keys unset.
	 */
	public static final class UserMapper1 implements RowMapper {

		@SuppressWarnings("unchecked")
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			DataExUser u = new DataExUser(rs.getString("user_id"), rs.getString("user_name"));
			u.setPassword(rs.getString("user_pwd"));
			u.setCardType(rs.getString("card_type"));
			u.setCardNo(rs.getString("card_no"));
			u.setRole(rs.getString("role"));
			u.setState(rs.getString("state"));
			
			try {
				Set<String> appKeys = (Set<String>) new JdbcTemplate().query("select app_key from dacp_dataex_app where user_id = ?",
						new ResultSetExtractor() {
							@Override
							public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
								Set<String> result = new HashSet<>();
								while (rs.next()) {
									result.add(rs.getString(1));
								}
								return result;
							}
						}, new Object[] { u.getId() });
				u.setAppKeys(appKeys);
			} catch (Exception e1) {
			}
			return u;
		}
	}

	/**
	 * Expects the joined app_key column next to the user columns and gives the user a set holding
	 * just that one key.
	 */
	public static final class UserMapper2 implements RowMapper {

		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			DataExUser u = new DataExUser(rs.getString("user_id"), rs.getString("user_name"));
			u.setPassword(rs.getString("user_pwd"));
			u.setCardType(rs.getString("card_type"));
			u.setCardNo(rs.getString("card_no"));
			u.setRole(rs.getString("role"));
			u.setState(rs.getString("state"));
			
			Set<String> appKey = new HashSet<String>();
			appKey.add(rs.getString("app_key"));
			u.setAppKeys(appKey);
			
			return u;
		}
	}

	public List<User> getUsersByName(String userName) {
		return null;
	}

	public User saveUserFace(String userId, String userFace) {
		return null;
	}

	public List<UserGroup> getUserGroupById(String userId) {
		return null;
	}
}
