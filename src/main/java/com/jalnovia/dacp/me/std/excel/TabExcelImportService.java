/*
 * Imports spreadsheet rows into dictionary tables through JDBC. The multipart entry points parse
 * an upload with JxlExcelReader and pass the first sheet to a list-based saver. That saver
 * validates every data row, inserts the rows that pass, and logs each row's outcome in an uplist
 * table under one batch id, which it returns. The File-based entry points read a workbook and
 * insert only rows with no matching record already in the table. All methods share the one
 * jdbcTemplate and reader held in fields.
 */
package com.jalnovia.dacp.me.std.excel;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.SimpleKey;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class TabExcelImportService {

	/**
	 * Built directly rather than injected. Every query and insert in this class goes through this
	 * one instance.
	 */
	private  JdbcTemplate jdbcTemplate = new JdbcTemplate();
	
    /**
     * Obtained once and reused by the multipart entry points; the File-based entry points fetch
     * their own reader locally.
     */
    JxlExcelReader jxl = JxlExcelReader.getInsatnce();
	
    /**
     * Eager static instance. With the private constructor, getInstance always hands out this same
     * object and its fields.
     */
    private static  TabExcelImportService excelImportService = new TabExcelImportService();
    
    private TabExcelImportService(){}
    
    public static TabExcelImportService getInstance(){
    	return excelImportService;
    }

    @SuppressWarnings("rawtypes")
    public String saveFieldDict(MultipartFile file) throws Exception {
        // Only the first sheet, lists.get(0), is imported. A workbook with no sheets makes get
        // throw before anything is written.
        List<ArrayList> lists = jxl.parseExcel(file);
        return saveFieldDictFromList(lists.get(0));
    }
    
    @SuppressWarnings("rawtypes")
    public String saveAtomDict(MultipartFile file) throws Exception{
    	List<ArrayList> lists = jxl.parseExcel(file);
        return saveAtomDictFromList(lists.get(0));
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public String saveAtomDictFromList(List rows) throws Exception{
    	
    	// CREATE_DATE is filled by the database's current_date, so only eight values are bound
    	// here.
    	String insertSql = "insert into std_dictionary(XMLID,ENWORD,CNWORD,SIMI_ENWORD,SIMI_CNWORD,DATA_SRC,CREATE_DATE,STATUE,REMARK) values(?,?,?,?,?,?,current_date,?,?)";
    	List<Object[]> params = new ArrayList<Object[]>();
    	String insertUplistSql = "insert into std_dictionary_uplist(XMLID,UP_TIME,ENWORD,CNWORD,SIMI_ENWORD,SIMI_CNWORD,REMARK,UP_FLAG,UP_MESSAGE) values(?,?,?,?,?,?,?,?,?)";
    	// One batch id tags every uplist row written by this call. It is returned so the caller
    	// can fetch the per-row results of this upload.
    	String batchXmlid = SimpleKey.genUuid(32);
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = sf.format(date);
        // Formatting to seconds and parsing back drops the milliseconds. For example, 12:30:45.678
        // becomes 12:30:45.0, so every row in the batch shares the same second-precision time.
        Timestamp upTime = Timestamp.valueOf(nowTime);
        List<String> enwords = new ArrayList<String>();
        Map<String,Integer> enDuplicateJudgeMap = new HashMap<String, Integer>(); 
        Map<String,Integer> cnDuplicateJudgeMap = new HashMap<String, Integer>(); 
        // count how often each non-empty word occurs in the upload
        for(int i = 2; i < rows.size(); i++){
        	String[] row = (String[])rows.get(i);
        	// The cells are normalized in place before counting, so the second pass sees the same
        	// values. " name " and "NAME" both become "NAME", count 2, and both rows are rejected
        	// as duplicates.
        	row[0] = row[0].trim().toUpperCase();
        	row[1] = row[1].trim();
        	if(!"".equals(row[0])){
        		if(!enDuplicateJudgeMap.containsKey(row[0])){
        			enDuplicateJudgeMap.put(row[0], 1);
            	}else{
            		enDuplicateJudgeMap.put(row[0], enDuplicateJudgeMap.get(row[0]) + 1);
            	}
        	}
        	if(!"".equals(row[1])){
        		if(!cnDuplicateJudgeMap.containsKey(row[1])){
        			cnDuplicateJudgeMap.put(row[1], 1);
            	}else{
            		cnDuplicateJudgeMap.put(row[1], cnDuplicateJudgeMap.get(row[1]) + 1);
            	}
        	}
		}
        
    	// In the second pass each data row yields exactly one uplist record and at most one
    	// dictionary insert. The first two rows, indexes 0 and 1, are skipped as in the counting
    	// pass.
    	for(int i = 2; i < rows.size(); i++){
    		
    		String[] row = (String[])rows.get(i);
    		row[0] = row[0].trim().toUpperCase();
        	row[1] = row[1].trim();
        	// Each row needs at least five cells, because row[4] is read below as the remark.
        	row[2] = row[2].trim().toUpperCase();
        	row[3] = row[3].trim();
    		List upListParam = new ArrayList();
    		upListParam.add(batchXmlid);
    		upListParam.add(upTime);
    		upListParam.add(row[0]);
    		upListParam.add(row[1]);
    		upListParam.add(row[2]);
    		upListParam.add(row[3]);
    		upListParam.add(row[4]);
    		String upMessage = "";
    		boolean isCurRecordRejected = false;
    		// The duplicate maps only hold non-empty keys. The else branch therefore looks them up
    		// only when both words are non-empty, so get never returns null there.
    		if("".equals(row[0]) || "".equals(row[1])){
    			if("".equals(row[0])){
    				upMessage += "字段英文名称不能为空！";
    			}
    			if("".equals(row[1])){
    				upMessage += "字段中文名称在不能为空！";
    			}
    			isCurRecordRejected = true;
    		}else{
    			if(enDuplicateJudgeMap.get(row[0]) > 1){
    				upMessage += "英文在上传列表中有重复记录！";
    				isCurRecordRejected = true;
    			}
    			if(cnDuplicateJudgeMap.get(row[1]) > 1){
    				upMessage += "中文词在上传列表中有重复记录！";
    				isCurRecordRejected = true;
    			}
    		}
    		// "+" needs at least one letter, so an empty English word also fails this check.
    		// Digits or underscores, as in "ID2", are rejected too.
    		if(!row[0].matches("[a-zA-Z]+")){
    			upMessage += "英文词只能包含英文字母!";
    			isCurRecordRejected = true;
    		}
    		// An empty synonym cell is allowed. Otherwise the cell must hold comma-separated
    		// letter runs: "ID,CODE" passes, while "ID," and "ID, CODE" fail.
    		if(!"".equals(row[2]) && !row[2].matches("([a-zA-Z]+)|([a-zA-Z]+)(,[a-zA-Z]+)+")){
    			upMessage += "英文近义词不满足格式！";
    			isCurRecordRejected = true;
    		}
    		// Any comma-separated pieces are accepted as long as none is empty. "a,b" passes,
    		// while "a,,b" or a trailing comma fails.
    		if(!"".equals(row[3]) &&  !row[3].matches("([^,]+)|([^,]+)(,[^,]+)+")){
    			upMessage += "中文近义词不满足格式！";
    			isCurRecordRejected = true;
    		}
    		String sql1 = "select * from std_dictionary where enword = ?";
    		String sql2 = "select * from std_dictionary where cnword = ?";
    		List<String> para1 = new ArrayList<String>();
    		List<String> para2 = new ArrayList<String>();
    		para1.add(row[0]);
    		para2.add(row[1]);
    		// The database lookups run even for rows already rejected, so the message lists every
    		// reason that applies.
    		List enRecords = jdbcTemplate.queryForList(sql1,para1.toArray());
    		List cnRecords = jdbcTemplate.queryForList(sql2,para2.toArray());
    		if(enRecords.isEmpty() && cnRecords.isEmpty()){
    			
    		}else{
    			if(!enRecords.isEmpty()){
    				upMessage += "该英文词在词库中已经存在！";
    			}
    			if(!cnRecords.isEmpty()){
    				upMessage += "该中文词在词库中已经存在！";
    			}
    			isCurRecordRejected = true;
    		}
    		// Accepted rows get UP_FLAG "0" and are inserted at once, one statement per row.
    		// Rejected rows get "1" and only reach the uplist table.
    		if(!isCurRecordRejected){
    			upListParam.add("0");
    			upMessage += "该条记录导入成功!";
    			
    			List param = new ArrayList();
    			String xmlid = SimpleKey.genUuid(32);
        		param.add(xmlid);
        		param.add(row[0]);
        		param.add(row[1]);
        		param.add(row[2]);
        		param.add(row[3]);
        		param.add("2");
        		param.add("1");
        		param.add(row[4]);
        		params.add(param.toArray());
        		jdbcTemplate.update(insertSql,param.toArray());
    		}else{
    			upListParam.add("1");
    		}
    		upListParam.add(upMessage);
    		// The uplist bind order must match the nine-column list in insertUplistSql: batch id,
    		// time, four words, remark, flag, message.
    		jdbcTemplate.update(insertUplistSql, upListParam.toArray());
    	}
    	return batchXmlid;
    }
    
    @SuppressWarnings("rawtypes")
	public String saveFieldDictFromList(List rows)throws Exception{
    	int count = 0;
    	String insertSql = "insert into std_field_dictionary(XMLID,COL_ENNAME,COL_CNNAME,DATA_SRC,CREATE_DATE,STATE_VAL,REMARK) values(?,?,?,?,current_date,?,?)";
    	List<Object[]> params = new ArrayList<Object[]>();
    	String insertUplistSql = "insert into std_field_dictionary_uplist(XMLID,UP_TIME,COL_ENNAME,COL_CNNAME,REMARK,UP_FLAG,UP_MESSAGE) values(?,?,?,?,?,?,?)";
    	
        String batchXmlid = SimpleKey.genUuid(32);
        Date date = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = sf.format(date);
        Timestamp upTime = Timestamp.valueOf(nowTime);
        List<String> fields = new ArrayList<String>();
        Map<String,Integer> enDuplicateJudgeMap = new HashMap<String, Integer>(); 
        Map<String,Integer> cnDuplicateJudgeMap = new HashMap<String, Integer>(); 
        // count how often each non-empty field name occurs in the upload
        for(int i = 2; i < rows.size(); i++){
        	String[] row = (String[])rows.get(i);
        	row[0] = row[0].trim().toUpperCase();
        	row[1] = row[1].trim();
        	if(!"".equals(row[0])){
        		if(!enDuplicateJudgeMap.containsKey(row[0])){
        			enDuplicateJudgeMap.put(row[0], 1);
            	}else{
            		enDuplicateJudgeMap.put(row[0], enDuplicateJudgeMap.get(row[0]) + 1);
            	}
        	}
        	if(!"".equals(row[1])){
        		if(!cnDuplicateJudgeMap.containsKey(row[1])){
        			cnDuplicateJudgeMap.put(row[1], 1);
            	}else{
            		cnDuplicateJudgeMap.put(row[1], cnDuplicateJudgeMap.get(row[1]) + 1);
            	}
        	}
		}
    	
    	for(int i = 2; i < rows.size(); i++){
    		
    		String[] row = (String[])rows.get(i);
    		row[0] = row[0].trim().toUpperCase();
    		row[1] = row[1].trim();
    		List upListParam = new ArrayList();
    		upListParam.add(batchXmlid);
    		upListParam.add(upTime);
    		upListParam.add(row[0]);
    		upListParam.add(row[1]);
    		upListParam.add(row[2]);
    		String upMessage = "";
    		boolean isCurRecordRejected = false;
    		if("".equals(row[0]) || "".equals(row[1])){
    			if("".equals(row[0])){
    				upMessage += "字段英文名称不能为空！";
    			}
    			if("".equals(row[1])){
    				upMessage += "字段中文名称在不能为空！";
    			}
    			isCurRecordRejected = true;
    		}else{
    			// These lookups are reached only when both names are non-empty, so the keys are
    			// present in the maps.
    			if(enDuplicateJudgeMap.get(row[0]) > 1){
    				upMessage += "字段英文名在上传列表中有重复记录！";
    				isCurRecordRejected = true;
    			}
    			if(cnDuplicateJudgeMap.get(row[1]) > 1){
    				upMessage += "字段中文名在上传列表中有重复记录！";
    				isCurRecordRejected = true;
    			}
    		}
    		// An empty English name fails this pattern as well, so such a row collects this
    		// message in addition to the empty-name message.
    		if(!row[0].matches("[a-zA-Z]+")){
    			upMessage += "字段英文名只能包含英文字母!";
    			isCurRecordRejected = true;
    		}
    		String sql1 = "select * from std_field_dictionary where col_enname = ?";
    		String sql2 = "select * from std_field_dictionary where col_cnname = ?";
    		List<String> para1 = new ArrayList<String>();
    		List<String> para2 = new ArrayList<String>();
    		para1.add(row[0]);
    		para2.add(row[1]);
    		// A row is rejected if either name already exists in std_field_dictionary, even when
    		// the other name is new.
    		List enRecords = jdbcTemplate.queryForList(sql1,para1.toArray());
    		List cnRecords = jdbcTemplate.queryForList(sql2,para2.toArray());
    		if(enRecords.isEmpty() && cnRecords.isEmpty()){
    			
    		}else{
    			if(!enRecords.isEmpty()){
    				upMessage += "该字段英文名称在词库中已经存在！";
    			}
    			if(!cnRecords.isEmpty()){
    				upMessage += "该字段中文名称在词库中已经存在！";
    			}
    			isCurRecordRejected = true;
    		}
    		if(!isCurRecordRejected){
    			upListParam.add("0");
    			upMessage += "该条记录导入成功!";
    			count++;
    			List param = new ArrayList();
    			String xmlid = SimpleKey.genUuid(32);
        		param.add(xmlid);
        		param.add(row[0]);
        		param.add(row[1]);
        		param.add("2");
        		param.add("1");
        		param.add(row[2]);
        		params.add(param.toArray());
        		jdbcTemplate.update(insertSql,param.toArray());
    		}else{
    			upListParam.add("1");
    		}
    		upListParam.add(upMessage);
    		jdbcTemplate.update(insertUplistSql, upListParam.toArray());
    	}
    	return batchXmlid;
    }

    @SuppressWarnings("rawtypes")
    public void parserExcel(File file) throws Exception {
        try{
        	JxlExcelReader jxl = JxlExcelReader.getInsatnce();
            List<ArrayList> lists = jxl.readExcel(file);
            saveExcelTab(lists.get(0));
        }catch(Exception ex){
        	ex.printStackTrace();
        	throw ex;
        }
    }

    @SuppressWarnings("rawtypes")
    public void parserData(File file) throws Exception { 
        try {
            JxlExcelReader jxl = JxlExcelReader.getInsatnce();
            List<ArrayList> lists = jxl.readExcel(file);
            saveDataTab(lists.get(0));
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void saveExcelTab(List rows) throws Exception{
        try{
			StringBuffer sql = new StringBuffer();
			int count = 0;
			sql.append(" insert into std_dictionary(enword,cnword,statue,std_type,simi_enword,simi_cnword,enword_count,update_time)");
            sql.append(" values(?,?,?,?,?,?,?,?)"); 
			List<Object[]> params = new ArrayList<Object[]>();
			Date date = new Date();
	        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String nowTime = sf.format(date);
	        Timestamp ts_date = Timestamp.valueOf(nowTime);
			for(int i = 2; i < rows.size(); i++){
				String[] row = (String[])rows.get(i);
				List param = new ArrayList();
				// A blank first cell ends the whole import with return, so rows after the first
				// blank one are never read.
				if("".equals(row[0])){
					return;
				}
				StringBuffer sql1 = new StringBuffer();
                sql1.append(" select * from std_dictionary ");
                sql1.append(" where enword = ? || cnword = ?");
                List<String> para = new ArrayList<String>();
                para.add(row[0]);
                para.add(row[1]);
				List existing = jdbcTemplate.queryForList(sql1.toString(),para.toArray());
				if(!existing.isEmpty()){
					count ++;
				}else{
					param.add(row[0]);
	                param.add(row[1]);
	                param.add(row[2]);
	                param.add(row[3]);
	                param.add(row[4]);
	                param.add(row[5]);
	                // row[6] must parse as an integer. Text such as "abc" throws
	                // NumberFormatException, which is rethrown after the rows before it were
	                // already inserted.
	                param.add(Integer.parseInt(row[6]));
	                param.add(ts_date);
	                params.add(param.toArray());
	                // params holds just the current row at this point, because it is cleared after
	                // each batchUpdate. Each batch therefore writes one row.
	                if(params.size() > 0){          
	                    jdbcTemplate.batchUpdate(sql.toString(), params);
	                    params.clear();
	                }
				}
			}     
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void saveDataTab(List rows) throws Exception{
        try {
			StringBuffer sql = new StringBuffer();
			sql.append(" INSERT INTO std_tablefield_rule(element_code,element_name,element_val,db_type,data_type,busi_type,tec_type,remark,version_val,eff_date,creater,state_val)");
			sql.append(" values(?,?,?,?,?,?,?,?,?,?,?,?)");
			List<Object[]> param = new ArrayList<Object[]>();
			Date date = new Date();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowTime = sf.format(date);
            Timestamp ts_date = Timestamp.valueOf(nowTime);
			for(int i = 2; i < rows.size(); i++){
				String[] row = (String[])rows.get(i);
				List para = new ArrayList();
				// Here the stop condition is a blank second cell, row[1], not the first.
				// Processing returns at the first such row.
				if("".equals(row[1])){
					return;
				}
				StringBuffer sql1 = new StringBuffer();
                sql1.append(" select * from std_tablefield_rule ");
                sql1.append(" where element_val = ? ||element_name = ?");
                List<String> para1 = new ArrayList<String>();
                // Bind order follows the WHERE clause: row[1] is matched against element_val and
                // row[0] against element_name.
                para1.add(row[1]);
                para1.add(row[0]);
				List existing = jdbcTemplate.queryForList(sql1.toString(),para1.toArray());
				if(existing.isEmpty()){
				    // Each inserted rule gets a fresh 32-character generated element_code. The
				    // import time becomes eff_date, and state_val is always the fixed literal
				    // below.
				    String code = SimpleKey.genUuid(32);
					para.add(code);
					para.add(row[0]);
	                para.add(row[1]);
	                para.add(row[2]);
	                para.add(row[3]);
	                para.add(row[4]);
	                para.add(row[5]);
	                para.add(row[6]);
	                para.add(row[7]);
	                para.add(ts_date);
	                para.add(row[9]);
	                para.add("新建");
	                param.add(para.toArray());
	                if(param.size() > 0){          
	                    jdbcTemplate.batchUpdate(sql.toString(), param);
	                    param.clear();
	                }
				}
			}
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }  
    }

    private void getTableList()throws Exception{

    }
    private void sync2Tablefile(String dbName,String dataname,String schemaName) throws Exception {

    }
    
    private void sync2Column(String dbName,String dataname,String schemaName) throws Exception {
        
    }
    
    public static void main(String[] args) {
    	
    }
    
}
