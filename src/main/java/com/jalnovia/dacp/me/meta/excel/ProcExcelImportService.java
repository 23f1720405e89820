/*
 * Imports stored-procedure metadata from an Excel sheet in two stages. parserExcel reads the
 * workbook and passes its first sheet to saveExcel, which copies each usable data row into the
 * staging table dag_imp_xls_proc, tagged with the caller's impid. Later, importProc takes a list
 * of name and database pairs, looks each one up in staging under the same impid, and inserts or
 * updates it in both proc and metaobj. Both stages send SQL in batches of 20 and then flush the
 * remainder. One shared instance and its JdbcTemplate serve all callers.
 */
package com.jalnovia.dacp.me.meta.excel;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.SimpleKey;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 存储过程Excel导入
 */
public class ProcExcelImportService {
	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	private static ProcExcelImportService procExcelImportService = new ProcExcelImportService();
	
	public static ProcExcelImportService getInstance(){
		return procExcelImportService;
	}
	
	/**
	 * Only the first sheet is imported. The result is saveExcel's summary, and any failure is
	 * printed and rethrown.
	 */
	public String parserExcel(File file,String impid) throws Exception{
		String message="";
		try {
			JxlExcelReader jxl = JxlExcelReader.getInsatnce();
			List<ArrayList> lists = jxl.readExcel(file);
			
			message = saveExcel(lists.get(0),impid);
			
			return message;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	public String importProc(String store,String impid){
		return importToProc(store,impid);
	}

	/**
	 * Each record needs a staging row saved earlier under the same impid, because that row
	 * supplies every value written. A record with no comma is looked up with an empty database
	 * name.
	 */
	private String importToProc(String store,String impid) {
		// 记录之间以 } 分隔，字段之间以 , 分隔：程序名,数据库名
		String[] rows = store.split("}");
		try{
			StringBuffer insertProcSql = new StringBuffer();
			StringBuffer updateProcSql = new StringBuffer();
			StringBuffer insertObjSql = new StringBuffer();
			StringBuffer updateObjSql = new StringBuffer();
			insertProcSql.append(" insert into proc(xmlid,proc_name,proccnname,dbname,topiccode,cycletype,creater,curdutyer,state,state_date,team_code,xml,remark)");
			insertProcSql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?)");
			insertObjSql.append(" insert into metaobj(xmlid,objname,objcnname,dbname,topiccode,cycletype,creater,curdutyer,state,state_date,team_code,objtype,remark)");
			insertObjSql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?)");
			
			updateProcSql.append(" update proc set xmlid=?,proc_name=?,proccnname=?,dbname=?,topiccode=?,cycletype=?,creater=?,curdutyer=?,state=?,state_date=?,team_code=?,xml=?,remark=? where proc_name=? and dbname=?");
			updateObjSql.append(" update metaobj set xmlid=?,objname=?,objcnname=?,dbname=?,topiccode=?,cycletype=?,creater=?,curdutyer=?,state=?,state_date=?,team_code=?,objtype=?,remark=? where objname=? and dbname=?");
			
			List<Object[]> insertProcParams = new ArrayList<Object[]>();
			List<Object[]> updateProcParams = new ArrayList<Object[]>();
			List<Object[]> insertObjParams = new ArrayList<Object[]>();
			List<Object[]> updateObjParams = new ArrayList<Object[]>();
			for(int i=0;i<rows.length;i++){
				String[] cols=rows[i].split(",");
				String sql ="select * from dag_imp_xls_proc where procname=? and dbname=? and impid=?";
				Map row =jdbcTemplate.queryForMap(sql, cols[0], cols.length>1?cols[1]:"", impid);
				List<Object> paramProc = new ArrayList<Object>();
				List<Object> paramObj = new ArrayList<Object>();
				paramProc.add(row.get("xmlid"));
				paramProc.add(row.get("procname"));
				paramProc.add(row.get("proccnname"));
				paramProc.add(row.get("dbname"));
				paramProc.add(row.get("topiccode"));
				paramProc.add(row.get("cycletype"));
				paramProc.add(row.get("creater"));
				paramProc.add(row.get("curdutyer"));
				paramProc.add(row.get("state"));
				paramProc.add(row.get("state_date"));
				paramProc.add(row.get("team_code"));
				paramProc.add(row.get("xml"));
				paramProc.add(row.get("remark"));

				paramObj.add(row.get("xmlid"));
				paramObj.add(row.get("procname"));
				paramObj.add(row.get("proccnname"));
				paramObj.add(row.get("dbname"));
				paramObj.add(row.get("topiccode"));
				paramObj.add(row.get("cycletype"));
				paramObj.add(row.get("creater"));
				paramObj.add(row.get("curdutyer"));
				paramObj.add(row.get("state"));
				paramObj.add(row.get("state_date"));
				paramObj.add(row.get("team_code"));
				// The metaobj copy reuses the staged values but always sets objtype to PROC.
				paramObj.add("PROC");
				paramObj.add(row.get("remark"));
				String selectSql = "select * from proc where proc_name=? and dbname=?";
				// Only the proc table decides between update and insert, and metaobj follows the
				// same choice. On update, the name and database are appended to fill the two
				// trailing where-clause placeholders.
				int num = jdbcTemplate.queryForList(selectSql, cols[0], cols.length>1?cols[1]:"").size();
				if(num>0){
					paramProc.add(row.get("procname"));
					paramProc.add(row.get("dbname"));
					paramObj.add(row.get("procname"));
					paramObj.add(row.get("dbname"));
					updateProcParams.add(paramProc.toArray());
					updateObjParams.add(paramObj.toArray());

				}else{
					insertProcParams.add(paramProc.toArray());
					insertObjParams.add(paramObj.toArray());
					
				}
				// The proc and metaobj lists grow in step, so they are flushed in pairs at each
				// multiple of 20. With 45 new records, batches go out at 20 and 40, and the last 5
				// are sent after the loop.
				if ((insertProcParams.size() > 0) && (insertProcParams.size() % 20 == 0)) {
					jdbcTemplate.batchUpdate(insertProcSql.toString(), insertProcParams);
					jdbcTemplate.batchUpdate(insertObjSql.toString(), insertObjParams);
					insertProcParams.clear();
					insertObjParams.clear();
				}
				if ((updateProcParams.size() > 0) && (updateProcParams.size() % 20 == 0)) {
					jdbcTemplate.batchUpdate(updateProcSql.toString(), updateProcParams);
					jdbcTemplate.batchUpdate(updateObjSql.toString(), updateObjParams);
					updateProcParams.clear();
					updateObjParams.clear();
				}
			}
			if (insertProcParams.size() > 0) {
				jdbcTemplate.batchUpdate(insertProcSql.toString(), insertProcParams);
				insertProcParams.clear();
			}
			
			if (updateProcParams.size() > 0) {
				jdbcTemplate.batchUpdate(updateProcSql.toString(), updateProcParams);
				updateProcParams.clear();
			}
			if (insertObjParams.size() > 0) {
				jdbcTemplate.batchUpdate(insertObjSql.toString(), insertObjParams);
				insertObjParams.clear();
			}
			if (updateObjParams.size() > 0) {
				jdbcTemplate.batchUpdate(updateObjSql.toString(), updateObjParams);
				updateObjParams.clear();
			}
			
			return "成功导入";
		}catch(Exception e){
			e.printStackTrace();
			return "导入失败";
		}
	}

