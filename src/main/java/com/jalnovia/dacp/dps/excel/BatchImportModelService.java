/*
 * Generates a jxl Excel template for describing tables and their columns, then parses a filled-in
 * upload of that template, validates it and inserts the result into tablefile, metaobj, column_val
 * and two import-log tables. batchImport runs getDatasFromExcelFile, checkDatas and saveDatas in
 * that order and stops at the first result map whose success is false. The template shapes come
 * from three lists that each instance loads once and caches: base-info attributes from metaobjcfg,
 * and extension items and shown columns from metaobj_property. Later calls on the same instance
 * reuse those lists whatever dbname they pass. Each parsed table is a map with the keys baseinfo,
 * expitems, column_val and rowIndex.
 */
package com.jalnovia.dacp.dps.excel;

import com.jalnovia.dacp.dps.util.DBUtil;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.util.TaskDate;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

/**
 * 表批量导入服务类
 *
 */
public class BatchImportModelService {
		
	/** 记录器*/
	private static Logger LOG = LoggerFactory.getLogger(BatchImportModelService.class);
	
	/** 基本信息中文名*/
	private static String BASEINFO_CNNAME = "基本信息";
	
	/** 扩展信息中文名*/
	private static String EXPITEMS_CNNAME = "扩展信息";
	
	/** 字段列表中文名*/
	private static String COLINFO_CNNAME = "字段列表";
	
	/** 字段信息中文名*/
	private static String[] COL_CNS = {"COLNAME,字段名,test","COLCNNAME,中文名,测试","DATATYPE,类型,varchar","LENGTH,长度,20","PRECISION_VAL,精度,1","PARTY_SEQ,分区键(1-9),1","KEY_SEQ,主键标识(Y/N),N","ISNULLABLE,允许空(Y/N),Y","DEFAULT_VALUE,默认值","AUTO_INC,是否自增长,N","STARTPOS,采集起始位置,1","ENDPOS,采集结束位置,100","FKCOLNAME,值域","UNICODE,标准化编码","REMARK,备注"};
	
	/** 字段信息默认显示字段*/
	private static String DEFAULT_COLUMNS = "COLNAME,COLCNNAME,DATATYPE,LENGTH,PRECISION_VAL,KEY_SEQ,ISNULLABLE,DEFAULT_VALUE,REMARK";
	
	/** 中文名反向对应名字映射*/
	private static Map<String,String> CN_COLS = null;

	/**列信息对应的中文名*/
	private List<Map<String,String>> COL_INFOS = null;
	
	/**基本信息模板*/
	private List<Map<String,Object>> BASEINFOS = null;
	
	/**扩展列信息模板*/
	private List<Map<String,Object>> EXPITEMS = null;
	
	/**
	 * Builds the static reverse map on the first call by splitting each COL_CNS entry and mapping
	 * its second field to its first, so the LENGTH entry maps its label to "LENGTH". Unknown
	 * labels return null.
	 */
	public static String getColNameByCnname(String cnname){
		if(CN_COLS==null){
			CN_COLS = new HashMap<String,String>();
			for(int i=0;i<COL_CNS.length;i++){
				String[] info = COL_CNS[i].split(",");
				CN_COLS.put(info[1], info[0]);
			}
		}
		return CN_COLS.get(cnname);
	}
	
