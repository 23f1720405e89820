/*
 * Singleton data dictionary checker built on Examine, using the inherited jdbcTemplate. start
 * reads the dbName entry via MapHelper and calls StringHelper.getNewXmlid, logging and rethrowing
 * any exception. getNoCnTable lists the tablefile rows whose Chinese name is null, with each row
 * mapped by TablefileWrap.
 */
package com.jalnovia.dacp.me.meta.examine;

import com.jalnovia.dacp.me.base.common.MapHelper;
import com.jalnovia.dacp.me.base.common.StringHelper;
import com.jalnovia.dacp.me.meta.examine.model.Tablefile;
import com.jalnovia.dacp.me.meta.examine.model.TablefileWrap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * 数据字典检查
 * 
 */
public class ExamineService extends Examine {

	private static Logger log = LoggerFactory.getLogger(ExamineService.class);
	/**
	 * Hides Examine's singleton, so ExamineService.getInstance and Examine.getInstance return
	 * different objects with separate JdbcTemplates.
	 */
	private static ExamineService es = new ExamineService();

	public static ExamineService getInstance(){
		return es;
	}

	/**
	 * 质检
	 * @param filePathMaps 参数集合
	 * @throws Exception 
	 */
	public void start(Map filePathMaps) throws Exception{
		try {
			
			MapHelper.getVal("dbName", filePathMaps);

			//获取版本号
			StringHelper.getNewXmlid();
		}catch (Exception e){
			log.error("对比出错!");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 查询没有中文名称的表
	 * @return
	 */
	private List<Tablefile> getNoCnTable() throws Exception{
		List<Tablefile> tablefiles = new ArrayList<Tablefile>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT XMLID,DATANAME,DATACNNAME,DBNAME,SCHEMA_NAME,LEVEL_VAL,TOPICCODE,TEAMCODE FROM tablefile where DATACNNAME is null");
		tablefiles = jdbcTemplate.query(sql.toString(),new TablefileWrap());
		return tablefiles;
	}
}
