/*
 * Derives data lineage from SQL stored in metadata tables. Each statement is rewritten: comments
 * are stripped and variables substituted. It is then handed to ParserService.stratParser, and the
 * table-level and field-level source/target pairs that come back are qualified with a database
 * name and stored. parserSQL handles a single SQL string. service walks the sql, dataMigration and
 * hivereader steps of a procedure from proc_step, turning the latter two into INSERT ... SELECT
 * text first. Results pass through the staging tables transdatamap_temp and TRANSMAP_TMP before
 * moving into TRANSDATAMAP and TRANSMAP, with existing rows for the same name deleted first.
 */
package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.MapHelper;
import com.jalnovia.dacp.util.JsonHelper;

import freemarker.template.Template;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParserProcService{	
	private static final Logger Log = LoggerFactory.getLogger(ParserProcService.class);
	/**
	 * Shared by most methods; execSql and parserLogging build their own JdbcTemplate instead.
	 */
	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	private List relations;
	
	/**
	 * Filter value passed by the no-argument parserVariableintial, so replaceVariable applies only
	 * dag_parser_variable rows whose parser_db is this value or 'all'.
	 */
	private static String defaultDbType = "db2";
	
	/**
	 * Parses one SQL string for objname. The result map has responseCode 200 with the table-level
	 * relations, 201 when the parser does not answer 200, or 999 when anything throws. dealType is
	 * passed to the parser unchanged, and both sources and targets are qualified with dbName.
	 * Field rows go to TRANSMAP_TMP and table rows to transdatamap_temp, and then both staging
	 * tables are moved into the final tables.
	 */
	public Map parserSQL(String objname, String sql, String dbType,String dbName,String dealType) throws Exception{
		Map map = new HashMap();
		String orisql = "";
		try{
			// Keeps the unrewritten text so parserLogging can record both forms.
			orisql = sql;
			List listMap = jdbcTemplate.queryForList("select sql_def,var_value from PROC_GLOBAL_VAL_REL ");
			Map listM = new HashMap();
			for(int i=0;i<listMap.size();i++){
				Map m = (Map)listMap.get(i);
				listM.put(getMapKey("sql_def",m).toUpperCase(), getMapKey("var_value",m));
			}
			// On a rewrite error replaceVariable still returns an uppercased, possibly partly
			// rewritten text, and parsing goes on with it.
			sql = replaceVariable(sql);
			Map resMap = ParserService.getInstance().stratParser(objname, sql,dbType,dealType);		
			List relations = new ArrayList();		
			String responseCode = getMapKey("responseCode",resMap);
			if ("200".equals(responseCode)){
				// responseMessage holds table-level results and responseMessage2 field-level
				// results, each a list of maps whose values are TransMap entries.
				List mapList =(List)getMapValue("responseMessage",resMap);
				
    			List fieldsMap = (List)getMapValue("responseMessage2",resMap);
    			for(int j=0;j<fieldsMap.size();j++){
    				Map fieldMap = (Map)fieldsMap.get(j);
    				for (Object o : fieldMap.keySet()){
    					Map m = new HashMap();
    					TransMap trans = (TransMap) fieldMap.get(o);
    					String target = trans.targetTab.toUpperCase();
    					String source = trans.sourceTab.toUpperCase();
    					// Unqualified names get dbName; a qualifier found as sql_def in
    					// PROC_GLOBAL_VAL_REL is swapped for its var_value.
    					target = getFullTableName(target, dbName);
    					source = getFullTableName(source, dbName); 
    					// Uppercasing and trimming lets the GROUP BY in transFieldTmp fold entries
    					// that differ only in case or surrounding spaces into one row.
    					String targetField = trans.targetField.toUpperCase().trim();
    					String sourceFiled = trans.sourceField.toUpperCase().trim();   					    				
    					
    					m.put("transname", objname);
						m.put("source",source);
						m.put("target",target);
						m.put("targetField",targetField);
						// The key spelling sourceFiled must match what saveFieldToDB reads.
						m.put("sourceFiled",sourceFiled);
				
    					saveFieldToDB(m);
    				} 
    			}
    			
    			// An empty table-level list is logged to dag_parser_monitor as unsupported syntax,
    			// but field rows already saved above are kept and the call still answers 200.
    			if(mapList.size()<1){
    				parserLogging(objname, "SQL解析语法暂时不支持", "P_SQL", sql, orisql);
    			}
    			
    			for(int k=0;k<mapList.size();k++){
    				Map result = (Map)mapList.get(k);
    				for (Object o : result.keySet()){
    					TransMap  trans = (TransMap) result.get(o);
    					// Entries without a target table are skipped, so they appear neither in
    					// the response nor in transdatamap_temp.
    					if(trans != null && trans.targetTab != null){    						
    						Map m = new HashMap();
        					
							String target = trans.targetTab.toUpperCase();
							String source = trans.sourceTab.toUpperCase();
							
							target = getFullTableName(target, dbName);
							source = getFullTableName(source, dbName);
							m.put("transname", objname);		
							m.put("target",target);
							m.put("source",source);
							relations.add(m);
							saveTabToDB(m);
    					}
    				}
    			}	
    			// Table rows must be staged before this call, since transTabTmp copies whatever
    			// transdatamap_temp holds.
    			transTabTmp();
    			transFieldTmp();
    			
    			map.put("responseCode", "200");
    			map.put("responseMessage",relations);
			}else{
				map.put("responseCode", "201");
    			map.put("responseMessage","解析程序异常，停止解析服务");
			}
		}catch(Exception ex){
			map.put("responseCode", "999");
			map.put("responseMessage","系统异常");
			ex.printStackTrace();
		}		
		return map;
	}
	
	/**
	 * Splits on the last dot, so A.B.T has qualifier A.B. Example with a row whose sql_def is v_dw
	 * and var_value DWDB: V_DW.T1 becomes DWDB.T1, an unmapped X.T1 stays X.T1, and a bare T1
	 * becomes defaultDbName.T1. The lookup key is the uppercased sql_def, so callers pass
	 * uppercased names. The table is re-read on every call.
	 */
	public String getFullTableName(String target,String defaultDbName){
		List listMap = jdbcTemplate.queryForList("select sql_def,var_value from PROC_GLOBAL_VAL_REL ");
		Map listM = new HashMap();
		for(int i=0;i<listMap.size();i++){
			Map m = (Map)listMap.get(i);
			listM.put(getMapKey("sql_def",m).toUpperCase(), getMapKey("var_value",m));
		}
		if(target.indexOf(".")>-1){
  			String pre = target.substring(0,target.lastIndexOf(".")); 
  			target = target.substring(target.lastIndexOf(".")+1);
  			String db = getMapKey(pre, listM);
  			if(!"".equals(db)){
  				target = db + "." + target;//取变量值
  			}else{
  				target = pre + "." + target;//取原值
  			}		
		}else{
			target = defaultDbName + "." + target;
		}
		return target;
	}
	
	/*
	 * 字段关系保存至临时表
	 */
	public void saveFieldToDB(Map map){
		// Inserts one field-level pair into TRANSMAP_TMP with empty seq and transsql. A missing
		// map key makes toString throw; that, like an insert failure, is only printed, and the
		// caller carries on.
		try{
			String sql = "insert into TRANSMAP_TMP(transname,seq,targetdataname,targetcolname,sourcedataname,sourcecolname,transsql) values(?,?,?,?,?,?,?)";
			List param =new ArrayList();
			param.add(map.get("transname").toString());
			param.add("");
			param.add(map.get("target").toString());
			param.add(map.get("targetField").toString());
			param.add(map.get("source").toString());
			param.add(map.get("sourceFiled").toString());
			param.add("");
			jdbcTemplate.update(sql, param.toArray());	
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/*
	 * 表级关系保存至临时表
	 */
	public void saveTabToDB(Map map){
		// Stages one table-level pair in transdatamap_temp; failures are printed and swallowed.
		try{
			String relsql = "insert into transdatamap_temp(objname,target,source)values(?,?,?)";
			List param = new ArrayList();
			param.add(map.get("transname"));
			param.add(map.get("target"));
			param.add(map.get("source"));
			jdbcTemplate.update(relsql, param.toArray());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/*
	 * 保存表级
	 */
	public void transTabTmp() throws Exception{
		// Replaces in TRANSDATAMAP every name present in transdatamap_temp, not just the current
		// one. Matching rows are deleted, then the staged pairs are inserted once per distinct
		// objname/target/source with fixed type columns and seq '2'. The delete must run first or
		// repeated parses would duplicate rows. The temp table itself is left as is.
		try{		
			execSql("delete from TRANSDATAMAP  where TRANSNAME in(select objname from transdatamap_temp)");
			execSql("insert into TRANSDATAMAP "+
						"(TRANSNAME,TARGET,SOURCE,STATE,TRANSTYPE,TAGGETTYPE,SOURCETYPE,seq) "+
					" select objname, target, source,'DATA','ETL','DATA','DATA','2' seq from transdatamap_temp group by  objname,target,source ");
					
		}catch(Exception ex){
			throw ex;
		}
	}
	
	/*
	 * 保存字段级
	 */
	public void transFieldTmp() throws Exception{
		// Same replace pattern for fields: TRANSMAP rows whose TRANSNAME is in TRANSMAP_TMP are
		// deleted, then the distinct staged rows are copied with state DATA and empty transsql and
		// SEQ.
		try{
			execSql("delete from TRANSMAP where TRANSNAME in(select TRANSNAME from TRANSMAP_TMP)");
			
			execSql("insert into TRANSMAP "+
		 			 "(TRANSNAME,TARGETDATANAME,TARGETCOLNAME,SOURCEDATANAME,SOURCECOLNAME,TRANSSQL,STATE,SEQ) "+
					 "select TRANSNAME,TARGETDATANAME,TARGETCOLNAME,SOURCEDATANAME,SOURCECOLNAME,'' transsql,'DATA','' SEQ  " +
					 " from TRANSMAP_TMP group by TRANSNAME,TARGETDATANAME,TARGETCOLNAME,SOURCEDATANAME,SOURCECOLNAME ");					 
		}catch(Exception ex){
			throw ex;
		}
	}	
	
	/**
	 * Runs a statement on a fresh JdbcTemplate. Errors are printed and rethrown, so a failure in
	 * transTabTmp or transFieldTmp aborts their caller.
	 */
	public void execSql(String sql) throws Exception{
		try{
			JdbcTemplate jdbc = new JdbcTemplate();
			jdbc.execute(sql);
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		
	}  
	
	/**
	 * Batch entry: parses each procedure having at least one step with STEP_CODE 'sql', using
	 * dealType tabmaptodb. A failure in one procedure is logged and the loop moves on to the next.
	 */
	public void service(){
		try{
			String sql = "select distinct proc_name from proc_step a WHERE A.STEP_CODE = 'sql' ";
			List<String> list = jdbcTemplate.queryForList(sql,String.class);			
			String dealType="tabmaptodb";
			for(String procName : list){
				try{				
					service(procName,dealType);				
				}catch(Exception e){
					Log.error("程序[{}]解析出错",procName);
					e.printStackTrace();
				}
			}
		}catch(Exception ex){
			Log.error("异常");
			ex.printStackTrace();
		}
	}
	
	/*
	 * 程序解析入口
	 * procName:程序名
	 * dealType:解析处理类型
	 */
	public void service(String procName,String dealType) throws Exception{
		// Rebuilds lineage for one procedure in a fixed order. Staging rows are cleared and each
		// step's SQL is parsed, staging field pairs in TRANSMAP_TMP and collecting table pairs in
		// memory. Then old TRANSDATAMAP rows for procName are deleted, the collected pairs are
		// staged, read back distinct and inserted, and field rows are moved to TRANSMAP.
		// Exceptions are rethrown to the caller.
		try{	
			// Loaded once for the table-level qualification below; getFullTableName reads the same
			// table on its own.
			List listMap = jdbcTemplate.queryForList("select sql_def,var_value from PROC_GLOBAL_VAL_REL ");
			//历史数据清空   transmap_tmp
			jdbcTemplate.execute("delete from transmap_tmp");
			Map listM = new HashMap();
    		for(int i=0;i<listMap.size();i++){
    			Map m = (Map)listMap.get(i);
    			listM.put(getMapKey("sql_def",m).toUpperCase(), getMapKey("var_value",m));
    		}
					
			JsonHelper jsonHelper = JsonHelper.getInstance();	
			List list = getProcStepSQL(procName);
			// Removes this procedure's previously staged table pairs before saveTemp adds new
			// ones.
			deleteTempRelation(procName);  
			List relations = new ArrayList();
			for (int i=0;i<list.size();i++){
				Map map = (Map)list.get(i);
				String transname = getMapKey("PROC_NAME",map);
	    		String step_seq = getMapKey("STEP_SEQ",map);
	    		String sqlText = getMapKey("SQL_TEXT",map);
	    		String stepCode  = getMapKey("STEP_CODE", map);
	    		System.out.println("程序名:"+transname);
	    		System.out.println("sql语句:"+sqlText);
	    		Map mapSQL = null;
	    		if(!"".equals(sqlText)){
	    			// SQL_TEXT holds a JSON object; steps with empty text leave mapSQL null and
	    			// are skipped.
	    			mapSQL = jsonHelper.read(sqlText, Map.class);	
	    		}
	    		
	    		//如果是dataMigration 则重新拼组SQL语句再解析
	    		if(mapSQL != null){
	    			String tDbName = "";
		    		// Example: targetDs TGT, migInTabname T1, migInColumns A,B and migDataSql
		    		// SELECT ... give insert into TGT.T1 (A,B) SELECT .... sourceDs becomes
		    		// dataSource, and so the source database, while targetDs qualifies unqualified
		    		// targets.
		    		if("dataMigration".equals(stepCode)){
		    			
		    			String migInTabname = getMapKey("migInTabname",mapSQL);
		    			String targetDs = getMapKey("targetDs",mapSQL);
		    			String sourceDs = getMapKey("sourceDs",mapSQL);
		    			String migDataSql = getMapKey("migDataSql",mapSQL);
		    			String migInColumns = getMapKey("migInColumns", mapSQL);
		    			
		    			String newSql = "";
		    			if("".equalsIgnoreCase(migInColumns)){
		    				newSql = "insert into " +  targetDs + "." + migInTabname + " " + migDataSql;
		    			}else{
		    				newSql = "insert into " +  targetDs + "." + migInTabname + " ("+ migInColumns +") " + migDataSql;
		    			}
					
		    			mapSQL.put("dataSource", sourceDs);
						mapSQL.put("sql", newSql);
						tDbName = targetDs;
		    		}else if("hivereader".equalsIgnoreCase(stepCode)){
		    			List wlist = jdbcTemplate.queryForList("select sql_text from proc_step WHERE PROC_NAME=? AND STEP_CODE ='dbwriter' AND STEP_SEQ > " + step_seq + " order by step_seq asc ", new Object[]{transname});
		    			if(wlist.isEmpty()) continue;//没有写入步骤,无目标表
		    			Map db2WriterMap = (Map)wlist.get(0);
		    			String json = MapHelper.getVal("sql_text", db2WriterMap);
		    			Map m  = jsonHelper.read(json, Map.class);
		    			String targetDsName = MapHelper.getVal("dsName", m);
		    			String targetTable = MapHelper.getVal("targetTable", m);
		    			String columns = MapHelper.getVal("columns", m);
		    			
		    			tDbName = targetDsName;		    			
		    			String insertSql = "";
		    			
		    			if(targetTable.indexOf(".") > -1){
		    				insertSql = "insert into " + targetTable + " ( "  + columns + ") ";
		    			}else{
		    				insertSql = "insert into " + targetDsName + "." + targetTable + " ( "  + columns + ") ";
		    			}
		    			
		    			String selectSql = MapHelper.getVal("sql", mapSQL);
		    			mapSQL.put("sql", insertSql + selectSql);
		    		}
		    		
		    		// Source database is dsName, else dataSource; the target database falls back
		    		// to it when no branch above set one.
		    		String dbName = getMapKey("dsName",mapSQL);
		    		if("".equals(dbName)){
		    			dbName = getMapKey("dataSource",mapSQL);//取源库
		    		}	
		    		if("".equals(tDbName)){
		    			tDbName = dbName;
		    		}
		    		
		    		if(mapSQL != null){
		    			String sql = getMapKey("sql",mapSQL);
		    			
		    			// Parser dialect comes from the metadbcfg URL of the source database.
		    			String dbType = getDbType(dbName);	    			
		    			sql = replaceVariable(sql);//替换脚本中的变量值
			    		Map resMap = ParserService.getInstance().stratParser(procName, sql,dbType,dealType);			    		
			    		String responseCode = getMapKey("responseCode",resMap);
						if ("200".equals(responseCode)){
			    			List mapList =(List)getMapValue("responseMessage",resMap);				    			
			    			List fieldsMap = (List)getMapValue("responseMessage2",resMap);
			    			for(int j=0;j<fieldsMap.size();j++){
			    				Map fieldMap = (Map)fieldsMap.get(j);
			    				for (Object o : fieldMap.keySet()){
			    					Map m = new HashMap();
			    					TransMap trans = (TransMap) fieldMap.get(o);
			    					String target = trans.targetTab.toUpperCase();
			    					String source = trans.sourceTab.toUpperCase();
			    					// Field pairs use getFullTableName, which keeps an unmapped
			    					// qualifier silently, while the table pairs below record that
			    					// case in dag_var_exception.
			    					target = getFullTableName(target, tDbName);
			    					source = getFullTableName(source, dbName); 
			    					String targetField = trans.targetField.toUpperCase().trim();
			    					String sourceFiled = trans.sourceField.toUpperCase().trim();   					    				
			    					
			    					m.put("transname", procName);
									m.put("source",source);
									m.put("target",target);
								
									m.put("targetField",targetField);
									m.put("sourceFiled",sourceFiled);
							
			    					saveFieldToDB(m);
			    				} 
			    			}
			    			for(int k=0;k<mapList.size();k++){
			    				Map result = (Map)mapList.get(k);
			    				for (Object o : result.keySet()){
			    					TransMap  trans = (TransMap) result.get(o);
			    					if(trans != null && trans.targetTab != null){
			    						Map m = new HashMap();
			    						// Table pairs carry the step's STEP_SEQ, which saveTemp
			    						// writes to level_val.
			    						m.put("transname", transname);
										String target = trans.targetTab.toUpperCase();
										String source = trans.sourceTab.toUpperCase();
										
										// Same qualification as getFullTableName, but with the map
										// loaded once. An unmapped qualifier keeps the whole
										// original name (X.T1 stays X.T1) and is recorded via
										// refreshVariableException.
										if(target.indexOf(".")>-1){
								  			String targetTemp = target;
								  			String pre = target.substring(0,target.lastIndexOf(".")); 
								  			target = target.substring(target.lastIndexOf(".")+1);
								  			String db = getMapKey(pre, listM);
								  			if(!"".equals(db)){
								  				target = db + "." + target;
								  			}else{
								  				refreshVariableException(transname,"procparser","批量程序解析数据库名{"+pre+"}无映射值,采用原值");
								  				target = targetTemp;
								  			}
								  			
								  		}else{
								  			// Unqualified targets take tDbName and unqualified
								  			// sources take dbName, so a migration from SRC to TGT
								  			// yields targets under TGT and sources under SRC.
								  			target = tDbName + "." + target;
								  		}
										
										if(source.indexOf(".")>-1){
								  			String newSource = source;
								  			String pre = source.substring(0,source.lastIndexOf("."));
								  			source = source.substring(source.lastIndexOf(".")+1);
								  			String db = getMapKey(pre, listM);
								  			if(!"".equals(db)){
								  				source = db + "." + source;
								  			}else{
								  				refreshVariableException(transname,"procparser","批量程序解析数据库名{"+pre+"}无映射值,采用原值");
								  				source = newSource;
								  			}
								  		}else{
								  			source = dbName + "." + source;
								  		}

										m.put("seq", step_seq);
										m.put("target",target);
										m.put("source",source);
										relations.add(m);
			    					}
			    				}
			    			
			    			}	
						}else{
							// A non-200 parse is only logged; later steps still run and
							// contribute.
							Log.info("解析程序[{}]SQL异常，停止解析服务...",transname);
						}
		    		}	
	    		}		    		
			}	
			// Deleting first makes saveRelation's inserts replace this procedure's lineage rather
			// than add to it.
			deleteProcRelation(procName);//删除存在的程序血缘关系
			saveTemp(relations);//保存临时表			
			saveRelation(procName);//保存到正式表
			transFieldTmp();//转移字段级关系
		}catch(Exception e){
			throw e;
		}	
	}
	
	/*
	 * 获取数据库类型
	 */
	private String getDbType(String dbName){
		String dbType = "MYSQL";
		try{
			String sql = "select dbname,driverclassname,url from metadbcfg where dbname=?";
			List list = jdbcTemplate.queryForList(sql, new Object[]{dbName});
			if (list.size() > 0){
				Map map = (Map)list.get(0);
				String url = getMapKey("url",map);
				if(url.toLowerCase().indexOf(":hive") > -1){
					dbType = "HIVE";
				}else if(url.toLowerCase().indexOf(":mysql") > -1){
					dbType = "MYSQL";
				}else if(url.toLowerCase().indexOf(":oracle") > -1){
					dbType = "ORACLE";
				}
			}
		}catch(Exception ex){
			Log.error("数据库类型出错...");
		}
		return dbType;
	}
	
	/*
	 * 获取程序中sql、dataMigration、hivereader步骤信息
	 */
	private List getProcStepSQL(String proc_name) throws Exception{
		// Returns DBNAME, PROC_NAME, SQL_TEXT, STEP_SEQ and STEP_CODE for sql, dataMigration and
		// hivereader steps. A null or empty name drops the filter and returns the steps of every
		// procedure. The LEFT JOIN keeps steps without a proc row, with DBNAME null.
		List list = new ArrayList();
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT B.DBNAME,A.PROC_NAME,A.SQL_TEXT,A.STEP_SEQ,A.STEP_CODE FROM proc_step A ");
			sql.append("LEFT JOIN proc b ON A.PROC_NAME = B.PROC_NAME ");
			sql.append("WHERE  (A.STEP_CODE = 'sql'  or a.step_code='dataMigration' or a.step_code='hivereader')  ");
			if (proc_name != null && !"".equals(proc_name)){
				sql.append(" and A.proc_name = ?");				
				List param = new ArrayList();
				param.add(proc_name);
				list = jdbcTemplate.queryForList(sql.toString(),param.toArray());
			}else{
				list = jdbcTemplate.queryForList(sql.toString());
			}
			
		}catch(Exception ex){
			Log.error(ex.getMessage());
			throw ex;
		}
		return list;
	}
	
	/*
	 * 保存临时血缘关系表
	 */
	private void saveTemp(List<Map> maps) throws Exception{
		// Writes each collected pair with type DATA and the step number as level_val. With 1-based
		// i the batch is flushed every ten rows, so 23 pairs go as 10, 10 and a final 3; the final
		// call runs even when nothing remains. A missing key throws from toString and is rethrown.
		try{	
			Log.info("保存临时血缘关系...");
			List<Object[]> params = new ArrayList<Object[]>();
			String sql = "insert into transdatamap_temp(target,target_type,source,source_type,level_val,objname) values(?,?,?,?,?,?)";
			for(int i=1;i<=maps.size();i++){
				Map map = maps.get(i-1);
				List param =new ArrayList();
				param.add(map.get("target").toString());
				param.add("DATA");
				param.add(map.get("source").toString());
				param.add("DATA");
				param.add(map.get("seq").toString());
				param.add(map.get("transname").toString());
				params.add(param.toArray());
				if(i%10==0){
					jdbcTemplate.batchUpdate(sql, params);
					params.clear();
				}
			}
			jdbcTemplate.batchUpdate(sql, params);
			Log.info("保存临时血缘关系完毕...");
		}catch(Exception ex){
			Log.error("保存临时血缘关系出错...");
			throw ex;
		}
	}
	

	
	/*
	 * 保存血缘关系
	 */
	private void saveRelation(String procName) throws Exception{
		// Copies the distinct staged pairs for procName into TRANSDATAMAP with empty seq and
		// remark 'proc parser'. Here i starts at 0, so the first flush holds one row and later
		// ones ten: 23 rows go as 1, 10, 10 and 2.
		try{
			Log.info("开始批量保存血缘关系...");
			List<Object[]> params = new ArrayList<Object[]>();
			List list = getTransdatamapTemp(procName);
			String sql = "insert into TRANSDATAMAP(transname,seq,target,source,state,transtype,taggettype,sourcetype,remark) values (?,?,?,?,?,?,?,?,?)";
			for(int i=0;i<list.size();i++){
				Map map = (Map)list.get(i);
				List param =new ArrayList();
				param.add(map.get("objname").toString());
				param.add("");
				param.add(map.get("target").toString());
				param.add(map.get("source").toString());
				param.add("DATA");
				param.add("ETL");
				param.add("DATA");
				param.add("DATA");
				param.add("proc parser");
				params.add(param.toArray());
				if(i%10==0){
					jdbcTemplate.batchUpdate(sql, params);
					params.clear();
				}
			}
			jdbcTemplate.batchUpdate(sql, params);
			Log.info("批量保存血缘关系完毕...");
		}catch(Exception ex){
			Log.error("保存血缘关系出错...");
			throw ex;
		}
		
	}
	
	/*
	 * 删除程序的临时血缘关系
	 */
	private void deleteTempRelation(String procName) throws Exception{
		// Errors are logged and rethrown, stopping service before any step is parsed.
		try{
			String sql = "delete from transdatamap_temp where objname=?";
			jdbcTemplate.update(sql, new Object[]{procName});			
		}catch(Exception ex){
			Log.error("删除血缘关系出错...");
			throw ex;
		}
	}
	
	/*
	 * 获取数据库实际临时血缘关系
	 */
	private List getTransdatamapTemp(String procName){
		// DISTINCT collapses pairs repeated across steps; a query error yields an empty list, so
		// saveRelation then inserts nothing.
		List list = new ArrayList();
		try{
			String sql = "select distinct target,target_type,source,source_type,objname from transdatamap_temp where objname=?";
			list = jdbcTemplate.queryForList(sql, procName);
		}catch(Exception ex){
			Log.error("获取临时血缘关系表异常");
		}
		return list;
	}
	
	private void deleteProcRelation(String procName)throws Exception{
		try{
			StringBuffer sql = new StringBuffer();
			List param = new ArrayList();
			
			sql.append("delete from transdatamap where transname=?");
			param.add(procName);
			jdbcTemplate.update(sql.toString(),param.toArray());
			
		}catch(Exception ex){
			Log.error("删除程序[{}]血缘关系异常,请查看日志...",procName);
			throw ex;
		}
	}
	
	/*
     * 从数据库解析参数变量
     */
    public String replaceVariable(String sql)throws Exception{
    	// Returns the SQL uppercased, with comments and extra whitespace removed. It then applies
    	// the dag_parser_variable regex rewrites in seq order, then FreeMarker substitution. The
    	// variable map joins var_name/template_val from proc_global_val_template with
    	// var_name/SQL_DEF from PROC_GLOBAL_VAL_REL, keys uppercased to match the uppercased text.
    	// On an error the text reached so far is returned.
    	String sql_old = sql;
    	sql = sql.toUpperCase();
    	try{
    		String sql_var = "select var_name,template_val from proc_global_val_template "+
						     "union all " +
						     "select var_name,SQL_DEF template_val from PROC_GLOBAL_VAL_REL" ;
    		List dataMap = jdbcTemplate.queryForList(sql_var);
    		Map data = new HashMap();
    		
    		//将注释部分替换为空格
    		sql=sql.replaceAll("(?ms)--.*?$|/\\*.*?\\*/", " ");
    		sql=sql.replaceAll("\\s+", " "); 
    		
    		List<_repvar> _repvars = parserVariableintial();
    		for(int i = 0 ; i < _repvars.size() ; i++){
    			_repvar r = _repvars.get(i);
    			
    			// Keys are regular expressions and values are replacement strings, so $ and
    			// backslash in a value are special; each rewrite works on the previous one's
    			// output.
    			sql = sql.replaceAll(r.getKey(), r.getValue());
    			
    		}
    		//**** 放置到此行为了不处理注释中的变量 ****//
    		for(int i=0;i<dataMap.size();i++){
    			Map map = (Map)dataMap.get(i);
    			data.put(getMapKey("var_name",map).toUpperCase().trim(), getMapKey("template_val",map));
    		}
    		
    		// Adds a self-mapping for each ${NAME} without a value, so an undefined ${ETL_DATE}
    		// renders as ETL_DATE instead of making FreeMarker fail.
    		replaceSqlRegRex(sql,data);
    		
    		StringWriter sw =new StringWriter();
    		// The whole SQL is treated as a FreeMarker template, so other FreeMarker syntax in the
    		// text is interpreted too.
    		Template template = new Template(null,sql,null);    		
    		template.process(data,sw); 
    		
    		sql = sw.toString();    
    	}catch(Exception e){
    		Log.error("变量替换异常,不进行变量替换...");
    		e.printStackTrace();
    	}
    	
    	return sql;
    }
    
    /**
     * Only changes data; sql is read, not modified. The pattern needs word characters between ${
     * and }, so ${A.B} or ${ A } are not matched here.
     */
    public void replaceSqlRegRex(String sql,Map data)throws Exception{
    	try{
    		List varArray = new ArrayList();
    		Pattern pattern = Pattern.compile("\\$\\{\\w+\\}");
    		Matcher matcher = pattern.matcher(sql);
			while (matcher.find()) {  
				String param = matcher.group().replace("$", "").trim();
				param = param.replace("{", "").trim();
				param = param.replace("}", "").trim();
				String value = getMapKey(param,data);
				
				if(value==null||"".equalsIgnoreCase(value)){	//未定义的变量以变量名作为取值
					System.out.println(param);
					data.put(param, param); 
				}
			}
			
			
    	}catch(Exception ex){
    		Log.error("正则替换出错...");
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Records a mapping problem in dag_var_exception with a yyyy-MM-dd HH:mm:ss timestamp string;
     * failures are printed only, so parsing continues.
     */
    private void refreshVariableException(String objname,String ex_type,String ex_detail){
		try{
			String sql = "insert into dag_var_exception(objname,ex_type,ex_detail,ex_time)values(?,?,?,?)";
			List param = new ArrayList();
			param.add(objname);
			param.add(ex_type);
			param.add(ex_detail);
			Date date =  new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			param.add(sdf.format(date));
			jdbcTemplate.update(sql,param.toArray());			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
    
    
	/*
	 * 获取Map键值
	 */
	private Object getMapValue(String key,Map map){
		// Yields a plain new Object when the map or value is null; a caller casting that to List
		// throws, which parserSQL turns into code 999.
		return (map!=null && map.get(key)!=null)?map.get(key):new Object();
	}
	
	/*
	 * 获取Map键值
	 */
	private String getMapKey(String key,Map map){
		// Null map, missing key and null value all give an empty string, which is why callers
		// compare with "" rather than null.
		return (map!=null && map.get(key)!=null)?map.get(key).toString():"";
	}
		
	public List<_repvar> parserVariableintial(){
		return parserVariableintial(defaultDbType);
	}
	
	
	/**
	 * Loads rewrite rules for parser_db dbName or 'all', ordered by seq; each _repvar's seq is its
	 * list index. An empty PARSER_VALUE becomes one space, so such a rule turns its match into a
	 * blank. Errors are printed and the rules built so far are returned.
	 */
	public List<_repvar> parserVariableintial(String dbName){
		Map valueMap = new HashMap();
		List list = null;
		List<_repvar> repvarArray = new ArrayList<_repvar>();
		try{
			String sql  = "select PARSER_KEY, PARSER_VALUE from dag_parser_variable where 1=1 " +
			 			  " and (parser_db=? or parser_db='all') " + 
						  "";

			sql += " order by seq asc ";

			list = jdbcTemplate.queryForList(sql, new Object[]{dbName});
			for(int i=0;i<list.size();i++){
				Map m = (Map)list.get(i);
				_repvar repvar = new _repvar();
				String key = getMapKey("PARSER_KEY",m);
				repvar.setKey(key);
				String value = getMapKey("PARSER_VALUE",m);
				if("".equalsIgnoreCase(value)||value==null){ 
					value=" "; 
				} 
				repvar.setValue(value);
				repvar.setSeq(i);
				repvarArray.add(repvar);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return repvarArray;
	} 
	
	/**
	 * Writes a row to dag_parser_monitor stamped yyyy-MM-dd HH:mm:ss; parserSQL passes the
	 * rewritten SQL as remark and the original as detail. Errors are printed and swallowed.
	 */
	public void parserLogging(String code,String name,String type,String remark,String detail){
		try{
			String sql = "insert into dag_parser_monitor(parser_code, parser_name, parser_type, parser_remark, update_time, parser_detail)values(?,?,?,?,?,?)";
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String update_time = sdf.format(c.getTime());
			com.jalnovia.dacp.jdbc.JdbcTemplate jdbcTemplate = new com.jalnovia.dacp.jdbc.JdbcTemplate();
			List param = new ArrayList();
			param.add(code);
			param.add(name);
			param.add(type);
			param.add(remark);
			param.add(update_time);
			param.add(detail);
			jdbcTemplate.update(sql,param.toArray());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
