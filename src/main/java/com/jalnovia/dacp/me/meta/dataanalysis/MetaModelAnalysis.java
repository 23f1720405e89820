/*
 * Scores how similar two table definitions are, column by column, using rows from the tablefile
 * and column_val tables, and either stores the scores in dag_simi_model or returns the best match
 * for a new column list. simiGen picks the databases by scope and hands each one to
 * simiGenByDbname, which compares every unordered pair of its tables through simiGenByItems.
 * simiGenByNewTb instead compares one caller-supplied column list against every table of a
 * database. Both paths go through doSimiAnalysis, which aligns the two column lists by name, and
 * doSimiAnalysisCommmon, which scores the aligned rows and builds two JSON grid payloads. The only
 * instance state is the JdbcTemplate.
 */
package com.jalnovia.dacp.me.meta.dataanalysis;

import com.alibaba.druid.support.json.JSONUtils;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.SimpleKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MetaModelAnalysis {

    /**
     * Per-row weights for matching column name, data type, length, Chinese name and remark. They
     * sum to 1.0, so a row that matches on every attribute adds exactly 1 and the averaged
     * similarity stays in 0..1.
     */
    public static final float COLNAME_WEIGHT = 0.5f;
    
    public static final float DATATYPE_WEIGHT = 0.2f;
    
    public static final float DATATYPE_LENGTH_WEIGHT = 0.1f;
    
    public static final float COLCNNAME_WEIGHT = 0.15f;
    
    public static final float REMARK_WEIGHT = 0.05f;
    
    /**
     * Inclusive lower bound a table's similarity must reach to be a candidate in simiGenByNewTb.
     */
    public static final float NEW_TB_SIMI_VALVE = 0.7f;
    
    private JdbcTemplate jdbcTemplate = new JdbcTemplate();
    
    /**
     * Created when the class loads and returned by getInstance. The constructor is public too, and
     * each instance built that way gets its own JdbcTemplate.
     */
    private static MetaModelAnalysis metaModelAnalysis = new MetaModelAnalysis();
    
    public MetaModelAnalysis(){
    	
    }

    public static MetaModelAnalysis getInstance() {
		return metaModelAnalysis;
	}

    /**
     * Dispatches on map["db_scope"], which must be present. "all" processes every distinct
     * non-null dbname in tablefile. "sql" runs the query text in map["val"], whose rows must carry
     * a dbname column. "dbnames" takes a comma list from map["val"]. Any other scope does nothing.
     */
    public void simiGen(Map map) throws Exception {
		String dbScope = map.get("db_scope").toString();
		if("all".equals(dbScope)) {
			String sql = "SELECT DISTINCT dbname FROM tablefile WHERE dbname IS NOT NULL ORDER BY dbname";
			List<Map<String, Object>> dataCols = jdbcTemplate.queryForList(sql);
			for(Map<String, Object> dataCol:dataCols) {
				simiGenByDbname(dataCol.get("dbname").toString());
			}
		}else if("sql".equals(dbScope)) {
			String sql = map.get("val").toString();
			List<Map<String, Object>> dataCols = jdbcTemplate.queryForList(sql);
			for(Map<String, Object> dataCol:dataCols) {
				simiGenByDbname(dataCol.get("dbname").toString());
			}
		}else if("dbnames".equals(dbScope)) {
			String dbnames = "";
			if(map.get("val")!=null) {
				// Spaces are removed before splitting, so "db1, db2" yields db1 and db2. A missing
				// or blank val leaves the string empty and no database is processed.
				dbnames = map.get("val").toString().replaceAll(" ","");
			}
			if(!"".equals(dbnames)) {
				String[] dbnameA = dbnames.split(",");
				for(String dbname:dbnameA) {
					simiGenByDbname(dbname);
				}
			}
		}
	}

    /**
     * Rebuilds all stored similarity rows for one database and delegates each table pair to
     * simiGenByItems.
     */
    public void simiGenByDbname(String dbName) throws Exception {
		String delSql = "delete from dag_simi_model where dbname=?";
		// Old rows for this dbname are deleted first, so a rerun replaces earlier results instead
		// of adding duplicates.
		jdbcTemplate.update(delSql, new Object[]{dbName});
		String sql = "select distinct xmlid,dataname,datacnname from tablefile where dbName =? order by xmlId asc";
		List<Map<String, Object>> dataCols = jdbcTemplate.queryForList(sql, new Object[]{dbName});
		int size = dataCols.size();
		// Only pairs with i<j are compared, so each unordered pair is stored once. For example, 5
		// tables give 10 rows. With 0 or 1 tables the outer loop never runs.
		for(int i=0;i<size-1;i++) {
			for(int j=i+1;j<size;j++) {
				// datacnname may be null in the row, and Objects.toString keeps it null rather
				// than turning it into the text "null", so the inserted column stays null.
				simiGenByItems(dbName, dataCols.get(i).get("xmlid").toString(), dataCols.get(i).get("dataname").toString(), Objects.toString(dataCols.get(i).get("datacnname"), null)
					, dataCols.get(j).get("xmlid").toString(), dataCols.get(j).get("dataname").toString(), Objects.toString(dataCols.get(j).get("datacnname"), null));
			}
		}
	}
    
    public void simiGenByDbnames(String[] dbNames) throws Exception {
    	for(String dbName:dbNames) {
    		simiGenByDbname(dbName);
    	}
    }
    
    /**
     * Returns the 1-to-2 detail JSON of the stored table most similar to dataColsNew, or null when
     * no table reaches NEW_TB_SIMI_VALVE. dataColsNew is side A of that detail. Its values are
     * compared as given, while database rows are upper-cased and trimmed by the SQL.
     */
    public String simiGenByNewTb(List<Map<String, Object>> dataColsNew, String dbName) {
    	List<Map<String, Object>> simiDtlList = new ArrayList<Map<String, Object>>();
    	String sql = "select distinct xmlid,dataname,datacnname from tablefile where dbName =? order by xmlId asc";
		List<Map<String, Object>> dataCols = jdbcTemplate.queryForList(sql, new Object[]{dbName});
		for(Map<String, Object> dataCol:dataCols) {
			String xmlId=dataCol.get("xmlid").toString(),dataname=dataCol.get("dataname").toString(),datacnname=Objects.toString(dataCol.get("datacnname"), null);
			// The column query normalises name, Chinese name, type and remark with
			// UPPER(TRIM(...)), so stored values differing only in case or surrounding spaces
			// compare as equal.
			String sql1 = "SELECT UPPER(TRIM(colname)) AS colname,UPPER(TRIM(colcnname)) as colcnname,UPPER(TRIM(datatype)) as datatype,length,UPPER(TRIM(remark)) as remark FROM column_val WHERE xmlid ='"+xmlId+"' order by colname asc";
			List<Map<String, Object>> dataColsDb = jdbcTemplate.queryForList(sql1);
			
			System.out.println(JSONUtils.toJSONString(dataColsDb));
			
			Map<String, Object> analysisResult = doSimiAnalysis(dataColsNew, dataColsDb);
			float similarity = (float) analysisResult.get("similarity");
			// Only tables scoring at or above the threshold are kept. With the 0.7 bound, a table
			// scoring 0.69 is dropped.
			if(similarity>=NEW_TB_SIMI_VALVE) {
				simiDtlList.add(analysisResult);
			}
		}
		
		// Sorts candidates by descending similarity. Collections.sort is stable, so equal scores
		// keep the xmlid ascending query order, and the lowest xmlid wins a tie.
		Collections.sort(simiDtlList, new Comparator<Map<String, Object>>(){
            @Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
            	float s1 = (float) o1.get("similarity");
            	float s2 = (float) o2.get("similarity");
				if(s1<s2) {
            		return 1;
            	}
            	if(s1==s2) {
            		return 0;
            	}
            	return -1;
			}
        });
		
		if(simiDtlList!=null && simiDtlList.size()>0) {
			return simiDtlList.get(0).get("simi_dtl_1_to_2").toString();
		}
		return null;
    }
    
	/**
	 * Loads both tables' columns, scores them, and inserts one dag_simi_model row holding the
	 * score and both detail directions.
	 */
	public void simiGenByItems(String dbName, String xmlId1, String dataname1, String datacnname1, String xmlId2,
			String dataname2, String datacnname2) throws Exception {
		String sql1 = "SELECT UPPER(TRIM(colname)) AS colname,UPPER(TRIM(colcnname)) as colcnname,UPPER(TRIM(datatype)) as datatype,length,UPPER(TRIM(remark)) as remark FROM column_val WHERE xmlid ='"+xmlId1+"' order by colname asc";
		String sql2 = "SELECT UPPER(TRIM(colname)) AS colname,UPPER(TRIM(colcnname)) as colcnname,UPPER(TRIM(datatype)) as datatype,length,UPPER(TRIM(remark)) as remark FROM column_val WHERE xmlid ='"+xmlId2+"' order by colname asc";
		List<Map<String, Object>> dataCols1 = jdbcTemplate.queryForList(sql1);
		List<Map<String, Object>> dataCols2 = jdbcTemplate.queryForList(sql2);
		
		Map<String, Object> analysisResult = doSimiAnalysis(dataCols1, dataCols2);
		float similarity = (float) analysisResult.get("similarity");
		String simiDtl1to2 = analysisResult.get("simi_dtl_1_to_2").toString();
		String simiDtl2to1 = analysisResult.get("simi_dtl_2_to_1").toString();
		
		// The row id comes from SimpleKey.genUuid(32) and is concatenated into the SQL.
		// compare_time is set by the database's current_date.
		String id = SimpleKey.genUuid(32);
		
		String insertSql = "insert into dag_simi_model(id,compare_time,dbname,data1_xmlid,data1_dataname,data1_datacnname,data2_xmlid,data2_dataname,data2_datacnname,similarity,simi_dtl_1_to_2,simi_dtl_2_to_1) values('"+id+"',current_date,?,?,?,?,?,?,?,?,?,?)";
		// These ten parameters fill the ten placeholders after id and current_date, in column
		// order. Adding or reordering a column means changing both lists together.
		List<Object> params = new ArrayList<Object>();
		params.add(dbName);
		params.add(xmlId1);
		params.add(dataname1);
		params.add(datacnname1);
		params.add(xmlId2);
		params.add(dataname2);
		params.add(datacnname2);
		params.add(Float.valueOf(similarity));
		params.add(simiDtl1to2);
		params.add(simiDtl2to1);
		jdbcTemplate.update(insertSql,params.toArray());
	}
	
    /**
     * Aligns two column lists onto one sorted list of all column names, with a null slot where a
     * table lacks that name. Each row must carry a non-null colname, otherwise toString throws.
     */
    public static Map<String,Object> doSimiAnalysis(List<Map<String, Object>> dataCols1, List<Map<String, Object>> dataCols2){
		List<String> colValList1 = new ArrayList<String>();
		for(Map<String, Object> dataCol:dataCols1) {
			colValList1.add(dataCol.get("colname").toString());
		}
		List<String> colValList2 = new ArrayList<String>();
		for(Map<String, Object> dataCol:dataCols2) {
			colValList2.add(dataCol.get("colname").toString());
		}
		
		// Builds the union by adding the names of list 2 that are absent from list 1 to a copy of
		// list 1. Example: [B,A] and [C,A] give [B,A,C], which the sort turns into [A,B,C].
		List<String> colValList2Copy = new ArrayList<String>();
		List<String> unionColList = new ArrayList<String>();
		colValList2Copy.addAll(colValList2);
		unionColList.addAll(colValList1);
		colValList2Copy.removeAll(colValList1);
		unionColList.addAll(colValList2Copy);
		
		int unionSize = unionColList.size();
		Collections.sort(unionColList);
		
		List<String> colValList1Polish = new ArrayList<String>();
		List<String> colValList2Polish = new ArrayList<String>();
		colValList1Polish.addAll(unionColList);
		colValList2Polish.addAll(unionColList);
		
		// Each union slot keeps its name only in the lists that contain it. For the example above,
		// list 1 becomes [A,B,null] and list 2 becomes [A,null,C]. Every slot is non-null in at
		// least one list, which doSimiAnalysisCommmon relies on.
		for(int i=0;i<unionSize;i++) {
			if(!colValList1.contains(unionColList.get(i))) {
				colValList1Polish.set(i, null);
			}
			if(!colValList2.contains(unionColList.get(i))) {
				colValList2Polish.set(i, null);
			}
		}
		
		List<Map<String, Object>> dataCols1Polish = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> dataCols2Polish = new ArrayList<Map<String, Object>>();
        
        // Swaps each name for its full column row. When a table repeats a name,
        // findSpecMapByColname returns the first such row.
        for(String colValList1PolishItem:colValList1Polish) {
        	if(colValList1PolishItem==null) {
        		dataCols1Polish.add(null);
        		continue;
        	}
        	dataCols1Polish.add(findSpecMapByColname(colValList1PolishItem, dataCols1));
        }
        for(String colValList2PolishItem:colValList2Polish) {
        	if(colValList2PolishItem==null) {
        		dataCols2Polish.add(null);
        		continue;
        	}
        	dataCols2Polish.add(findSpecMapByColname(colValList2PolishItem, dataCols2));
        }
    	
        return doSimiAnalysisCommmon(unionSize, dataCols1Polish, dataCols2Polish);
	}

	/**
	 * Scores the aligned lists slot by slot and returns "similarity" as a Float, plus
	 * "simi_dtl_1_to_2" and "simi_dtl_2_to_1" as JSON strings. Both lists must be at least
	 * unionSize long and must not both be null at one index.
	 */
	public static Map<String,Object> doSimiAnalysisCommmon(int unionSize, List<Map<String, Object>> dataCols1Polish, List<Map<String, Object>> dataCols2Polish){
		Map<String,Object> result = new HashMap<String,Object>();
		List<Map<String, String>> simiDtl1To2DataList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> simiDtl2To1DataList = new ArrayList<Map<String, String>>();
        
        float similarity = 0;
        float simiScore = 0;
        for(int i=0;i<unionSize;i++) {
        	Map<String, String> simDtl1To2 = new HashMap<String, String>();
        	Map<String, String> simDtl2To1 = new HashMap<String, String>();
        	Map<String, Object> map1 = dataCols1Polish.get(i);
        	Map<String, Object> map2 = dataCols2Polish.get(i);
        	// A slot present on both sides always earns COLNAME_WEIGHT, because the names are
        	// equal by construction. All cells are first filled with plain text, and each
        	// attribute that matches is then overwritten with highlighted HTML, so highlighting
        	// marks the matches in the grid.
        	if(map1!=null && map2!=null) {
        		simiScore += COLNAME_WEIGHT;
        		simDtl1To2.put("A_COLNAME", renderValue(parseToString(map1.get("colname"))));
        		simDtl1To2.put("A_COLCNNAME", parseToString(map1.get("colcnname")));
        		simDtl1To2.put("A_DATATYPE", parseToString(map1.get("datatype")));
        		simDtl1To2.put("A_LENGTH", parseToString(map1.get("length")));
        		simDtl1To2.put("A_REMARK", parseToString(map1.get("remark")));
        		simDtl1To2.put("B_COLNAME", renderValue(parseToString(map2.get("colname"))));
        		simDtl1To2.put("B_COLCNNAME", parseToString(map2.get("colcnname")));
        		simDtl1To2.put("B_DATATYPE", parseToString(map2.get("datatype")));
        		simDtl1To2.put("B_LENGTH", parseToString(map2.get("length")));
        		simDtl1To2.put("B_REMARK", parseToString(map2.get("remark")));
        		
        		simDtl2To1.put("A_COLNAME", renderValue(parseToString(map2.get("colname"))));
        		simDtl2To1.put("A_COLCNNAME", parseToString(map2.get("colcnname")));
        		simDtl2To1.put("A_DATATYPE", parseToString(map2.get("datatype")));
        		simDtl2To1.put("A_LENGTH", parseToString(map2.get("length")));
        		simDtl2To1.put("A_REMARK", parseToString(map2.get("remark")));
        		simDtl2To1.put("B_COLNAME", renderValue(parseToString(map1.get("colname"))));
        		simDtl2To1.put("B_COLCNNAME", parseToString(map1.get("colcnname")));
        		simDtl2To1.put("B_DATATYPE", parseToString(map1.get("datatype")));
        		simDtl2To1.put("B_LENGTH", parseToString(map1.get("length")));
        		simDtl2To1.put("B_REMARK", parseToString(map1.get("remark")));
        		
        		// Two values match when both are null or their string forms are equal. A missing
        		// type on only one side is a mismatch.
        		if((map1.get("datatype")==null && map2.get("datatype")==null) ||
        		 (map1.get("datatype")!=null && map2.get("datatype")!=null && map1.get("datatype").toString().equals(map2.get("datatype").toString()))) {
        			simiScore += DATATYPE_WEIGHT;
        			simDtl1To2.put("A_DATATYPE", renderValue(parseToString(map1.get("datatype"))));
        			simDtl1To2.put("B_DATATYPE", renderValue(parseToString(map2.get("datatype"))));
        			
        			simDtl2To1.put("A_DATATYPE", renderValue(parseToString(map2.get("datatype"))));
        			simDtl2To1.put("B_DATATYPE", renderValue(parseToString(map1.get("datatype"))));
	        		
	        		// Length is checked only inside the datatype match. Equal lengths on different
	        		// types earn nothing, so a row can gain at most 0.3 from type and length
	        		// together.
	        		if(((map1.get("length")==null && map2.get("length")==null) ||
	        				 (map1.get("length")!=null && map2.get("length")!=null && map1.get("length").toString().equals(map2.get("length").toString())))) {
	        			simiScore += DATATYPE_LENGTH_WEIGHT;
	        			simDtl1To2.put("A_LENGTH", renderValue(parseToString(map1.get("length"))));
	        			simDtl1To2.put("B_LENGTH", renderValue(parseToString(map2.get("length"))));
	        			
	        			simDtl2To1.put("A_LENGTH", renderValue(parseToString(map2.get("length"))));
	        			simDtl2To1.put("B_LENGTH", renderValue(parseToString(map1.get("length"))));
	        		}
        			
        		}
        		if((map1.get("colcnname")==null && map2.get("colcnname")==null) ||
       				 (map1.get("colcnname")!=null && map2.get("colcnname")!=null && map1.get("colcnname").toString().equals(map2.get("colcnname").toString()))) {
	        		simiScore += COLCNNAME_WEIGHT;
	        		simDtl1To2.put("A_COLCNNAME", renderValue(parseToString(map1.get("colcnname"))));
	        		simDtl1To2.put("B_COLCNNAME", renderValue(parseToString(map2.get("colcnname"))));
	        		
	        		simDtl2To1.put("A_COLCNNAME", renderValue(parseToString(map2.get("colcnname"))));
	        		simDtl2To1.put("B_COLCNNAME", renderValue(parseToString(map1.get("colcnname"))));
        		}
        		if((map1.get("remark")==null && map2.get("remark")==null) ||
       				 (map1.get("remark")!=null && map2.get("remark")!=null && map1.get("remark").toString().equals(map2.get("remark").toString()))) {
	        		simiScore += REMARK_WEIGHT;
	        		simDtl1To2.put("A_REMARK", renderValue(parseToString(map1.get("remark"))));
	        		simDtl1To2.put("B_REMARK", renderValue(parseToString(map2.get("remark"))));
	        		
	        		simDtl2To1.put("A_REMARK", renderValue(parseToString(map2.get("remark"))));
	        		simDtl2To1.put("B_REMARK", renderValue(parseToString(map1.get("remark"))));
        		}
        	}else {
        		// One-sided slots add no score. The absent side's five cells are empty strings,
        		// and the present side's values stay plain text.
        		if(map1==null) {
        			simDtl1To2.put("A_COLNAME", "");
	        		simDtl1To2.put("A_COLCNNAME", "");
	        		simDtl1To2.put("A_DATATYPE", "");
	        		simDtl1To2.put("A_LENGTH", "");
	        		simDtl1To2.put("A_REMARK", "");
	        		simDtl1To2.put("B_COLNAME", parseToString(map2.get("colname")));
	        		simDtl1To2.put("B_COLCNNAME", parseToString(map2.get("colcnname")));
	        		simDtl1To2.put("B_DATATYPE", parseToString(map2.get("datatype")));
	        		simDtl1To2.put("B_LENGTH", parseToString(map2.get("length")));
	        		simDtl1To2.put("B_REMARK", parseToString(map2.get("remark")));
	        		
	        		simDtl2To1.put("A_COLNAME", parseToString(map2.get("colname")));
	        		simDtl2To1.put("A_COLCNNAME", parseToString(map2.get("colcnname")));
	        		simDtl2To1.put("A_DATATYPE", parseToString(map2.get("datatype")));
	        		simDtl2To1.put("A_LENGTH", parseToString(map2.get("length")));
	        		simDtl2To1.put("A_REMARK", parseToString(map2.get("remark")));
	        		simDtl2To1.put("B_COLNAME", "");
	        		simDtl2To1.put("B_COLCNNAME", "");
	        		simDtl2To1.put("B_DATATYPE", "");
	        		simDtl2To1.put("B_LENGTH", "");
	        		simDtl2To1.put("B_REMARK", "");
        		}
        		if(map2==null) {
        			simDtl1To2.put("A_COLNAME", parseToString(map1.get("colname")));
	        		simDtl1To2.put("A_COLCNNAME", parseToString(map1.get("colcnname")));
	        		simDtl1To2.put("A_DATATYPE", parseToString(map1.get("datatype")));
	        		simDtl1To2.put("A_LENGTH", parseToString(map1.get("length")));
	        		simDtl1To2.put("A_REMARK", parseToString(map1.get("remark")));
	        		simDtl1To2.put("B_COLNAME", "");
	        		simDtl1To2.put("B_COLCNNAME", "");
	        		simDtl1To2.put("B_DATATYPE", "");
	        		simDtl1To2.put("B_LENGTH", "");
	        		simDtl1To2.put("B_REMARK", "");
	        		
	        		simDtl2To1.put("A_COLNAME", "");
	        		simDtl2To1.put("A_COLCNNAME", "");
	        		simDtl2To1.put("A_DATATYPE", "");
	        		simDtl2To1.put("A_LENGTH", "");
	        		simDtl2To1.put("A_REMARK", "");
	        		simDtl2To1.put("B_COLNAME", parseToString(map1.get("colname")));
	        		simDtl2To1.put("B_COLCNNAME", parseToString(map1.get("colcnname")));
	        		simDtl2To1.put("B_DATATYPE", parseToString(map1.get("datatype")));
	        		simDtl2To1.put("B_LENGTH", parseToString(map1.get("length")));
	        		simDtl2To1.put("B_REMARK", parseToString(map1.get("remark")));
        		}
        	}
        	simiDtl1To2DataList.add(simDtl1To2);
        	simiDtl2To1DataList.add(simDtl2To1);
        }
        // Averages over the union size, so columns found in only one table lower the score.
        // Example: 4 union names with one full match (1.0) and one name-and-Chinese-name match
        // (0.65) give 1.65/4 = 0.4125. With an empty union, similarity stays 0.
        if(unionSize>0) {
        	similarity = simiScore/unionSize;
        }
		
		// Payload for a grid: count is the number of union rows, root holds the rows, and
		// columnModel and fields list the ten cell keys.
		Map<String,Object> simiDtal1To2Map = new HashMap<String,Object>();
		simiDtal1To2Map.put("message", null);
		simiDtal1To2Map.put("count", unionSize);
		simiDtal1To2Map.put("root", simiDtl1To2DataList);
		simiDtal1To2Map.put("columnModel", getColumnModelList());
		simiDtal1To2Map.put("fields", getFieldsList());
		
		result.put("similarity", similarity);
		// The 1-to-2 JSON is serialised before root is swapped to the 2-to-1 rows. Reversing these
		// steps would give both results the same rows.
		result.put("simi_dtl_1_to_2", JSONUtils.toJSONString(simiDtal1To2Map));
		
		simiDtal1To2Map.put("root", simiDtl2To1DataList);
		result.put("simi_dtl_2_to_1", JSONUtils.toJSONString(simiDtal1To2Map));
		
		return result;
	}
    
    /**
     * Linear search that returns the first row whose colname equals the argument exactly, or null
     * if none does.
     */
    public static Map<String, Object> findSpecMapByColname(String colname, List<Map<String, Object>> list){
    	for(Map<String, Object> map:list) {
    		if(colname.equals(map.get("colname").toString())) {
    			return map;
    		}
    	}
    	return null;
    }
    
    /**
     * Lists the ten grid columns, A's five attributes followed by B's, each keyed by dataIndex and
     * typed as string. The keys must match those written in doSimiAnalysisCommmon.
     */
    public static List<Map<String, String>> getColumnModelList(){
    	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    	Map<String, String> map1 = new HashMap<String, String>();
    	map1.put("dataIndex", "A_COLNAME");
    	map1.put("type", "string");
    	
    	Map<String, String> map2 = new HashMap<String, String>();
    	map2.put("dataIndex", "A_COLCNNAME");
    	map2.put("type", "string");
    	
    	Map<String, String> map3 = new HashMap<String, String>();
    	map3.put("dataIndex", "A_DATATYPE");
    	map3.put("type", "string");
    	
    	Map<String, String> map4 = new HashMap<String, String>();
    	map4.put("dataIndex", "A_LENGTH");
    	map4.put("type", "string");
    	
    	Map<String, String> map5 = new HashMap<String, String>();
    	map5.put("dataIndex", "A_REMARK");
    	map5.put("type", "string");
    	
    	Map<String, String> map6 = new HashMap<String, String>();
    	map6.put("dataIndex", "B_COLNAME");
    	map6.put("type", "string");
    	
    	Map<String, String> map7 = new HashMap<String, String>();
    	map7.put("dataIndex", "B_COLCNNAME");
    	map7.put("type", "string");
    	
    	Map<String, String> map8 = new HashMap<String, String>();
    	map8.put("dataIndex", "B_DATATYPE");
    	map8.put("type", "string");
    	
    	Map<String, String> map9 = new HashMap<String, String>();
    	map9.put("dataIndex", "B_LENGTH");
    	map9.put("type", "string");
    	
    	Map<String, String> map10 = new HashMap<String, String>();
    	map10.put("dataIndex", "B_REMARK");
    	map10.put("type", "string");
    	
    	list.add(map1);
    	list.add(map2);
    	list.add(map3);
    	list.add(map4);
    	list.add(map5);
    	list.add(map6);
    	list.add(map7);
    	list.add(map8);
    	list.add(map9);
    	list.add(map10);
    	return list;
    }
    
    /**
     * Same ten keys in the same order as getColumnModelList, but keyed by "name" as the grid's
     * field definitions.
     */
    public static List<Map<String, String>> getFieldsList(){
    	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    	Map<String, String> map1 = new HashMap<String, String>();
    	map1.put("name", "A_COLNAME");
    	map1.put("type", "string");
    	
    	Map<String, String> map2 = new HashMap<String, String>();
    	map2.put("name", "A_COLCNNAME");
    	map2.put("type", "string");
    	
    	Map<String, String> map3 = new HashMap<String, String>();
    	map3.put("name", "A_DATATYPE");
    	map3.put("type", "string");
    	
    	Map<String, String> map4 = new HashMap<String, String>();
    	map4.put("name", "A_LENGTH");
    	map4.put("type", "string");
    	
    	Map<String, String> map5 = new HashMap<String, String>();
    	map5.put("name", "A_REMARK");
    	map5.put("type", "string");
    	
    	Map<String, String> map6 = new HashMap<String, String>();
    	map6.put("name", "B_COLNAME");
    	map6.put("type", "string");
    	
    	Map<String, String> map7 = new HashMap<String, String>();
    	map7.put("name", "B_COLCNNAME");
    	map7.put("type", "string");
    	
    	Map<String, String> map8 = new HashMap<String, String>();
    	map8.put("name", "B_DATATYPE");
    	map8.put("type", "string");
    	
    	Map<String, String> map9 = new HashMap<String, String>();
    	map9.put("name", "B_LENGTH");
    	map9.put("type", "string");
    	
    	Map<String, String> map10 = new HashMap<String, String>();
    	map10.put("name", "B_REMARK");
    	map10.put("type", "string");
    	
    	list.add(map1);
    	list.add(map2);
    	list.add(map3);
    	list.add(map4);
    	list.add(map5);
    	list.add(map6);
    	list.add(map7);
    	list.add(map8);
    	list.add(map9);
    	list.add(map10);
    	return list;
    }
    
    /**
     * Wraps a value in a pink-background div used to mark matching cells. Null or empty values
     * become &nbsp;, so a highlighted empty cell still shows its 25px box. The value is inserted
     * as given.
     */
    public static String renderValue(String value) {
    	if(value==null || "".equals(value)) {
			value = "&nbsp;";
		}
		return "<div style='margin:0px;width:100%;height:25px;background-color:#FFCCCC;color:#111111'><span style='position:relative;top:7px;'>"+value+"</span></div>";
    }
    
    /**
     * Turns null into "" so every detail cell holds a string. Other objects go through
     * String.valueOf, so a numeric length becomes its decimal text.
     */
    public static String parseToString(Object o) {
    	if(o==null) {
    		return "";
    	}
    	return String.valueOf(o);
    }
    
	public static void main(String[] args) throws Exception {
		
	}

}
