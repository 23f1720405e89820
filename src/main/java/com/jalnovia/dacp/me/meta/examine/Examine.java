/*
 * Provides a shared instance and a protected JdbcTemplate that subclasses such as ExamineService
 * inherit; each instance, including each subclass singleton, creates its own JdbcTemplate.
 */
package com.jalnovia.dacp.me.meta.examine;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * 数据字典检查
 * 定义不同种类的检查方法
 * 
 */
public class Examine {

	private static Logger log = LoggerFactory.getLogger(Examine.class);
	private static Examine examine = new Examine();

	protected JdbcTemplate jdbcTemplate = new JdbcTemplate();
	
	public static Examine getInstance(){
		return examine;
	}

}
