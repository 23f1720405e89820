/*
 * Imports data lineage from an Excel workbook into two tables: rows of the first sheet become
 * table-level links in transdatamap, and rows of the second sheet become column-level links in
 * transmap. parserExcel reads every sheet through JxlExcelReader, then hands sheet 0 to
 * dealTransdatamap and sheet 1 to dealTransmap, in that order. Each usable row is checked by an
 * isExisted overload and inserted by the matching add method only when no link is found. One
 * eagerly built instance, reached through getInstance, holds the JdbcTemplate that all queries and
 * inserts share.
 */
package com.jalnovia.dacp.me.meta.excel;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransDataExcelImportService {
	
	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	
	private static TransDataExcelImportService transDataExcelImportService = new TransDataExcelImportService();
	
	 public static TransDataExcelImportService getInstance(){
	        return transDataExcelImportService;
	 }
	 
	 /**
	  * 处理excel文件
	 * @throws Exception 
	  */
	 public String parserExcel(File file) throws Exception{
		 // Only the first sheet's summary ends up here, because dealTransmap returns nothing.
		 String message ="";
		 try {			
		 JxlExcelReader jxl = JxlExcelReader.getInsatnce();
		 // The workbook needs at least two sheets, since indexes 0 and 1 are taken next and
		 // List.get throws for a missing one.
		 List<ArrayList> sheets = jxl.readExcel(file);
		 //第一张是表级数据，第二张表是字段级数据，先读第一张
		 String transdatamap =dealTransdatamap(sheets.get(0));
		 message=message+transdatamap;
		 // Runs only after the whole table-level sheet is done, so an exception there stops the
		 // import before any column rows are read.
		 dealTransmap(sheets.get(1));
		 } catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		 } 
		return message; 
	 }
	 /**
	  * 处理TRANSDATAMAP
	 * @throws Exception 
	  */
	 private String dealTransdatamap(ArrayList sheet) throws Exception{
		 // The result is prefix, row count, insert count, then errors. For example, a header, one
		 // blank row and two filled rows where one already exists give num 3 (four rows minus the
		 // blank) and success 1 when the insert reports one row, plus one already-exists note.
		 String message="TRANSMAP,";
		String err=""; 
		int num=0,success=0;
		 try {
			 num+=sheet.size();
		        List<TransDataMap> ts = new ArrayList<TransDataMap>();
		        for(int i=1;i<sheet.size();i++){//不读第一行
	        		String[] cells = (String[]) sheet.get(i);
	        		boolean isnull=true;
	        		// Cells 0 to 7 are read before any length check, so every row array needs at
	        		// least eight entries.
	        		for(int j=0;j<8;j++){
	        			if(!"".equals(cells[j])){
	        				isnull=false;
	        			}
	        		}
	        		if(isnull){
	        			num--;
	        		}else{
	        			// A non-blank row is imported only if column 0 holds a name. Columns 1 to
	        			// 7 are target db, target, target type, source db, source, source type and
	        			// state.
	        			if(cells.length>=8&&!"".equals(cells[0])){//excel中的数据没有描述
		            		TransDataMap t = new TransDataMap();
		            		t.setTransName(cells[0]);
		            		t.setTargetDb(cells[1]);
		            		t.setTarget(cells[2]);
		            		t.setTaggettype(cells[3]);
		            		t.setSourceDb(cells[4]);
		            		t.setSource(cells[5]);
		            		t.setSourcetype(cells[6]);
		            		t.setState(cells[7]);
		            		ts.add(t);		            		
		            		// The row is inserted only when no link has the same target, source
		            		// and state, and success grows by the update count.
		            		if(!isExisted(t)){
		            			success+=addTransdatamap(t);
		            		}else{
		            			err+="该数据已经存在;";
		            		}
		            	}else{
		            		err+="表血缘关系数据不完整";
		            	}
	        		}	        		
	        		
	        	}
		 	} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		 }
		 return message+num+","+success+","+err;
	 }
	 
	 /**
	  * 处理TRANSMAP
	 * @throws Exception 
	  */
	 private void dealTransmap(ArrayList sheet) throws Exception{
		 try {
			 List<TransDataMap> ts = new ArrayList<TransDataMap>();
		        // Column rows need at least ten cells: name, target db, target, target column,
		        // target type, source db, source, source column, source type and state. Rows with
		        // an empty name are skipped with no message.
		        for(int i=1;i<sheet.size();i++){//不读第一行
		        	String[] cells = (String[]) sheet.get(i);
		        	TransMap t = new TransMap();
		        	if(!"".equals(cells[0])){//excel中的数据没有描述
		        		t.setTransName(cells[0]);
		        		t.setTargetDb(cells[1]);
		        		t.setTarget(cells[2]);
		        		t.setTargetColName(cells[3]);
		        		t.setTaggettype(cells[4]);
		        		t.setSourceDb(cells[5]);
		        		t.setSource(cells[6]);
		        		t.setSourceColName(cells[7]);
		        		t.setSourcetype(cells[8]);
		        		t.setState(cells[9]);
		        		ts.add(t);
		        		
		        		// Because t is declared as TransMap, the compiler picks the TransMap
		        		// overload, which matches on columns. A duplicate is skipped silently, and
		        		// the insert count is ignored.
		        		if(!isExisted(t)){
		        			addTransmap(t);
		        		}
		        	}		        	
		        }
		 	} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		 }
	 }
	 
	 /**
	  * 判断是否存在
	 * @throws Exception 
	  */
	 private boolean isExisted(TransDataMap t) throws Exception{
		 boolean flag=false;
		 try {
			 List list = null;
			String sql="select transname from transdatamap where target=? and source=? and STATE=? ";
			List param = new ArrayList();
			// Tables are stored as db.name, so targetDb dw and target orders are matched as
			// dw.orders. The trans name is not compared.
			param.add(t.getTargetDb()+"."+t.getTarget());
			param.add(t.getSourceDb()+"."+t.getSource());
			param.add(t.getState());
			list = jdbcTemplate.queryForList(sql,param.toArray());
			if(list.size()>0){
				flag=true;
			}
		 	} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		 }
		return flag; 
		 
	 }
	 
	 /**
	  * 添加血缘关系
	 * @throws Exception 
	  */
	 private int addTransdatamap(TransDataMap t) throws Exception{
		 int i=0;
		 try {
			String sql ="insert INTO transdatamap(transname,target,source,remark,state,transtype,taggettype,sourcetype,state_date)"
					+ "VALUES(?,?,?,?,? ,?,?,?,?)";
			List param = new ArrayList();
			param.add(t.getTransName());
			param.add(t.getTargetDb()+"."+t.getTarget());
			param.add(t.getSourceDb()+"."+t.getSource());
			param.add("excel关系导入");
			param.add(t.getState());
			param.add("ETL");
			param.add(t.getTaggettype());
			param.add(t.getSourcetype());
			param.add(DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			i = jdbcTemplate.update(sql, param.toArray());
		 	} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		 }
		return i;
	 }
	 
	 /**
	  * 是否存在
	 * @throws Exception 
	  */
	 public boolean isExisted(TransMap t) throws Exception{
		 boolean flag=false;
		 try {
			// Unlike the table-level check, state is left out of this match.
			String sql ="select transname from transmap where targetdataname=? and targetcolname=? and sourcedataname=? and sourcecolname=? ";
			List param = new ArrayList();
			param.add(t.getTargetDb()+"."+t.getTarget());
			param.add(t.getTargetColName());
			param.add(t.getSourceDb()+"."+t.getSource());
			param.add(t.getSourceColName());
			List list = null;
			list = jdbcTemplate.queryForList(sql,param.toArray());
			if(list.size()>0){
				flag=true;
			}
		 	} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		 }
		return flag; 
	 }
	 
	 /**
	  * 添加字段血缘
	  */
	 public int addTransmap(TransMap t) throws Exception{
		 int i=0;
		 try {
			// The remark comes from the object, and dealTransmap never sets it, so imported rows
			// pass the field's default, null.
			String sql="INSERT INTO transmap(transname,targetdataname,targetcolname,sourcedataname,sourcecolname,remark,state,state_date)"
				+ "values(?,?,?,?,? ,?,?,?)";
			List param = new ArrayList();
			param.add(t.getTransName());
			param.add(t.getTargetDb()+"."+t.getTarget());
			param.add(t.getTargetColName());
			param.add(t.getSourceDb()+"."+t.getSource());
			param.add(t.getSourceColName());
			param.add(t.getRemark());
			param.add(t.getState());
			param.add(DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			i = jdbcTemplate.update(sql, param.toArray());
		 	} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		 }
		return i;
	 }
}