	/**
	 * Returns the parse map if parsing fails, or the checkDatas map (success plus msg, with no
	 * data key) if validation fails. If saving throws, it returns the same map with success set to
	 * false and a fixed message.
	 */
	public Map<String,Object> batchImport(InputStream is,String fileName,String fileSize,String teamCode,String dbname,String topiccode,String loginUser){
		
		Map<String,Object> resultMap = this.getDatasFromExcelFile(is, dbname);
		
		// The unboxing cast relies on getDatasFromExcelFile always putting a Boolean under
		// success, which it does before parsing starts.
		if(!(Boolean)resultMap.get("success")){
			return resultMap;
		}
		
		List<Map<String,Object>> datas = (List<Map<String,Object>>)resultMap.get("data");		
		resultMap = checkDatas(dbname,datas);		
		if(!(Boolean)resultMap.get("success")){
			return resultMap;
		}
		try{
			
			saveDatas(fileName, fileSize, teamCode, dbname, topiccode, loginUser, datas);
		}catch(Exception e){
			LOG.error("保存数据失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "保存数据失败");
		}
		
		return resultMap;
	}
	
	/**
	 * 保存批量导入的表及字段信息到数据库
	 * 
	 * @param teamCode 组code
	 */
	public void saveDatas(String fileName,String fileSize,String teamCode,String dbname,String topiccode,String loginUser,List<Map<String,Object>> datas){
		// All parameter arrays are built in memory first. The writes then run in this order: log
		// row, detail rows, tablefile, metaobj, column_val. On a failure the log row is marked
		// error, rows already inserted by the earlier batches of this import are deleted by xmlid,
		// and the exception is rethrown.
		JdbcTemplate jt = new JdbcTemplate();
		String metaDbType = DBUtil.getMetaDbType();
		Map<String,Object> baseInfoMap = null;
		Map<String,Object> expItemsMap = null;
		List<Object[]> tables = new ArrayList<Object[]>();
		List<Object[]> metaobjs = new ArrayList<Object[]>();
		List<Object[]> cols = new ArrayList<Object[]>();
		List<Object[]> logDetails = new ArrayList<Object[]>();
		List<Object[]> xmlids = new ArrayList<Object[]>();
		
		List<String> tab_cols = new ArrayList<String>();
		List<String> exp_cols = new ArrayList<String>();
		String tab_cols_sql = "";
		String tab_cols_sql_val = "";
		// The {tab_cols_sql} and {tab_cols_sql_val} placeholders are replaced once inside the
		// loop, with the extra column names and "?" markers taken from the first table's base-info
		// and extension keys.
		String tableSql = "insert into tablefile(xmlid" +
				",team_code" +
				",dbname" +
				",eff_date" +
				",creater" +
				",state" +
				",state_date" +
				",curdutyer" +
				",verseq" +
				",topiccode" +
				",extend_cfg" +
				"{tab_cols_sql})" +
				"values(?,?,?,?,?,?,?,?,?,?,?{tab_cols_sql_val})";
		// Thirteen placeholders, bound in the order of the metaobjs arrays built in the loop.
		String metaobjSql = "insert into metaobj(xmlid" +
				",objname" +
				",objcnname" +
				",objtype" +
				",team_code" +
				",topiccode" +
				",dbname" +
				",eff_date" +
				",creater" +
				",state" +
				",state_date" +
				",curdutyer" +
				",verseq)" +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Fourteen placeholders, bound in the same order as the cols arrays built in the loop.
		String colSql = 
			"insert into column_val(" +
				"xmlid" +
				",col_xmlid" +
				",dataname" +
				",colname" +
				",colcnname" +
				",datatype" +
				",length" +
				",precision_val" +
				",isnullable" +
				",col_seq" +
				",key_seq" +
				",party_seq" +
				",default_value" +
				",auto_inc)" +
			"values(" +
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// On Oracle the date strings are converted with to_date. The pattern must match the
		// "yyyy-MM-dd HH:mm:ss" string produced for date below.
		if("oracle".equalsIgnoreCase(metaDbType)){
			// Keeps both placeholders, so the later replace works for either dialect.
			tableSql = "insert into tablefile(" +
					"xmlid" +
					",team_code" +
					",dbname" +
					",eff_date" +
					",creater" +
					",state" +
					",state_date" +
					",curdutyer" +
					",verseq" +
					",topiccode" +
					",extend_cfg" +
					"{tab_cols_sql})" +
					"values(?,?,?,to_date(?,'yyyy-MM-dd hh24:mi:ss'),?,?,to_date(?,'yyyy-MM-dd hh24:mi:ss'),?,?,?,?{tab_cols_sql_val})";
			metaobjSql = "insert into metaobj(" +
					"xmlid" +
					",objname" +
					",objcnname" +
					",objtype" +
					",team_code" +
					",topiccode" +
					",dbname" +
					",eff_date" +
					",creater" +
					",state" +
					",state_date" +
					",curdutyer" +
					",verseq)" +
					"values(?,?,?,?,?,?,?,to_date(?,'yyyy-MM-dd hh24:mi:ss')" +
					",?,?,to_date(?,'yyyy-MM-dd hh24:mi:ss'),?,?)";
		}
		
		int size = datas.size();
		int tab_cols_count = 0;
		int column_val_count = 0;
		int exp_cols_count = 0;
		// One log key is shared by the summary log row and by every detail row that links it to a
		// tablefile xmlid.
		String log_xmlid = SimpleKey.genUuid(32);
		// A single timestamp is used for eff_date and state_date on every row of this import.
		String date = TaskDate.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		
		for(int i=0;i<size;i++){
			Map<String,Object> tableMap = datas.get(i);
			baseInfoMap =  (Map<String,Object>)tableMap.get("baseinfo");
			expItemsMap =	(Map<String,Object>)tableMap.get("expitems");
			// Column names come from the first table only, and tab_cols and exp_cols fix their
			// order so names and values line up. Later tables are read by these same keys: a key
			// they lack binds null, and a key only they have is dropped.
			if(i == 0){
				for(String key : baseInfoMap.keySet()){
					tab_cols.add(key);
					tab_cols_sql += ","+key;
					tab_cols_sql_val += ",?";
				}
				if(expItemsMap!=null){
					for(String key : expItemsMap.keySet()){
						// Extension keys containing a dot are kept out of the column list. Those
						// prefixed EXTEND_CFG. go into the extend_cfg JSON instead.
						if(key.indexOf(".")==-1){
							exp_cols.add(key);
							tab_cols_sql += ","+key;
							tab_cols_sql_val += ",?";
						}
					}
				}				
				tableSql = tableSql.replace("{tab_cols_sql}", tab_cols_sql).replace("{tab_cols_sql_val}",tab_cols_sql_val);
				tab_cols_count = tab_cols.size();
				exp_cols_count = exp_cols.size();
			}
			String dataname = (String)baseInfoMap.get("DATANAME");
			String datacnname = (String)baseInfoMap.get("DATACNNAME");
			
			//扩展字段json
			String expJson = getExpJsonStr(expItemsMap);
			
			// This key becomes the xmlid in tablefile and metaobj and the parent xmlid of every
			// column_val row of the table. The xmlids list drives the cleanup deletes.
			String xmlid = SimpleKey.genUuid(32);
			xmlids.add(new Object[]{xmlid});
			logDetails.add(new Object[]{log_xmlid,xmlid});
			
			// The order must match tableSql: eleven fixed values, then base-info values in
			// tab_cols order, then extension values in exp_cols order. For example, three base
			// keys and one extension column give fifteen parameters.
			List<Object> sqlParams = new ArrayList<Object>();
			sqlParams.add(xmlid);
			sqlParams.add(teamCode);
			sqlParams.add(dbname);
			sqlParams.add(date);
			sqlParams.add(loginUser);
			sqlParams.add("NEW");
			sqlParams.add(date);
			sqlParams.add(loginUser);
			sqlParams.add("1");
			sqlParams.add(topiccode);
			sqlParams.add(expJson);
			for(int j=0;j<tab_cols_count;j++){				
				sqlParams.add(baseInfoMap.get(tab_cols.get(j)));
			}
			for(int j=0;j<exp_cols_count;j++){				
				sqlParams.add(expItemsMap.get(exp_cols.get(j)));
			}
			tables.add(sqlParams.toArray());
			// Each table is registered in metaobj with objtype TAB, state NEW and verseq "1",
			// matching its tablefile row.
			metaobjs.add(new Object[]{xmlid,dataname,datacnname,"TAB",teamCode,topiccode,dbname,date,loginUser,"NEW",date,loginUser,"1"});
			List<Map<String,String>> column_vals = (List<Map<String,String>>)tableMap.get("column_val");
			column_val_count = column_vals.size();
			// col_seq is the 1-based position of the column row within its table block. Missing
			// values become empty strings through getColVal.
			for(int j=0;j<column_val_count;j++){
				
				Map<String,String> colInfo = column_vals.get(j);
				String col_xmlid = SimpleKey.genUuid(32);
				
				String colname = getColVal(colInfo,"COLNAME");
				String colcnname = getColVal(colInfo,"COLCNNAME");
				String datatype = getColVal(colInfo,"DATATYPE");
				String length = getColVal(colInfo,"LENGTH");
				String precision_val = getColVal(colInfo,"PRECISION_VAL");
				String isnullable = getColVal(colInfo,"ISNULLABLE");
				String col_seq = (j+1)+"";
				String key_seq = getColVal(colInfo,"KEY_SEQ");
				String party_seq = getColVal(colInfo,"PARTY_SEQ");
				String default_value = getColVal(colInfo,"DEFAULT_VALUE");	
				String auto_inc = getColVal(colInfo,"AUTO_INC");	
				
				cols.add(new Object[]{
						xmlid
						,col_xmlid
						,dataname
						,colname
						,colcnname
						,datatype
						,length
						,precision_val
						,isnullable
						,col_seq
						,key_seq
						,party_seq
						,default_value
						,auto_inc
						});
			}
		}
		
		// The log row is written first with state success and tab_num set to the number of tables.
		// A failure in any later batch rewrites its state and remark.
		jt.update("insert into tab_batchimport_log(" +
				"xmlid,team_code,username,file_name,file_size,eff_time,tab_num,dbname,topiccode,state,remark)" +
				"values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{log_xmlid,teamCode,loginUser,fileName,fileSize,date,size,dbname,topiccode,"success","导入成功"});
		
		try{
			// Nothing needs deleting here, because only the log row precedes this batch.
			jt.batchUpdate("insert into tab_batchimport_detail_log(xmlid,tab_xmlid)values(?,?)", logDetails);
		}catch(DataAccessException e){
			LOG.error("保存详细信息失败",e);
			jt.update("update tab_batchimport_log set state='error',remark='保存详细信息失败' where xmlid = ?",
					new Object[]{log_xmlid});
			throw e;
		}
		
		try{
			jt.batchUpdate(tableSql, tables);
		}catch(DataAccessException e){
			LOG.error("保存表基本信息失败",e);
			jt.update("update tab_batchimport_log set state='error',remark='保存表基本信息失败' where xmlid = ?",
					new Object[]{log_xmlid});
			throw e;
		}
		
		try{
			jt.batchUpdate(metaobjSql, metaobjs);
		}catch(DataAccessException e){
			LOG.error("保存metaobj失败",e);
			jt.update("update tab_batchimport_log set state='error',remark='保存metaobj失败' where xmlid = ?",
					new Object[]{log_xmlid});
			// The tablefile batch succeeded before this point, so its rows are removed again by
			// xmlid.
			jt.batchUpdate("delete from tablefile where xmlid=?", xmlids);
			throw e;
		}
		
		try{			
			jt.batchUpdate(colSql, cols);			
		}catch(DataAccessException e){
			LOG.error("保存字段信息失败",e);
			jt.update("update tab_batchimport_log set state='error',remark='保存字段信息失败' where xmlid = ?",
					new Object[]{log_xmlid});
			// Both earlier data batches succeeded, so rows in tablefile and metaobj are removed.
			jt.batchUpdate("delete from tablefile where xmlid=?", xmlids);
			jt.batchUpdate("delete from metaobj where xmlid=?", xmlids);
			throw e;
		}
	}
	
	/**
	 * Builds a JSON object string from the keys that contain EXTEND_CFG., with that prefix
	 * removed. Entries with null values are skipped, and i counts the entries written so the comma
	 * goes before every entry except the first. Example: {EXTEND_CFG.a=x, B=y} becomes {"a":"x"}.
	 * A null map gives "{}".
	 */
	private String getExpJsonStr(Map<String,Object> expItemsMap){
		if(expItemsMap == null){
			return "{}";
		}
		StringBuilder sb = new StringBuilder("{");
		int i = 0;
		for(String key:expItemsMap.keySet()){
			Object val = expItemsMap.get(key);
			if(key.indexOf("EXTEND_CFG.")>=0){
				if(val==null){continue;}
				key = key.replace("EXTEND_CFG.", "");
				if(i==0){
					sb.append("\"").append(key).append("\":\"").append(val).append("\"");
				}else{
				sb.append(",\"").append(key).append("\":\"").append(val).append("\"");
				}
				i++;
			}
		}
		sb.append("}");
		return sb.toString();
	}
	/**
	 * Turns an absent key into "", so the insert gets an empty string rather than null.
	 */
	private String getColVal(Map<String,String> colInfo,String key){
		String value = colInfo.get(key);
		if(value == null){
			value = "";
		}
		
		return value;
	}
	
	/**
	 * Runs every check on every table and collects all messages instead of stopping at the first
	 * error. Each message is prefixed with the table's 1-based sheet row. The method issues one
	 * tablefile query per table to reject names that already exist for dbname.
	 */
	public Map<String,Object> checkDatas(String dbname,List<Map<String,Object>> datas){
		Map<String,Object> resultMap = new HashMap<String, Object>();
		Map<String,Object> baseInfoMap = null;
		Map<String,Object> expItemsMap = null;
		List<Map<String,String>> column_vals = null;
		JdbcTemplate jt = new JdbcTemplate();
		// Table and column names must start with a letter, followed by letters, digits or
		// underscores. Data types follow the same rule without underscores.
		Pattern p = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*$");
		Pattern pDatatype = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]*$");  
		boolean pass = true;
		Integer rowIndex = 0;
		String msg = "";
		Set<String> tablenames = new HashSet<String>();
		Set<String> party_seqs = new HashSet<String>();
		Set<String> colnames = new HashSet<String>();
		Set<String> colcnnames = new HashSet<String>();
		
		int tab_size = datas.size();
		int col_size = 0;
		for(int i=0;i<tab_size;i++){
			Map<String,Object> tableMap = datas.get(i);
			rowIndex = (Integer)tableMap.get("rowIndex");
			baseInfoMap =  (Map<String,Object>)tableMap.get("baseinfo");
			String table_name = null;
			if(baseInfoMap==null){
				table_name = null;
			}else{
				table_name = (String)baseInfoMap.get("DATANAME");
			}
			
			// A null table name is matched as "", so a missing name always fails this check.
			Matcher matcher = p.matcher(table_name == null ? "" : table_name);
			if(!matcher.matches()){
				pass = false;
				msg += "第"+rowIndex+"行表：表名需以字母开头，并且只能包含字母、数字、下划线\n";
			}
			
			List<Map<String,Object>> oldTables = jt.queryForList("select dbname,dataname from tablefile where dbname = ? and dataname = ?", new Object[]{dbname,table_name});
            if (oldTables != null && oldTables.size()>0) {
            	pass = false;
    			msg += "第"+rowIndex+"行表：该表名已存在"+table_name+"\n";
            }
            
            // Set.add returns false on a repeat, so the second table with the same name in the
            // file is reported. The comparison is case-sensitive.
            if(tablenames.add(table_name)==false){
            	pass = false;
    			msg += "第"+rowIndex+"行表：表名重复"+table_name+"\n";
            }
            
			column_vals = (List<Map<String,String>>)tableMap.get("column_val");
			// A table without column rows is reported, and its column and partition checks are
			// skipped.
			if(column_vals==null||column_vals.size()==0){
				pass = false;
				msg += "第"+rowIndex+"行表：没有字段信息\n";
				continue;
			}
			// Column and partition sets are per table, so equal names in different tables do not
			// clash.
			party_seqs.clear();
			colnames.clear();
			colcnnames.clear();
			col_size = column_vals.size();
			for(int j=0;j<col_size;j++){
				
				Map<String,String> colInfo = column_vals.get(j);
				
				String colname = colInfo.get("COLNAME");
				String datatype = colInfo.get("DATATYPE");
				String length = colInfo.get("LENGTH");
				String precision_val = colInfo.get("PRECISION_VAL");
				String key_seq = colInfo.get("KEY_SEQ");
				String party_seq = colInfo.get("PARTY_SEQ");
				String isnullable = colInfo.get("ISNULLABLE");
				
				if(colname==null||colname.length()==0){
					pass = false;
					msg += "第"+rowIndex+"行表：列名不可为空"+"\n";
				}else{
					
					matcher = p.matcher(colname);
					if(!matcher.matches()){
						pass = false;
						msg += "第"+rowIndex+"行表：列名需以字母开头，并且只能包含字母、数字、下划线\n";
					}else if(colnames.add(colname)==false){
						pass = false;
						msg += "第"+rowIndex+"行表：字段名重复"+colname+"\n";
					}					
				}
				
				// A missing type is matched as "" and fails. Types written like decimal(10,2)
				// reach here as decimal, because addColInfoData strips the bracket part.
				matcher = pDatatype.matcher(datatype == null ? "" : datatype);
				if(!matcher.matches()){
					pass = false;
					msg += "第"+rowIndex+"行表：字段类型不符合规范\n";
				}
				
				// LENGTH is put only when the cell is non-empty, so null means blank and is
				// allowed. Otherwise only digits pass, so "20" passes and "20a" fails.
				if(length!=null&&!length.matches("\\d+")){
					pass = false;
					msg += "第"+rowIndex+"行表：长度不符合规范\n";
				}
				
				if(length!=null&&!length.matches("^\\d*$")){
					pass = false;
					msg += "第"+rowIndex+"行表：长度不符合规范\n";
				}
				
				if(precision_val!=null&&!precision_val.matches("^\\d*$")){
					pass = false;
					msg += "第"+rowIndex+"行表：精度不符合规范\n";
				}
				
				// addColInfoData stores KEY_SEQ only as "1", "0" or null, turning Y/N into 1/0, so
				// this test sees those values.
				if(key_seq!=null && 
						!("".equals(key_seq))&& 
						!("0".equals(key_seq)) && 
						!("1".equals(key_seq))){
					pass = false;
					msg += "第"+rowIndex+"行表：是否主键字段只能为Y/N\n";
				}
				
				// Accepts Y or N in any case, or an absent or empty value.
				if(isnullable!=null 
						&& !"".equals(isnullable) 
						&& !"Y".equalsIgnoreCase(isnullable) 
						&& !"N".equalsIgnoreCase(isnullable)){
					pass = false;
					msg += "第"+rowIndex+"行表：允许空字段只能为Y/N\n";
				}
				
				// Partition keys must be positive integers without a leading zero, since matches()
				// needs the whole string: "0" and "01" fail, "2" passes. The else branch then
				// rejects a value already used in the same table.
				if(party_seq!=null && party_seq.length()>0 && !party_seq.matches("^[1-9]\\d*")){
					pass = false;
					msg += "第"+rowIndex+"行表：分区键只可为正整数\n";
				}else if(party_seq!=null && party_seq.length()>0 && party_seqs.add(party_seq)==false){
					pass = false;
					msg += "第"+rowIndex+"行表：分区键重复\n";
				}
				
			}
			
			// col_size is at least one here. If every column holds a distinct valid partition key,
			// for example two columns with 1 and 2, the table is rejected.
			if(party_seqs.size()==col_size){
				pass = false;
				msg += "第"+rowIndex+"行表：不可所有字段列都为分区键\n";
			}
			
		}
		// success is true only if no check failed. msg joins all messages with newlines and is
		// empty on success.
		resultMap.put("success",pass );
		resultMap.put("msg",msg);
		
		return resultMap;
	}
	
	/**
	 * 从excel文件中获取表及字段信息
	 * 
	 * @param is 上传文件流
	 * @param dbname 系统code
	 */
	public Map<String,Object> getDatasFromExcelFile(InputStream is,String dbname){
		// The result is preset to success, and the data list is referenced before parsing, so it
		// fills as rows are read. On failure, success becomes false while data still holds
		// whatever was parsed.
		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		String msg = "";
		Map<String,Object> resultMap = new HashMap<String,Object>();
		resultMap.put("msg", "");
		resultMap.put("success", true);
		resultMap.put("data", datas);
		
		try {
			// Only the first sheet is read.
			Workbook workbook = Workbook.getWorkbook(is);

			Sheet sheet = workbook.getSheet(0);

			int colsCount = sheet.getColumns();
			int rowsCount = sheet.getRows();
			
			int rowIndex = 0;
			
			List<Map<String,Object>> baseInfos = this.getBaseInfoModel(dbname);
			List<Map<String,Object>> expItems = this.getExpItemsModel(dbname);
			List<Map<String,String>> colInfos = this.getColInfoModel(dbname);
			
			if(baseInfos == null){
				resultMap.put("success", false);
				resultMap.put("msg", "获取" + BASEINFO_CNNAME + "模版失败");
				return resultMap;
			}
			// getExpItemsModel returns null when its stored JSON fails to parse.
			if(expItems == null ){
				resultMap.put("success", false);
				resultMap.put("msg", "获取" + EXPITEMS_CNNAME + "模版失败");
				return resultMap;
			}
			if(colInfos == null){
				resultMap.put("success", false);
				resultMap.put("msg", "获取" + COLINFO_CNNAME + "模版失败");
				return resultMap;
			}
			
			// The sheet needs one column per shown template column plus the label column, so the
			// nine default columns require at least ten.
			if(colsCount<colInfos.size()+1){
				resultMap.put("success", false);
				resultMap.put("msg", "导入文件不是标准模版，请重新下载");
				return resultMap;
			}
			
			// These three rows must exist for the label checks below to read cells (0,0), (0,1)
			// and (0,2) when extension items are configured.
			if(rowsCount<3){
				resultMap.put("success", false);
				resultMap.put("msg", "导入文件不是标准模版，请重新下载");
				return resultMap;
			}

			//列名检验
			String baseinfoCNName = sheet.getCell(0, 0).getContents();
			String expItemsCNName = sheet.getCell(0, 1).getContents();
			
			if(!BASEINFO_CNNAME.equals(baseinfoCNName)){
				msg += "须以"+BASEINFO_CNNAME+"作为第一行第一列开头\n";
			}
			
			if(expItems.size()>0){
				rowIndex ++;
				if(!EXPITEMS_CNNAME.equals(expItemsCNName)){
					// rowIndex is 0-based, so rowIndex+1 gives the 1-based row shown to the user.
					msg += "须以"+EXPITEMS_CNNAME+"作为第"+(rowIndex+1)+"行第一列开头\n";
				}
			}
			
			rowIndex ++;
			if(!COLINFO_CNNAME.equals(sheet.getCell(0, rowIndex).getContents())){
				msg += "须以"+COLINFO_CNNAME+"作为第"+(rowIndex+1)+"行第一列开头\n";
			}
			
			// All label problems are reported together, and parsing stops before any data is read.
			if(msg!=null&&msg.length()>0){
				resultMap.put("success", false);
				resultMap.put("msg", "导入文件不是标准模版，" + msg);
				return resultMap;	
			}
			
			// These maps turn sheet labels into attribute names, field names and column codes.
			Map<String,Object> baseInfoModelObj = this.getBaseInfoModelObj(baseInfos);
			Map<String,Object> expItemsModelObj = this.getExpItemsModelObj(expItems);
			Map<String,String> colInfoModelObj = this.getColInfoModelObj(colInfos);
			Map<String,Integer> colNameIndexs = new HashMap<String,Integer>();
			String content = null;
			
			// Starter containers that are not in datas absorb any rows seen before the first
			// base-info row.
			Map<String,Object> data =  new HashMap<String,Object>();
			Map<String, Object> baseInfoMap = new HashMap<String,Object>();
			Map<String, Object> expItemsMap = new HashMap<String,Object>();
			List<Map<String,String>> rowData = new ArrayList<Map<String,String>>();
			
			// Each row is routed by its trimmed first cell. The base-info label starts a new
			// table, the extension and column-list labels fill the current table, and any other
			// row becomes a column entry read through the header positions seen last.
			for (int i = 0; i < rowsCount; i++) {
				Cell[] cells = sheet.getRow(i);
				// Rows with fewer than two cells are skipped, which includes blank separator rows.
				if(cells.length<2){
					continue;
				}
				content = cells[0].getContents();
				if(content==null){
					content = "";
				}else{
					content = content.trim();
				}
				if(BASEINFO_CNNAME.equals(content)){
					data = new HashMap<String,Object>();
					baseInfoMap= new HashMap<String,Object>();
					expItemsMap= new HashMap<String,Object>();
					rowData = new ArrayList<Map<String,String>>();
					
					data.put("expitems", expItemsMap);
					data.put("baseinfo", baseInfoMap);
					data.put("column_val", rowData);
					datas.add(data);					
					// rowIndex is the 1-based sheet row of the table's base-info line and is used
					// in checkDatas messages.
					data.put("rowIndex", i+1);
					
					this.addBaseinfoData(baseInfoModelObj, baseInfoMap, cells);
					continue;
				}else if(EXPITEMS_CNNAME.equals(content)){
					// Clearing first means a repeated extension row for the same table replaces
					// the earlier values rather than merging with them.
					expItemsMap.clear();
					this.addExpItemsData(expItemsModelObj, expItemsMap, cells);
					continue;
				}else if(COLINFO_CNNAME.equals(content)){
					// A column-list row resets the table's column entries and records the cell
					// position of each recognised header code. Headers outside the shown column
					// set are ignored, so those columns are not read.
					rowData.clear();
					colNameIndexs.clear();
					for (int j = 1; j < cells.length; j++) {
						content = cells[j].getContents();
						if(content == null){
							continue;
						}else{
							content = content.trim();
						}
						String colname = colInfoModelObj.get(content);
						if(colname!=null){
							colNameIndexs.put(colname, j);
						}						
					}
					continue;
				}else{
					// Every row that is not a label row becomes one column entry for the current
					// table, the template's sample rows included.
					this.addColInfoData(colNameIndexs, rowData, cells);
				}
			}

		} catch (Exception e) {
			LOG.error("解析excel文件失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "解析excel文件失败");
		}
		return resultMap;
	}
	
	/** 将字段信息数据放入列表*/
	private void addColInfoData(Map<String,Integer> colNameIndexs,List<Map<String,String>> rowData,Cell[] cells){
		// Produces one map per column row, keyed by column code. Header positions beyond this
		// row's cell count are skipped.
		Map<String, String> col_vals = new HashMap<String,String>();
		String content = null;
		int len = cells.length;
		for(String colname:colNameIndexs.keySet()){
			int index = colNameIndexs.get(colname);
			if(index>=len){
				continue;
			}
			content = cells[index].getContents();
			
			if(content==null){
				content = "";
			}else{
				content = content.trim();
			}
			// For a type such as "decimal(10, 2)", the text after "(" loses ")" and spaces to give
			// "10,2", so LENGTH=10, PRECISION_VAL=2 and DATATYPE=decimal. A non-empty LENGTH or
			// PRECISION_VAL cell may overwrite these, depending on HashMap iteration order.
			if("DATATYPE".equalsIgnoreCase(colname)&&content.indexOf("(")>0){
				// 类型写法如 decimal(10,2)：括号内为长度和精度
				String[] lenPre = content.substring(content.indexOf("(")+1).replace(")", "").replaceAll("( )", "").split(",");
				content = content.substring(0, content.indexOf("("));
				if(lenPre.length>0&&lenPre[0].matches("^\\d+$")){
					col_vals.put("LENGTH", lenPre[0]);
				}
				if(lenPre.length>1&&lenPre[1].matches("^\\d+$")){
					col_vals.put("PRECISION_VAL", lenPre[1]);
				}
				col_vals.put(colname, content);
			}else if("LENGTH".equals(colname)||"PRECISION_VAL".equals(colname)){
				if(content.length()>0){
					col_vals.put(colname, content);
				}
			}else if("KEY_SEQ".equals(colname)){
				if("Y".equalsIgnoreCase(content)){
					content = "1";
				}else if("N".equalsIgnoreCase(content)){
					content = "0";
				}else{
					content = null;
				}
				col_vals.put(colname, content);
			}else{
				col_vals.put(colname, content);
			}			
		}
		rowData.add(col_vals);
	}
	
	/** 获取列信息模板对象数据*/
	private Map<String,String> getColInfoModelObj(List<Map<String,String>> colInfos){
		// Maps each shown column's label to its code, for example the length label to LENGTH.
		Map<String,String> result = new HashMap<String,String>();
		for(int i=0;i<colInfos.size();i++){
			Map<String,String> map = colInfos.get(i);
			result.put(map.get("colcnname"), map.get("colname"));
		}
		return result;
	}
	
	/** 获取扩展信息模板对象数据*/
	private Map<String, Object> getExpItemsModelObj(List<Map<String, Object>> expItems) {
		// Maps each extension item's label to its fieldName.
		Map<String, Object> result = new HashMap<String, Object>();
		for(int i=0;i<expItems.size();i++){
			Map<String, Object> map = expItems.get(i);
			result.put((String) map.get("label"), map.get("fieldName"));
		}
		return result;
	}

	/** 将基本信息数据放入Map*/
	private void addBaseinfoData(Map<String,Object> baseInfoModelObj,Map<String,Object> baseInfoMap,Cell[] cells){
		// After the label cell, cells are read as label/value pairs at (1,2), (3,4) and so on. A
		// trailing label without a value cell is skipped: with six cells, i takes 1 and 3 only.
		// Unknown labels are ignored.
		String val;
		for (int i = 1; i < cells.length-1; i+=2) {
			Cell cell = cells[i];
			String attrcnname = cell.getContents(); 
			val = cells[i+1].getContents();
			if(attrcnname==null){
				continue;
			}
			
			attrcnname = attrcnname.trim();
			
			if(val!=null){
				val = val.trim();
			}
			Map<String,Object> item = (Map<String, Object>) baseInfoModelObj.get(attrcnname+"_cnname");

			if(item==null){
				continue;
			}
			String attrname = (String) item.get("attrname");
			String inputtype = (String) item.get("inputtype");
			Map<String,String> vk = (Map<String, String>) item.get("inputpara_vk");
			// Combo text is mapped back to its stored key, and text with no match becomes null.
			// For checkbox values, each comma-separated text is mapped and unmatched ones are
			// dropped: with inputpara "1,A|2,B", the cell "A,B" becomes "1,2".
			if("combox".equals(inputtype)){
				val = vk.get(val);
			}else if("checkbox".equals(inputtype)){
				String[] vals = val.split(",");
				String vals2 = "";
				for(int j=0;j<vals.length;j++){
					String val2 = vk.get(vals[j]);
					if(val2==null){
						continue;
					}else if(vals2.length()==0){
						vals2 = val2;
					}else{
						vals2 += ","+val2;
					}
				}
				val = vals2;
			}
			
			baseInfoMap.put(attrname, val);
		}
	}
	
	/** 将扩展信息数据放入Map*/
	private void addExpItemsData(Map<String, Object> expItemsModelObj, Map<String, Object> expItemsMap, Cell[] cells) {
		// Uses the same label/value pair layout as base info. A null value becomes "", and labels
		// that are not configured are skipped.
		String val;
		for (int i = 1; i < cells.length-1; i+=2) {
			Cell cell = cells[i];
			String label = cell.getContents(); 
			val = cells[i+1].getContents();
			if(label==null){
				continue;
			}
			label = label.trim();
			val = val==null?"":val.trim();
			String fieldName = (String) expItemsModelObj.get(label);
			if(fieldName==null){
				continue;
			}
			expItemsMap.put(fieldName, val);
		}
	}
	
	/** 获取基本信息模板对象数据*/
	private Map<String, Object> getBaseInfoModelObj(List<Map<String, Object>> baseInfos) {
		// Registers each attribute map under name+"_name" and cnname+"_cnname". For combox and
		// checkbox attributes it stores a display-to-key reverse map, inputpara_vk, inside that
		// same cached map.
		Map<String, Object> result = new HashMap<String, Object>();
		for(int i=0;i<baseInfos.size();i++){
			Map<String, Object> map = baseInfos.get(i);
			String attrname = map.get("attrname")+"";
			String attrcnname = map.get("attrcnname")+"";
			String attrtype = (String) map.get("inputtype");
			result.put(attrname+"_name", map);
			result.put(attrcnname+"_cnname", map);
			if("combox".equals(attrtype)||"checkbox".equals(attrtype)){
				Map<String,String> vals = (Map<String, String>) map.get("inputpara");
				Map<String,String> vk = new HashMap<String,String>();
				for(String key:vals.keySet()){
					vk.put(vals.get(key), key);
				}
				map.put("inputpara_vk", vk);
			}
		}
		return result;
	}

	/** 获取字段信息模板*/
	private List<Map<String, String>> getColInfoModel(String dbname) {
		// Loaded once per instance. The showcolumn property lists the column codes to show, and
		// DEFAULT_COLUMNS is used when it is absent. Commas are added at both ends so that indexOf
		// matches only whole codes. The result follows COL_CNS order, and default_value is the
		// entry's third field or "".
		if(COL_INFOS == null){
			JdbcTemplate jt = new JdbcTemplate();
			List<Map<String,Object>> columnList = jt.queryForList("SELECT * FROM metaobj_property WHERE xmlid=? AND pro_key='showcolumn'", new Object[]{dbname});
			String showColumns = ","+DEFAULT_COLUMNS+",";
	        if (columnList != null && columnList.size()>0) {
	            showColumns = ","+columnList.get(0).get("pro_value")+",";
	        }
		
			COL_INFOS = new ArrayList<Map<String,String>>();
	        for(int i=0;i<COL_CNS.length;i++){
	        	String[] col_cns = COL_CNS[i].split(",");
	        	String colname = col_cns[0];
	        	if(showColumns.indexOf(","+colname+",")>=0){
	        		Map<String,String> colInfo = new HashMap<String,String>();
	        		colInfo.put("colname", colname);
	        		colInfo.put("colcnname", col_cns[1]);
	        		if(col_cns.length>2){
	        			colInfo.put("default_value", col_cns[2]);
	        		}else{
	        			colInfo.put("default_value", "");
	        		}
	        		COL_INFOS.add(colInfo);
	        	}
			}
		}
		return COL_INFOS;
	}
	
	/** 获取基本信息模板*/
	private List<Map<String, Object>> getBaseInfoModel(String dbname) {
		// Loads tab attributes whose attrgroup contains the base-info label, ordered by seq. An
		// empty result is cached as an empty list.
		if(BASEINFOS==null){
			BASEINFOS = new ArrayList<Map<String, Object>>();
			JdbcTemplate jt = new JdbcTemplate();
			List<Map<String,Object>> dataList = jt.queryForList("SELECT * FROM metaobjcfg WHERE (objtype='tab' OR objtype='TAB')  AND attrgroup LIKE '%基本信息%' ORDER BY seq");
			
	        if (dataList == null || dataList.size()==0) {
	        	return BASEINFOS;
	        }
	        
	        Map<String, Object> map = null;
	        
	        for(int i=0;i<dataList.size();i++){
	        	map = dataList.get(i);
	        	BASEINFOS.add(map);
	        	
	        	String inputpara = (String) map.get("inputpara");
	        	if(inputpara!=null){
	        		inputpara = inputpara.trim();
	        	}
	        	String inputtype = (String) map.get("inputtype");
	        	// Normalises inputtype: empty becomes text, and "combo" becomes combox before
	        	// lowercasing and trimming.
	        	if(inputtype == null || inputtype.length()==0){
	        		inputtype = "text";
	        	}else if("combo".equals(inputtype)){
	        		inputtype = "combox";
	        	}
	        	inputtype = inputtype.toLowerCase();
	        	
	        	if(inputtype!=null){
	        		inputtype = inputtype.trim();
	        	}
	        	map.put("inputtype", inputtype);
	        	
	        	// inputpara has the form "key,text|key,text" and is replaced by a key-to-text map,
	        	// for example "1,A|2,B" becomes {1=A, 2=B}.
	        	if(inputpara!=null&&("combox".equals(inputtype)||"checkbox".equals(inputtype))){
	        		Map<String,String> vals = new HashMap<String,String>();
	        		String[] items = inputpara.split("\\|");
	        		for(int j=0;j<items.length;j++){
	        			String[] kv = items[j].split(",");
	        			vals.put(kv[0], kv[1]);
	        		}
	        		map.put("inputpara", vals);
	        	}
	        	
	        }
		}
        return BASEINFOS;
	}
	
	/** 获取扩展信息模板，解析失败时返回null*/
	private List<Map<String, Object>> getExpItemsModel(String dbname) {
		// The expItems property holds a JSON array of objects with label and fieldName, plus an
		// optional type that defaults to text.
		if(EXPITEMS == null){
			EXPITEMS = new ArrayList<Map<String, Object>>();
			JdbcTemplate jt = new JdbcTemplate();
			List<Map<String,Object>> dataList = jt.queryForList("SELECT * FROM metaobj_property WHERE xmlid=? AND pro_key='expItems'", new Object[]{dbname});
            if (dataList == null || dataList.size()==0) {
            	return EXPITEMS;
            }
            String expitems = (String) dataList.get(0).get("pro_value");
            if(expitems!=null&&expitems.trim().length()>0){
			    try {
					JSONArray jsonArray = new JSONArray(expitems);
					for(int i=0;i<jsonArray.length();i++){
						Map<String,Object> items = new HashMap<String, Object>();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						items.put("type", jsonObject.has("type")?jsonObject.getString("type"):"text");
						items.put("label", jsonObject.getString("label"));
						items.put("fieldName", jsonObject.getString("fieldName"));
						EXPITEMS.add(items);
					}
				} catch (JSONException e) {
					LOG.error("扩展属性转json对象失败",e);
					// EXPITEMS is already assigned at this point, so later calls on this instance
					// skip the query and return the items added before the failure.
					return null;
				}
            }
		}
		return EXPITEMS;		
	}

	/**
	 * 获取批量导入的excel模版文件
	 */
	public void getExcelModel(OutputStream os,String dbname){
		// Writes two sample table blocks into one sheet. Each block has a base-info row of
		// label/blank pairs, an extension row when items exist (or a failure note when they could
		// not be parsed), a column-list header row and one sample value row. Failures are only
		// logged.
		try{
			
			List<Map<String,Object>> baseInfos = this.getBaseInfoModel(dbname);
			List<Map<String,String>> colInfos = this.getColInfoModel(dbname);
			List<Map<String,Object>> expItems = this.getExpItemsModel(dbname);
			
			WritableWorkbook workbook = Workbook.createWorkbook(os);
            WritableSheet sheet = workbook.createSheet("tablemodel",0);
			
			int rowOffset = 0;
			
			WritableCell cell;
			
			WritableCellFormat headerFormat = new WritableCellFormat();
			headerFormat.setAlignment(Alignment.CENTRE);
			headerFormat.setBackground(Colour.BRIGHT_GREEN);
			headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			WritableFont hfont = new WritableFont(WritableFont.createFont("宋体"),12);			
			headerFormat.setFont(hfont);
			
			WritableCellFormat valueFormat = new WritableCellFormat();
			valueFormat.setAlignment(Alignment.CENTRE);
			valueFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			WritableFont vfont = new WritableFont(WritableFont.createFont("宋体"),12);
			valueFormat.setFont(vfont);
			for(int i=0;i<2;i++){
				cell = new Label(0,rowOffset,BASEINFO_CNNAME,headerFormat);
				sheet.addCell(cell);
				for(int j=0;j<baseInfos.size();j++){
					Map<String,Object> baseInfo = baseInfos.get(j);
					
					cell = new Label(j*2 + 1,rowOffset,(String)baseInfo.get("attrcnname"),valueFormat);
					sheet.addCell(cell);
					
					cell = new Label(j*2 + 2,rowOffset,"",valueFormat);
					sheet.addCell(cell);
					
				}
				rowOffset++;
				
				if(expItems==null){
					cell = new Label(0,rowOffset,EXPITEMS_CNNAME,headerFormat);
					sheet.addCell(cell);
					
					cell = new Label(1,rowOffset,"获取扩展属性失败",valueFormat);
					sheet.addCell(cell);
				}else if(expItems.size()>0){
					cell = new Label(0,rowOffset,EXPITEMS_CNNAME,headerFormat);
					sheet.addCell(cell);
					for(int j=0;j<expItems.size();j++){
						Map<String,Object> item = expItems.get(j);
						
						cell = new Label(j*2 + 1,rowOffset,item.get("label")+"",valueFormat);
						sheet.addCell(cell);
						
						cell = new Label(j*2 + 2,rowOffset,"",valueFormat);
						sheet.addCell(cell);
						
					}
					rowOffset++;
				}
				
				cell = new Label(0,rowOffset,COLINFO_CNNAME,headerFormat);
				sheet.addCell(cell);
				for(int j=0;j<colInfos.size();j++){
					Map<String,String> colInfo = colInfos.get(j);
					
					cell = new Label(j+1,rowOffset,colInfo.get("colcnname"),headerFormat);
					sheet.addCell(cell);
					
					// The sample column name gets the block index appended, giving test0 and
					// test1.
					if("字段名".equals(colInfo.get("colcnname"))){
						cell = new Label(j+1,rowOffset + 1,colInfo.get("default_value")+i,valueFormat);
					}else{
						cell = new Label(j+1,rowOffset + 1,colInfo.get("default_value"),valueFormat);
					}
					sheet.addCell(cell);
				}
				// Advancing by three leaves one blank row after the sample row before the next
				// block starts.
				rowOffset+=3;				
			}
			int colCount = sheet.getColumns();
			// Sets width 18 on every used column plus one extra.
			for(int i=0;i<colCount+1;i++){
				sheet.setColumnView(i, 18);
			}
			// write must come before close, or the workbook is not written to the stream.
			workbook.write();
			workbook.close();
		}catch(Exception e){
			LOG.error("生成批量导入模版失败", e);
		}
	}
}
