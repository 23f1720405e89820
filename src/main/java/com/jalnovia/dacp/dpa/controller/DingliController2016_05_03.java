/*
 * Exposes two HTTP endpoints that link a table name to scheduler data. The POST handler resolves
 * the table name to an XMLID through DingliIntenalService. It then inserts a row into
 * proc_schedule_target_log, or formats an SQL template from the property dingli.distribute, and
 * runs it against the datasource named by the property datasource. The GET handler joins inter_log
 * with inter_cfg to report the status for a table and data time. Request values are placed into
 * SQL text only after passing through escapeSql.
 */
package com.jalnovia.dacp.dpa.controller;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dpa.service.DingliIntenalService;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.jdbc.SQL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping
public class DingliController2016_05_03 {
	
	private static Logger LOGGER = LoggerFactory.getLogger(DingliController2016_05_03.class);
	
    @Autowired
    private Environment env;
	
	@Resource
	private DingliIntenalService service;
    
	/**
	 * 新建一个dis_id值，并进入对应调度。即生成调度资源id。
	 *  insert into proc_schedule_target_log (target,data_time,trigger_flag,generate_time)
	 */
	@RequestMapping(value="dacpapi/schedule/distribute", method=RequestMethod.POST, consumes=MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Map<String, Object> saveInfo(@RequestBody(required=true)DingliPost post) {
		//响应对象
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		
		// Declared outside the try so the catch branch can still echo whatever XMLID was found
		// before a failure, or null if the lookup itself failed.
		String xmlid = null;
		String table_name = post.table_name;;
		String opTime = post.op_time;
		
		try {
			Map<String, Object> tablefileRet = service.findTablefileByTBName(table_name);
			xmlid = (String) tablefileRet.get("XMLID");
			// An unknown table name ends here or in the get above: the service returns null when
			// no row matches. Either way the catch reports status 1.
			if(xmlid == null) {//条件不满足的
				throw new RuntimeException("\u6570\u636e\u9519\u8bef\uff0c\u65e0\u6548\u7684 table_name");
			}
			// A configured template takes two %s placeholders, filled in order with the escaped
			// XMLID and then the escaped op_time. For example, values('%s','%s') becomes
			// values('T1','20160503').
			String sql = env.getProperty("dingli.distribute","");//可以用配置覆盖
			if(sql == null || sql.isEmpty()) {//没有配置时使用默认sql
				// Default statement: the quoted XMLID as target, op_time as data_time,
				// trigger_flag 0 and the database's CURRENT_TIMESTAMP() as generate_time.
				sql = new SQL()
				.INSERT_INTO("proc_schedule_target_log")
				.VALUES("target", "'" + escapeSql(xmlid) + "'")
				.VALUES("data_time", "'" + escapeSql(opTime) + "'")
				.VALUES("trigger_flag", "0")
				.VALUES("generate_time", "CURRENT_TIMESTAMP()")
				.toString();
			}else {//使用了配置用sql的
				sql = String.format(sql, escapeSql(xmlid), escapeSql(opTime));
			}
			String datasource = env.getProperty("datasource");//数据源名称
			LOGGER.debug("insert sql: {}",sql);
			LOGGER.debug("datasource: {}",datasource);
			JdbcTemplate jt = new JdbcTemplate(datasource);
			//执行正式的业务操作
			jt.execute(sql);

            // Status "2" marks a successful insert, and the XMLID is returned as dis_id.
            ret.put("dis_id", xmlid);
            ret.put("table_name", table_name);
            ret.put("op_time", opTime);
            ret.put("status", "2");
        } catch (Exception e) {
            ret.put("dis_id", xmlid);
            ret.put("table_name", table_name);
            ret.put("op_time", opTime);
            ret.put("status", "1");
        	LOGGER.error(e.getMessage(), e);
        	//不抛出
        }
		
		return ret;
	}
	
	/**
	 * 根据表名和数据时间，查询调度执行的结果数据。
	 */
	@RequestMapping(value="dacpapi/Etl/intercode", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> queryInfo(
			@RequestParam("table_name")String tbname,
			@RequestParam("op_time")String opTime
	) {
		//响应对象
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		
		Map<String, Object> map = null;

		// op_time and target_table are compared as quoted string literals. The format arguments
		// follow the %s order, so op_time comes first and the table name second.
		String sql = "select  a.inter_code, a.op_time, a.check_put_status, a.update_time, b.target_table"
				+ "  from inter_log a , inter_cfg b "
				+ "where a.inter_code=b.fullintercode and a.op_time='%s' and b.target_table='%s'";
		SqlQuery sqlQuery;
		sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
		String runsql = String.format(sql, escapeSql(opTime), escapeSql(tbname));
        String datasource = env.getProperty("datasource");//数据源名称
        LOGGER.debug("query sql: {}",runsql);
        LOGGER.debug("datasource : {}",datasource);
		List api = sqlQuery.query(runsql, datasource);
		
		// Only the first matching row is reported. With no row, status becomes "-1" and dis_id and
		// update_time come out null.
		if(api != null && !api.isEmpty()){
			map = (Map)api.get(0);
		}else{//没查询出来
			map = new HashMap<>();
			map.put("check_put_status", "-1");
		}
		
		ret.put("dis_id", map.get("inter_code"));
		ret.put("table_name", tbname);
		ret.put("op_time", opTime);
		ret.put("update_time", map.get("update_time"));
		ret.put("status", map.get("check_put_status"));

		return ret;
	}
	
	/**
	 * 转义拼接到sql字符串常量中的值
	 */
	private static String escapeSql(String value) {
		// Backslashes are doubled, then single quotes, so it's becomes it''s and a\b becomes a\\b.
		// Null passes through unchanged.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * JSON request body. The handler reads the private fields directly, which the enclosing class
	 * is allowed to do, while the setters let the body be bound by property name.
	 */
	static class DingliPost{
		private String table_name;
		private String op_time;
		public String getTable_name() {
			return table_name;
		}
		public void setTable_name(String table_name) {
			this.table_name = table_name;
		}
		public String getOp_time() {
			return op_time;
		}
		public void setOp_time(String op_time) {
			this.op_time = op_time;
		}
	}
}
