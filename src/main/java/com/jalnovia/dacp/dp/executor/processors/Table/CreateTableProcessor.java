/*
 * Runs one table creation. process calls getDdl, which loads the model configuration via
 * initMetaInfo and setMetaInfo and has the subclass fill ddl in buildDDl. execCrtTab then opens
 * the target connection in checkTableExist and either drops and recreates or skips an existing
 * table. On success the retention date is computed and a row is written to tableall. jt uses the
 * default datasource for metadata and logging, and jdbcTemplate is bound to the target datasource;
 * "0" means created or skipped.
 */
package com.jalnovia.dacp.dp.executor.processors.Table;

import com.jalnovia.dacp.dp.executor.utils.DataCollectionUtils;
import com.jalnovia.dacp.dp.executor.utils.DpExecutorUtils;
import com.jalnovia.dacp.dp.executor.utils.HiveUtil;
import com.jalnovia.dacp.dp.executor.utils.LogWriter;
import com.jalnovia.dacp.dp.executor.utils.MultiTenantDataSourceUtils;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class CreateTableProcessor {

	protected Map<String, Object> cfgObj;
	protected JdbcTemplate jt;
	
	protected String ddl;
	protected CreateTableMeta meta;
	protected boolean isExist;
	
	// 目标数据源连接
	protected JdbcTemplate jdbcTemplate;
	protected String dropDate;
	protected String schema;

	public abstract void buildDDl();
	
	/**
	 * Must run before buildDDl, since subclasses read cfgObj and meta. Caller variables are merged
	 * after setMetaInfo, so they reach meta.variables before placeholders are resolved.
	 */
	public void initMetaInfo(CreateTableMeta meta,Map<String, Object> variables) throws Exception{
		jt = new JdbcTemplate();
		
		this.meta = meta;
		setMetaInfo();
		
		//建表时可以传递变量
		if(variables != null && variables.size()>0){
			this.meta.variables.putAll(variables);
		}
	}
	
	protected void setMetaInfo() throws Exception {
		cfgObj = DataCollectionUtils.getCreateTableMeta(meta.getXmlId(),meta.getTeamCode(), jt);
		// A missing model config throws an Exception with no message, which process turns into "1
		// null".
		if (cfgObj == null) {
			throw new Exception();
		}
		// Creator and effective date are set only as a pair; if either is absent, both stay unset
		// and their getters return "".
		if (cfgObj.get("creater") != null && cfgObj.get("eff_date") != null) {
			meta.setCreater(cfgObj.get("creater").toString());
			meta.setEff_date(cfgObj.get("eff_date").toString());
		} else {
			LogWriter.addLog("WARN", "元模型没有创建者或生效日期。");
		}
		if (cfgObj.get("dbname") != null) {
			meta.setDsName(cfgObj.get("dbname").toString());
		}
	}
	
	public String execCrtTab() {
		checkTableExist();
		try {
			if (this.isExist) {
				if ("true".equals(meta.getOverride())) {
					// Non-hive DDL may hold several statements separated by ';', which run as one
					// batch. The hive branch sends the whole text in a single execute call.
					if(!meta.getDsType().equals("hive")){
						LogWriter.addLog("INFO","表已经存在,删除原表{}", meta.getTableName());
						jdbcTemplate.update("drop table " + meta.getTableName());
						jdbcTemplate.batchUpdate(ddl.split(";"));
					}else {
						jdbcTemplate.execute("drop table " + meta.getTableName());
						jdbcTemplate.execute(ddl);
					}
					LogWriter.addLog("INFO","建表成功DDL: {}", ddl);
				} else {
					LogWriter.addLog("INFO","表已经存在忽略建表");
					return "0";
				}
			} else {
				if(!meta.getDsType().equals("hive")){
					jdbcTemplate.batchUpdate(ddl.split(";"));
				}else {
					jdbcTemplate.execute(ddl);
				}
				LogWriter.addLog("INFO","建表成功DDL: {}", ddl);
			}
		} catch (Exception e) {
			LogWriter.addLog("ERROR","建表失败DDL:{} ", ddl);
			LogWriter.addLog("ERROR","错误信息：{}", e.getMessage());
			return "建表失败DDL:{} " + ddl + " " + e.getMessage();
		}
		return "0";
	}
	
	public void checkTableExist() {
		// Credentials are loaded first. A non-empty username selects a per-user datasource;
		// otherwise the JdbcTemplate is built from the datasource name alone.
		setDbUserInfo();
		if (meta.getUserName().length() > 0) {
			jdbcTemplate = new JdbcTemplate(MultiTenantDataSourceUtils
					.getDataSource(meta.getDsName(), meta.getUserName(),
							meta.getPassword()));
		} else {
			jdbcTemplate = new JdbcTemplate(meta.getDsName());
		}
		
		LogWriter.addLog("INFO","dsType:{}",meta.getDsType());

		if(!meta.getDsType().equals("hive")){
			try {
				// The where 1=2 probe returns no rows but still fails when the table is missing.
				// Any exception is taken to mean the table does not exist, and isExist is not set.
				jdbcTemplate.queryForObject(
						"select count(1) from " + meta.getTableName()
								+ " where 1=2", Integer.class);
				isExist = true;
			} catch (Exception e) {
				LogWriter.addLog("WARN","表[{}]不存在",meta.getTableName());
				LogWriter.addLog("ERROR","错误信息：{}", e.getMessage());
			}
		}else {
			String sql = "desc "+meta.getTableName();
			isExist =  HiveUtil.query(jdbcTemplate, sql);
		}
	}

	private void setDbUserInfo() {
		Map<String, Object> map = DataCollectionUtils
				.fetchDBUserInfoByTeam(meta.getDsName(),
						meta.getTeamCode(), jt);
		// Both username and password must be non-null in the returned map, otherwise toString
		// throws.
		meta.setUserName(map.get("username").toString());
		meta.setPassword(map.get("password").toString());
	}

	public String process(CreateTableMeta meta,Map<String, Object> variables) {
		try {
			getDdl(meta,variables);
		} catch (Exception e) {
			return "1 " + e.getMessage();
		}

		String resultState = execCrtTab();
		if (resultState.equals("0")) {
			// Retention is computed only when both DWDBDURA and DATEFMT are present, and DWDBDURA
			// must parse as an int.
			if (cfgObj.get("DWDBDURA") != null && cfgObj.get("DATEFMT") != null) {
				dropDate = getDropDate(Integer.parseInt(cfgObj.get("DWDBDURA").toString()),
						cfgObj.get("DATEFMT").toString());
			} else {
				LogWriter.addLog("INFO","表{}没设置存储周期", meta.getXmlId());
			}
			// Passes jt, so the tableall row is written through the default connection, not the
			// target datasource.
			writeCrtTableLog(dropDate, jt);
		}
		return resultState;
	}

	public String getDdl(CreateTableMeta meta,Map<String, Object> variables) throws Exception {
		initMetaInfo(meta, variables);
		buildDDl();
		return ddl;
	}
	
	public String getDdl(){
		return ddl;
	}

	private void writeCrtTableLog(String dropDate, JdbcTemplate jdbcTemplate) {
		try {
			// 先删除掉这个表的建表日志
			String sql = "delete from tableall where DBNAME=? and dataname=?  and xmlid=?";
			jdbcTemplate.update(sql,
					new Object[] { meta.getDsName(), meta.getTableName(),
							meta.getXmlId() });
			// Null comes from a missing retention config, or from getDropDate when the format is n
			// or the duration is not positive.
			if (dropDate == null)
				dropDate = "99991231";// 没有存储周期就用一个无限大的值
			sql = "INSERT INTO tableall (DBNAME,DATANAME,SCHEMA_NAME,TABSPACE,XMLID,MODELTAB,CREATOR,TASKID,EFF_DATE,dropdate)"
					+ "VALUES(?,?,?,?,?,?,?,?,?,?)";
			jdbcTemplate.update(
					sql,
					new Object[] { meta.getDsName(),
							meta.getTableName(), schema,
							meta.getTbsSpace(),
							meta.getXmlId(),
							meta.getMetaTableName(), meta.getCreater(),
							meta.getTaskid(), getCurrentDate("yyyyMMdd"), dropDate });
		} catch (Exception e) {
			LogWriter.addLog("ERROR","{}", e.getMessage());
			LogWriter
					.addLog("ERROR","记录建表日志失败{}", 
							meta.getDsName(),
							meta.getTableName(), null, null,
							meta.getXmlId(), meta.getTableName(),
							meta.getUserName(),
							null);
		}
	}
	
	/**
	 * Evaluates a FreeMarker expression that calls calDate on today's yyyyMMdd date with the given
	 * duration and format. Returns null when datefmt is "n" in any case, or when dura is zero or
	 * negative.
	 */
	public static String getDropDate(int dura,String datefmt){
		if(!datefmt.equalsIgnoreCase("n")&& dura > 0){
			String currentDate = getCurrentDate("yyyyMMdd");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("currentDate", currentDate);
			String freemarker = "${currentDate?calDate('"+dura+"','"+datefmt+"')}";
			return  DpExecutorUtils.variableSubstitution(freemarker,map);
		}else {
			return null;
		}
	}
	
	public static String getCurrentDate(String datefmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(datefmt);
		return sdf.format(new Date());
	}
}