	/**
	 * Row 0 is skipped as a header. The result reads PROC,num,success,errors. success adds up the
	 * statement counts of the batches sent, not rows the database confirmed.
	 */
	private String saveExcel(List<?> list,String impid) throws Exception {
		String message = "PROC,";
		int num = 0;
		int success = 0;
		String err = "";
		try {
			// num starts at the full row count, including row 0, and loses one for each blank row.
			num = list.size();
			StringBuffer insertProcSql = new StringBuffer();
			insertProcSql.append(" insert into dag_imp_xls_proc(xmlid,procname,proccnname,dbname,topiccode,cycletype,creater,curdutyer,state,state_date,team_code,xml,remark,impid)");
			insertProcSql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)");

			List<Object[]> insertProcParams = new ArrayList<Object[]>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 日期时间格式，如 2020-01-01、2020/1/1、2020年1月1日 12点30分
			String reg = "(\\d{1,4}[-|\\/|年|\\.]\\d{1,2}[-|\\/|月|\\.]\\d{1,2}([日|号])?(\\s)*(\\d{1,2}([点|时])?((:)?\\d{1,2}(分)?((:)?\\d{1,2}(秒)?)?)?)?(\\s)*(PM|AM)?)"; 
			for (int i = 1; i < list.size(); i++) {
				int flag=0;
				// Each saved row gets its own generated xmlid; nothing here checks staging for an
				// earlier copy of the row.
				String commonXmlid = SimpleKey.genUuid(32);
				String[] str = (String[]) list.get(i);
				List<Object> paramProc = new ArrayList<Object>();
				// A row is blank when its first 12 cells are all empty strings; it is skipped
				// without an error.
				boolean isnull=true;
				for(int j=0;j<12&&j<str.length;j++)
					if(!"".equals(str[j]))
						isnull=false;
				if(isnull){
					num--;
				}else if(str.length<12){
					err += "数据不完整;";
				}else if(!"".equals(str[0])&&!"".equals(str[2])){
					String xmlid="";
					// 合法日期取日期部分，否则使用当天日期
					if(str[8]!=""&&str[8]!=null)
						if(Pattern.matches(reg,str[8])){
						// For 2020年1月1日 12点30分, the separators become dashes, giving 2020-1-1-
						// 12点30分. The second replacement then keeps only 2020-1-1.
						String date=str[8].replaceAll("[-|\\/|年|月|日|号|\\.]", "-").trim().replaceAll("(?s)^(\\d{1,4}-\\d{1,2}-\\d{1,2}).*$", "$1");
						// The result is capped at 10 characters, the length of a yyyy-MM-dd date.
						str[8]=date.substring(0,Math.min(10,date.length()));
						}
						else
						str[8]=sdf.format(new Date());
					else
						str[8]=sdf.format(new Date());
					paramProc.add(commonXmlid);
					paramProc.add(str[0]);
					paramProc.add(str[1]);
					paramProc.add(str[2]);
					paramProc.add(str[3]);
					paramProc.add(str[4]);
					paramProc.add(str[5]);
					paramProc.add(str[6]);
					paramProc.add(str[7]);
					paramProc.add(str[8]);
					paramProc.add(str[9]);
					paramProc.add(str[10]);
					paramProc.add(str[11]);
					paramProc.add(impid);
					insertProcParams.add(paramProc.toArray());
	
					if ((insertProcParams.size() > 0) && (insertProcParams.size() % 20 == 0)) {
						success += this.jdbcTemplate.batchUpdate(insertProcSql.toString(), insertProcParams).length;
						insertProcParams.clear();
					}
				}else{
					err += "程序名和数据库名不完整;";
				}
			}

			// Rows left below a full batch of 20 are written and counted here.
			if (insertProcParams.size() > 0) {
				success += jdbcTemplate.batchUpdate(insertProcSql.toString(), insertProcParams).length;
				insertProcParams.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return message+num+","+success+","+err;
	}
	
}
