/*
 * Looks up the tablefile row whose DATANAME equals the given table name, using the sqlQuery bean
 * and the datasource named by the property datasource.
 */
package com.jalnovia.dacp.dpa.service.impl;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dpa.service.DingliIntenalService;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class DingliIntenalServiceImpl implements DingliIntenalService {

    @Autowired
    private Environment env;

	/**
	 * 根据 table name 查询对应的文件定义 
	 */
	@Override
	public Map<String,Object> findTablefileByTBName(String tbname) {
		String sql = "select * from tablefile where DATANAME='%s'";
		SqlQuery sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
		// Backslashes and then single quotes are doubled before the name is placed inside the
		// quoted literal.
		String safeName = tbname == null ? null : tbname.replace("\\", "\\\\").replace("'", "''");
		List<Map<String, Object>> ret = sqlQuery.query(String.format(sql, safeName), env.getProperty("datasource"));
		// Null rather than an empty map signals no match, and only the first of several matching
		// rows is returned.
		return (ret == null || ret.isEmpty())?null:ret.get(0);
	}
}
