/*
 * Loads table and column metadata from an Excel workbook into staging tables, then copies staged
 * rows into the live metadata tables. parserExcel reads every sheet through JxlExcelReader and
 * writes sheet 0 to dag_imp_xls_tab and every later sheet to dag_imp_xls_col, tagging each row
 * with impid. importTable later takes a list of table keys and looks each one up in staging under
 * that same impid, so staging must be filled first. Each table is then inserted into or updated in
 * tablefile and metaobj, and its column_val rows are replaced. Writes are collected and sent in
 * batches of 20.
 */
package com.jalnovia.dacp.me.meta.excel;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class ExcelImportService {
	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	/**
	 * Eagerly created shared instance; its only state is jdbcTemplate.
	 */
	private static ExcelImportService excelImportService = new ExcelImportService();
	
	public static ExcelImportService getInstance(){
		return excelImportService;
	}
	
	public String parserExcel(File file,String impid) throws Exception{
		String message="";
		try {
			JxlExcelReader jxl = JxlExcelReader.getInsatnce();
			// One list per sheet, in sheet order; each list holds String[] rows with the header
			// row at index 0, which both save methods skip.
			List<ArrayList> lists = jxl.readExcel(file);
			
			// 第一个工作表是表信息，其余工作表是字段信息
			message = saveExcelTab(lists.get(0),impid);
			
			for(int i=1;i<lists.size();i++){
				// Column sheets report no counts, so the returned message describes the table
				// sheet only.
				saveExcelCol(lists.get(i),impid);
			}
			return message;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rows already batched into staging stay there when a later sheet fails.
			throw ex;
		}
	}
	
	public String importTable(String store,String impid){
		return importToTab(store,impid);
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A store of "T1,DB1}T2,DB2,S2" splits into two keys: (T1, DB1, "") and (T2, DB2, S2).
	 */
	private String importToTab(String store,String impid) {
		// 记录之间以 } 分隔，字段之间以 , 分隔：表名,数据库名[,schema]
		String[] rows = store.split("}");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			StringBuffer insertTabSql = new StringBuffer();
			StringBuffer updateTabSql = new StringBuffer();
			StringBuffer insertObjSql = new StringBuffer();
			StringBuffer updateObjSql = new StringBuffer();
			insertTabSql.append(" insert into tablefile(xmlid,dataname,datacnname,dbname,cycletype,level_val,topiccode,schema_name,creater,curdutyer,datefield,datefmt,delimiter,team_code,remark)");
			insertTabSql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)");
			insertObjSql.append(" insert into metaobj(xmlid,objname,objcnname,dbname,topiccode,cycletype,creater,curdutyer,state,state_date,team_code,objtype,remark)");
			insertObjSql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?)");
			
			updateTabSql.append(" update tablefile set xmlid=?,dataname=?,datacnname=?,dbname=?,cycletype=?,level_val=?,topiccode=?,schema_name=?,creater=?,curdutyer=?,datefield=?,datefmt=?,delimiter=?,team_code=?,remark=? where dataname=? and dbname=? and schema_name=?");
			updateObjSql.append(" update metaobj set xmlid=?,objname=?,objcnname=?,dbname=?,topiccode=?,cycletype=?,creater=?,curdutyer=?,state=?,state_date=?,team_code=?,objtype=?,remark=? where objname=? and dbname=?");
			
			List<Object[]> insertTabParams = new ArrayList<Object[]>();
			List<Object[]> updateTabParams = new ArrayList<Object[]>();
			List<Object[]> insertObjParams = new ArrayList<Object[]>();
			List<Object[]> updateObjParams = new ArrayList<Object[]>();
			for(int i=0;i<rows.length;i++){
				String[] cols=rows[i].split(",");
				String schema_name="";
				// With only two fields the schema stays "", so the lookup matches only staging
				// rows stored with an empty schema.
				if(cols.length>2)
					schema_name = cols[2];
				String sql ="select * from dag_imp_xls_tab where dataname='"+escapeSql(cols[0])+"' and dbname='"+escapeSql(cols[1])+"' and schema_name='"+escapeSql(schema_name)+"' and impid='"+escapeSql(impid)+"'";
				Map row =jdbcTemplate.queryForMap(sql);
				List<Object> paramTab = new ArrayList<Object>();
				List<Object> paramObj = new ArrayList<Object>();
				paramTab.add(row.get("xmlid"));
				paramTab.add(row.get("dataname"));
				paramTab.add(row.get("datacnname"));
				paramTab.add(row.get("dbname"));
				paramTab.add(row.get("cycletype"));
				paramTab.add(row.get("level_val"));
				paramTab.add(row.get("topiccode"));
				paramTab.add(row.get("schema_name"));
				paramTab.add(row.get("creater"));
				paramTab.add(row.get("curdutyer"));
				paramTab.add(row.get("datefield"));
				paramTab.add(row.get("datefmt"));
				// The staging column delimiter_val feeds tablefile.delimiter.
				paramTab.add(row.get("delimiter_val"));
				paramTab.add(row.get("team_code"));
				paramTab.add(row.get("remark"));
				paramObj.add(row.get("xmlid"));
				paramObj.add(row.get("dataname"));
				paramObj.add(row.get("datacnname"));
				paramObj.add(row.get("dbname"));
				paramObj.add(row.get("topiccode"));
				paramObj.add(row.get("cycletype"));
				paramObj.add(row.get("creater"));
				paramObj.add(row.get("curdutyer"));
				paramObj.add(row.get("state"));
				// state_date is the import time as text, not a value from staging.
				paramObj.add(sdf.format(new Date()));
				paramObj.add(row.get("team_code"));
				// objtype is fixed to "TAB" for every object written here.
				paramObj.add("TAB");
				paramObj.add(row.get("remark"));
				String selectSql = "select * from tablefile where dataname='"+escapeSql(cols[0])+"' and dbname='"+escapeSql(cols[1])+"' and schema_name='"+escapeSql(schema_name)+"'";
				int num = jdbcTemplate.queryForList(selectSql).size();
				// Any existing tablefile row with the same key sends this table down the update
				// path.
				if(num>0){
					// The key values go after the 15 set values so the array lines up with
					// updateTabSql's 18 placeholders; metaobj gets 13 plus 2 for its 15.
					paramTab.add(row.get("dataname"));
					paramTab.add(row.get("dbname"));
					paramTab.add(row.get("schema_name"));
					paramObj.add(row.get("dataname"));
					paramObj.add(row.get("dbname"));
					updateTabParams.add(paramTab.toArray());
					updateObjParams.add(paramObj.toArray());
					// Columns are replaced at once in their own transaction, before this table's
					// batch is flushed.
					importToCol((String)row.get("xmlid"),impid);

				}else{
					insertTabParams.add(paramTab.toArray());
					insertObjParams.add(paramObj.toArray());
					importToCol((String)row.get("xmlid"),impid);
				}
				// Lists are cleared after each flush, so this fires each time exactly 20 rows are
				// pending; the tab and obj lists grow together and are flushed as a pair.
				if ((insertTabParams.size() > 0) && (insertTabParams.size() % 20 == 0)) {
					jdbcTemplate.batchUpdate(insertTabSql.toString(), insertTabParams);
					jdbcTemplate.batchUpdate(insertObjSql.toString(), insertObjParams);
					insertTabParams.clear();
					insertObjParams.clear();
				}
				if ((updateTabParams.size() > 0) && (updateTabParams.size() % 20 == 0)) {
					jdbcTemplate.batchUpdate(updateTabSql.toString(), updateTabParams);
					jdbcTemplate.batchUpdate(updateObjSql.toString(), updateObjParams);
					updateTabParams.clear();
					updateObjParams.clear();
				}
			}
			// Sends what is left after the loop, fewer than 20 rows per list.
			if (insertTabParams.size() > 0) {
				jdbcTemplate.batchUpdate(insertTabSql.toString(), insertTabParams);
				insertTabParams.clear();
			}
			
			if (updateTabParams.size() > 0) {
				jdbcTemplate.batchUpdate(updateTabSql.toString(), updateTabParams);
				updateTabParams.clear();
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
	 * Copies the staged columns of one table into column_val, matched by xmlid and impid.
	 */
	private void importToCol(final String xmlid,final String impid) {
			// 删除和插入在同一事务中：插入失败时删除回滚，错误抛给调用方
			new TransactionTemplate(new DataSourceTransactionManager(jdbcTemplate.getDataSource())).execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(TransactionStatus status) {
				// Deleting first makes a re-import replace the table's columns instead of adding
				// duplicates.
				jdbcTemplate.update("delete from column_val where xmlid='"+escapeSql(xmlid)+"'");
				jdbcTemplate.update("insert into column_val(xmlid,dataname,colname,colcnname,datatype,col_seq,key_seq,party_seq,precision_val,default_value,remark) " +
						" select xmlid,dataname,colname,colcnname,datatype,col_seq,key_seq,party_seq,precision_val,default_value,remark" +
						" from dag_imp_xls_col where xmlid='"+escapeSql(xmlid)+"' and impid='"+escapeSql(impid)+"'");
				}
			});
	}

	/**
	 * Returns "TAB,<num>,<success>,<err>"; for a sheet of a header plus 4 rows, one blank and
	 * three valid, this gives "TAB,4,3,".
	 */
	private String saveExcelTab(List list,String impid) throws Exception {
		String message = "TAB,";
		int num = 0;
		int success = 0;
		String err = "";
		try {
			// num starts at the full row count, header included, and loses one for each blank row.
			num = list.size();
			StringBuffer sql = new StringBuffer();
			sql.append(" insert into dag_imp_xls_tab(xmlid,dataname,datacnname,dbname,cycletype,level_val,topiccode,schema_name,creater,curdutyer,datefield,datefmt,delimiter_val,team_code,remark,impid)");
			sql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?)");

			List<Object[]> params = new ArrayList<Object[]>();
			for (int i = 1; i < list.size(); i++) {
				String[] str = (String[]) list.get(i);
				List param = new ArrayList();
				boolean isnull=true;
				// Only the first 15 cells decide whether a row is blank.
				for(int j=0;j<15&&j<str.length;j++)
					if(!"".equals(str[j]))
						isnull=false;
				if(isnull){
					num--;
				}else if(str.length<15){
					err += "数据不完整;";
				}else if(!"".equals(str[0])&&!"".equals(str[3])){
					param.add(str[0]);
					param.add(str[1]);
					param.add(str[2]);
					param.add(str[3]);
					param.add(str[4]);
					param.add(str[5]);
					param.add(str[6]);
					param.add(str[7]);
					param.add(str[8]);
					param.add(str[9]);
					param.add(str[10]);
					param.add(str[11]);
					param.add(str[12]);
					param.add(str[13]);
					param.add(str[14]);
					param.add(impid);
					params.add(param.toArray());
	
					if ((params.size() > 0) && (params.size() % 20 == 0)) {
						// success adds the length of the batch result array, one entry per
						// statement sent.
						success += this.jdbcTemplate.batchUpdate(sql.toString(), params).length;
						params.clear();
					}
				}else{
					err += "表名、数据库名等为空;";
				}
			}

			if (params.size() > 0) {
				success += jdbcTemplate.batchUpdate(sql.toString(), params).length;
				params.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return message+num+","+success+","+err;
	}
	
	/**
	 * Stages the rows of one column sheet under impid; rows after the first one whose first cell
	 * is empty are ignored.
	 */
	private void saveExcelCol(List list,String impid) throws Exception {
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(" insert into dag_imp_xls_col(XMLID,DATANAME,COLNAME,COLCNNAME,DATATYPE,COL_SEQ,KEY_SEQ,PARTY_SEQ,PRECISION_VAL,DEFAULT_VALUE,REMARK,IMPID)");
			sql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?)");

			List<Object[]> params = new ArrayList<Object[]>();
			for (int i = 1; i < list.size(); i++) {
				// A row with fewer than 11 cells throws and ends this sheet's import.
				String[] str = (String[]) list.get(i);
				List param = new ArrayList();
				if("".equals(str[0]))
					break;
				param.add(str[0]);
				param.add(str[1]);
				param.add(str[2]);
				param.add(str[3]);
				param.add(str[4]);
				// Cells made only of digits are parsed, and anything else becomes 0: "3" gives 3,
				// while "" or "-1" gives 0; digits too large for an int make parseInt throw.
				param.add(str[5].matches("[0-9]+")?Integer.parseInt(str[5]):0);
				param.add(str[6].matches("[0-9]+")?Integer.parseInt(str[6]):0);
				param.add(str[7].matches("[0-9]+")?Integer.parseInt(str[7]):0);
				param.add(str[8].matches("[0-9]+")?Integer.parseInt(str[8]):0);
				param.add(str[9]);
				param.add(str[10]);
				param.add(impid);
				params.add(param.toArray());

				// The same flush rule as the other batches: 20 rows at a time.
				if ((params.size() > 0) && (params.size() % 20 == 0)) {
					jdbcTemplate.batchUpdate(sql.toString(), params);
					params.clear();
				}
			}

			if (params.size() > 0) {
				jdbcTemplate.batchUpdate(sql.toString(), params);
				params.clear();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
