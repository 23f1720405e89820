/*
 * Loads the enum table once into a static map keyed by enum_code and then enum_key, and answers
 * lookups from memory; the load runs during class initialization through the singleton's
 * constructor.
 */
package com.jalnovia.dacp.dataex.application.services;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * 开放平台常量
 *
 */
public class DataExConstants {

	/**
	 * This runs before the cache declaration in static order, so cache must keep no initializer,
	 * or it would replace the filled map.
	 */
	private static DataExConstants instance = new DataExConstants();

	// 缓存
	private static Map<String, Map<String, String>> cache;
	
	// Singleton, no one can create it!
	private DataExConstants() {
		initial();
	}

	/**
	 * Unknown dimensions give "", but an unknown key in a known dimension gives null.
	 */
	public String getValue(String dimName, String key) {
		return cache.containsKey(dimName) ? cache.get(dimName).get(key):"";
	}
	
	

	// 读取 dacp_dataex_enum 枚举表
	private void initial() {

		if (cache == null) {
			cache = new HashMap<String, Map<String, String>>();

			JdbcTemplate jdbcTemplate = new JdbcTemplate();

			jdbcTemplate.query("select * from dacp_dataex_enum ", new ResultSetExtractor() {

				@Override
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {

					while (rs.next()) {
						String enum_code = rs.getString("enum_code");
						String enum_key = rs.getString("enum_key");
						String enum_value = rs.getString("enum_value");
						
						// A repeated enum_code and enum_key pair keeps the last row's value.
						Map<String,String> map = cache.get(enum_code);
						if(map == null){
							map = new HashMap<String, String>();
							cache.put(enum_code, map);
						}
						map.put(enum_key, enum_value);
					}

					return null;
				}
			});
		}
	}

	public static DataExConstants getInstance() {
		return instance;
	}
}
