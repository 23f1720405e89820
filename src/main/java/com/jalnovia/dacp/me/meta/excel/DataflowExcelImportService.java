/*
 * Imports data flows from Excel in two stages. parserExcel reads the file and hands the first list
 * to saveExcel, which checks rows, normalises the state date and stages valid rows in
 * dag_imp_xls_dataflow under batch id impid. importDf later loads the staged rows named in a text
 * of flowcode,dbname records and inserts or updates each one in both transflow and metaobj, in
 * batches of 20.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataflowExcelImportService {

	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	private static DataflowExcelImportService dataflowExcelImportService = new DataflowExcelImportService();

	/**
	 * 获得实例
	 * @return DataflowExcelImportService
	 */
	public static DataflowExcelImportService getInstance(){
		return dataflowExcelImportService;
	}

	/**
	 * 解析Excel
	 * @param file Excel文件
	 * @return String
	 * @throws Exception
	 */
	public String parserExcel(File file,String impid) throws Exception{
		String message = "";
		try{
			JxlExcelReader jxl = JxlExcelReader.getInsatnce();
			// Only the first element of the reader's result is saved. An empty result makes get(0)
			// throw, and that exception is printed and rethrown.
			List<ArrayList> lists = jxl.readExcel(file);
			message = saveExcel(lists.get(0),impid);
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		return message;
	}

	/**
	 * 将流程和对象数据导入流程表和对象表
	 * @param store 存储从excel读取的流程和对象数据
	 * @return String
	 */
	public String importDf(String store,String impid){
		// Returns 成功导入 on success or 导入失败 after any exception; failures are reported only through
		// this text, not thrown.
		return importToDf(store,impid);
	}



	/**
	 * 将流程和对象数据导入流程表和对象表
	 * @param store 存储从excel读取的流程和对象数据
	 * @return String
	 */
	private String importToDf(String store,String impid){
		// Records end with }. For example, "F1,DB1}F2}" splits to ["F1,DB1", "F2"], because split
		// drops the trailing empty piece. Each record is then split on commas.
		String[] rows = store.split("}");//一行记录以"}"结束标记
		try {
			StringBuffer insertDfSql = new StringBuffer();//将流程导入流程表的sql语句
			StringBuffer updateDfSql = new StringBuffer();//更新流程表的sql语句
			StringBuffer insertObjSql = new StringBuffer();//将流程导入对象表的sql语句
			StringBuffer updateObjSql = new StringBuffer();//更新对象表的sql语句

			// Column order must match the order in which values are added below: 13 values for
			// inserts, and for updates the same 13 SET values plus flowcode and dbname for the
			// WHERE clause.
			insertDfSql.append(" insert into transflow(xmlid,flowcode,flowname,dbname,topiccode,cycletype,creater,curdutyer,state,state_date,team_code,xml,remark)");
			insertDfSql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?)");

			insertObjSql.append(" insert into metaobj(xmlid,objname,objcnname,dbname,topiccode,cycletype,creater,curdutyer,state,state_date,team_code,objtype,remark)");
			insertObjSql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?)");

			updateDfSql.append(" update transflow set xmlid=?,flowcode=?,flowname=?,dbname=?,topiccode=?,cycletype=?,creater=?,curdutyer=?,state=?,state_date=?,team_code=?,xml=?,remark=? where flowcode=? and dbname=?");
			updateObjSql.append(" update metaobj set xmlid=?,objname=?,objcnname=?,dbname=?,topiccode=?,cycletype=?,creater=?,curdutyer=?,state=?,state_date=?,team_code=?,objtype=?,remark=? where objname=? and dbname=?");

			List<Object[]> insertDfParams = new ArrayList<Object[]>();
			List<Object[]> updateDfParams = new ArrayList<Object[]>();
			List<Object[]> insertObjParams = new ArrayList<Object[]>();
			List<Object[]> updateObjParams = new ArrayList<Object[]>();

			for (int i = 0; i < rows.length; i++) {
				String[] cols = rows[i].split(",");
				String sql="";
				Object[] args;
				// With only a flowcode, the staged row is matched on an empty dbname. For example,
				// record "F2" queries flowcode F2 with dbname '' in batch impid.
				if(cols.length>1){
					 sql = "select * from dag_imp_xls_dataflow where flowcode=? and dbname=? and impid=?";
					 args = new Object[]{cols[0], cols[1], impid};
				}else{
					 sql = "select * from dag_imp_xls_dataflow where flowcode=? and dbname='' and impid=?";
					 args = new Object[]{cols[0], impid};
				}
				Map row = jdbcTemplate.queryForMap(sql, args);

				List<Object> paramDf = new ArrayList<Object>();
				List<Object> paramObj = new ArrayList<Object>();

				paramDf.add(row.get("xmlid"));
				paramDf.add(row.get("flowcode"));
				paramDf.add(row.get("flowcnname"));
				paramDf.add(row.get("dbname"));
				paramDf.add(row.get("topiccode"));
				paramDf.add(row.get("cycletype"));
				paramDf.add(row.get("creater"));
				paramDf.add(row.get("curdutyer"));
				paramDf.add(row.get("state"));
				paramDf.add(row.get("state_date"));
				paramDf.add(row.get("team_code"));
				paramDf.add(row.get("xml"));
				paramDf.add(row.get("remark"));

				// metaobj gets the same values as transflow, with flowcode as objname, flowcnname
				// as objcnname and the fixed objtype DATAFLOW.
				paramObj.add(row.get("xmlid"));
				paramObj.add(row.get("flowcode"));
				paramObj.add(row.get("flowcnname"));
				paramObj.add(row.get("dbname"));
				paramObj.add(row.get("topiccode"));
				paramObj.add(row.get("cycletype"));
				paramObj.add(row.get("creater"));
				paramObj.add(row.get("curdutyer"));
				paramObj.add(row.get("state"));
				paramObj.add(row.get("state_date"));
				paramObj.add(row.get("team_code"));
				paramObj.add("DATAFLOW");
				paramObj.add(row.get("remark"));

				String selectSql = "select * from transflow where flowcode=? and dbname=?";
				// Existence in transflow alone decides between update and insert for both tables;
				// metaobj is not queried. A missing dbname is compared as an empty string,
				// matching the lookup above.
				int num = jdbcTemplate.queryForList(selectSql, cols[0], cols.length > 1 ? cols[1] : "").size();
				//流程表中已经存储了该流程
				if(num>0){
					paramDf.add(row.get("flowcode"));
					paramDf.add(row.get("dbname"));

					paramObj.add(row.get("flowcode"));
					paramObj.add(row.get("dbname"));

					updateDfParams.add(paramDf.toArray());
					updateObjParams.add(paramObj.toArray());
				}else{//流程表中没有存储该流程
					insertDfParams.add(paramDf.toArray());
					insertObjParams.add(paramObj.toArray());
				}

				// The insert lists for both tables grow together, so both are flushed at 20
				// entries. For example, the 20th new flow sends 20 transflow and 20 metaobj
				// inserts. Updates are flushed the same way.
				if(insertDfParams.size()>0&&insertDfParams.size()%20==0){
					jdbcTemplate.batchUpdate(insertDfSql.toString(),insertDfParams);
					jdbcTemplate.batchUpdate(insertObjSql.toString(),insertObjParams);
					insertDfParams.clear();
					insertObjParams.clear();
				}
				if(updateDfParams.size()>0&&updateDfParams.size()%20 == 0){
					jdbcTemplate.batchUpdate(updateDfSql.toString(),updateDfParams);
					jdbcTemplate.batchUpdate(updateObjSql.toString(),updateObjParams);
					updateDfParams.clear();
					updateObjParams.clear();
				}

			}

			// Sends whatever is left below 20 in each list after the loop, transflow first and
			// then metaobj.
			if(insertDfParams.size()>0){
				jdbcTemplate.batchUpdate(insertDfSql.toString(),insertDfParams);
				insertDfParams.clear();
			}
			if(updateDfParams.size()>0){
				jdbcTemplate.batchUpdate(updateDfSql.toString(),updateDfParams);
				updateDfParams.clear();
			}
			if(insertObjParams.size()>0){
				jdbcTemplate.batchUpdate(insertObjSql.toString(),insertObjParams);
				insertObjParams.clear();
			}
			if(updateObjParams.size()>0){
				jdbcTemplate.batchUpdate(updateObjSql.toString(),updateObjParams);
				updateObjParams.clear();
			}

		} catch (Exception e) {
			// Any exception ends the whole import; batches flushed before it are not undone by
			// this method.
			e.printStackTrace();
			return "导入失败";
		}

		return "成功导入";
	}




	/**
	 * 存储流程和对象导入信息
	 * @param list
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private String saveExcel(List list,String impid) throws Exception{
		String message = "DATAFLOW,";
		int num = 0;//总共成功以及失败的行数
		int success = 0;//总共成功的行数
		String err = "";
		try{
			 // num starts at list.size(), which counts the first row even though the loop skips
			 // it. It then drops by one for each blank row.
			 num += list.size();
			StringBuffer insertDfSql = new StringBuffer();
			insertDfSql.append(" insert into dag_imp_xls_dataflow(xmlid,flowcode,flowcnname,dbname,topiccode,cycletype,creater,curdutyer,state,state_date,team_code,xml,remark,impid)");
			insertDfSql.append(" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)");
			List<Object[]> insertDfParams = new ArrayList<Object[]>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Accepts a year of one to four digits, and month and day separated by -, /, 年, . or
			// |. An optional 日 or 号, a time part and AM or PM may follow.
			String reg = "(\\d{1,4}[-|\\/|年|\\.]\\d{1,2}[-|\\/|月|\\.]\\d{1,2}([日|号])?(\\s)*(\\d{1,2}([点|时])?((:)?\\d{1,2}(分)?((:)?\\d{1,2}(秒)?)?)?)?(\\s)*(PM|AM)?)";
			for(int i = 1 ;i<list.size() ;i++){//从第二行开始
				int flag = 0;
				// A new key is made for every row, including rows that are later rejected, and it
				// becomes this row's xmlid in the staging table.
				String commonXmlid= SimpleKey.genUuid(32);
				String[] str = (String[])list.get(i);//String字符数组，记录本行所有数据
				List<Object> paramDf = new ArrayList<Object>();//依次表示：xmlid,code,name,dbname,topic,周期,创建人,当前核对人,核对状态,核对状态日期,所属地市,xml描述,备注,导入批次
				boolean isnull = true;
				// Only the first 12 cells decide blankness; a row whose first 12 cells are all
				// empty is dropped without an error message.
				for(int j = 0;j < 12 && j < str.length;j++){//判断当前行是否为空
					if(!"".equals(str[j])){
					    isnull = false;
					}
				}
				if(isnull){
					num--;//如果该行为空
				}else if(str.length < 12){//若该行记录的条数小于12条
					err = err + "数据不完整;";
				}else if("".equals(str[0]) ||  "".equals(str[2])){//如果流程code或者 数据库为空，则该行不导入数据库
					err = err + "流程名、数据库名等为空;";
				}else{
					String xmlid = "";
					//校对状态时间格式
					if(
						str[8]!="" && str[8]!= null
					){
						// Year, month and day are taken, with month and day padded to two
						// digits, so "yyyy/M/d hh:mm" becomes "yyyy-MM-dd".
						if(Pattern.matches(reg,str[8])){//若excel中第九列时间格式符合日期格式,将其他格式符号改变成“-”
							Matcher m = Pattern.compile("(\\d{1,4})[-|\\/|年|\\.](\\d{1,2})[-|\\/|月|\\.](\\d{1,2})").matcher(str[8]);
							m.lookingAt();
							// lookingAt reads only the date prefix, so any time part is dropped;
							// the year is kept as written, without padding.
							str[8]=String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
						}else{//若第九列时间格式不对,将当前时间视为该列时间
							str[8]=sdf.format(new Date());
						}
					}else{//若第九列时间为空,将当前时间视为该列时间
						str[8]=sdf.format(new Date());
					}

					paramDf.add(commonXmlid);
					paramDf.add(str[0]);//flowcode
					paramDf.add(str[1]);//flowcnname
					paramDf.add(str[2]);//dbname
					paramDf.add(str[3]);//topiccode
					paramDf.add(str[4]);//cycletype
					paramDf.add(str[5]);//creater
					paramDf.add(str[6]);//curdutyer
					paramDf.add(str[7]);//state
					paramDf.add(str[8]);//state_date
					paramDf.add(str[9]);//team_code
					paramDf.add(str[10]);//xml
					paramDf.add(str[11]);  //备注
					paramDf.add(impid);  //本次excel导入


					insertDfParams.add(paramDf.toArray());

					if(insertDfParams.size()>0&&insertDfParams.size()%20 == 0){
						// Every 20 queued rows are sent and cleared. success grows by the length
						// of the array that batchUpdate returns for that batch.
						success += jdbcTemplate.batchUpdate(insertDfSql.toString(),insertDfParams).length;
						insertDfParams.clear();
					}
				}
			}
			if(insertDfParams.size()>0){
				success += jdbcTemplate.batchUpdate(insertDfSql.toString(),insertDfParams).length;
				insertDfParams.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return message + num + "," + success + "," + err ;
	}

}
