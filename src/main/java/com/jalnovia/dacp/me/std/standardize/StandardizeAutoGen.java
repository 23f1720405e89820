/*
 * Finds frequent pairs of upper-cased column name and Chinese column name in column_val, stages
 * them in std_field_dictionary_filter, groups staged rows that share either name, and later
 * archives the staging table. One eagerly created instance is reached through getInstance and uses
 * the jdbcTemplate inherited from Standardize. autoGenForColname inserts candidates, then uses
 * getWordGroupEntry and the recursive getWordGroup to give each connected set of rows one
 * GROUP_XMLID; getWordGroupSqlCond turns the same set into a SQL filter. moveToHis copies staged
 * rows into the history table, stamps them and empties the staging table.
 */
package com.jalnovia.dacp.me.std.standardize;

import com.jalnovia.dacp.util.SimpleKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class StandardizeAutoGen extends Standardize{
	private static StandardizeAutoGen instance = new StandardizeAutoGen();
	
	private StandardizeAutoGen(){}
	
	public static StandardizeAutoGen getInstance(){
		return instance;
	}
	
	/**
	 * Returns how many candidate pairs were inserted, or 0 with nothing written when the query
	 * finds none.
	 */
	public int autoGenForColname(){
		// The query groups column_val by (UPPER(colname), colcnname) and keeps a pair when its
		// count is the highest for its column name or for its Chinese name, where the maxima skip
		// pairs whose two names are equal ignoring case. It also needs a count above 10, no
		// std_field_dictionary row with a matching COL_ENNAME or COL_CNNAME, and an empty
		// std_field_dictionary_filter: the last NOT EXISTS does not refer to the outer row, so any
		// staged row suppresses all results. Example: CUST_ID seen 30 times with one Chinese name
		// and 5 with another yields only the 30 row.
		String sql = "";
		sql=sql+"SELECT                                                        ";
        sql=sql+"  colname,                                                    ";
        sql=sql+"  colcnname,                                                  ";
        sql=sql+"  cnt                                                         ";
        sql=sql+"FROM                                                          ";
        sql=sql+"  (SELECT                                                     ";
        sql=sql+"    UPPER(colname) colname,                                   ";
        sql=sql+"    colcnname,                                                ";
        sql=sql+"    COUNT(*) AS cnt                                           ";
        sql=sql+"  FROM                                                        ";
        sql=sql+"    column_val                                                ";
        sql=sql+" WHERE colcnname IS NOT NULL                                  ";
        sql=sql+"  GROUP BY UPPER(colname),                                    ";
        sql=sql+"    colcnname) tt                                             ";
        sql=sql+"WHERE (                                                       ";
        sql=sql+"    (colname, cnt) IN                                         ";
        sql=sql+"    (SELECT                                                   ";
        sql=sql+"      t.colname,                                              ";
        sql=sql+"      MAX(t.cnt)                                              ";
        sql=sql+"    FROM                                                      ";
        sql=sql+"      (SELECT                                                 ";
        sql=sql+"        UPPER(colname) AS colname,                            ";
        sql=sql+"        colcnname,                                            ";
        sql=sql+"        COUNT(*) AS cnt                                       ";
        sql=sql+"      FROM                                                    ";
        sql=sql+"        column_val                                            ";
        sql=sql+"      WHERE colcnname IS NOT NULL                             ";
        sql=sql+"        AND UPPER(colname) != UPPER(colcnname)                ";
        sql=sql+"      GROUP BY UPPER(colname),                                ";
        sql=sql+"        colcnname) t                                          ";
        sql=sql+"    GROUP BY t.colname)                                       ";
        sql=sql+"    OR (colcnname, cnt) IN                                    ";
        sql=sql+"    (SELECT                                                   ";
        sql=sql+"      t.colcnname,                                            ";
        sql=sql+"      MAX(t.cnt)                                              ";
        sql=sql+"    FROM                                                      ";
        sql=sql+"      (SELECT                                                 ";
        sql=sql+"        UPPER(colname) AS colname,                            ";
        sql=sql+"        colcnname,                                            ";
        sql=sql+"        COUNT(*) AS cnt                                       ";
        sql=sql+"      FROM                                                    ";
        sql=sql+"        column_val                                            ";
        sql=sql+"      WHERE colcnname IS NOT NULL                             ";
        sql=sql+"        AND UPPER(colname) != UPPER(colcnname)                ";
        sql=sql+"      GROUP BY UPPER(colname),                                ";
        sql=sql+"        colcnname) t                                          ";
        sql=sql+"    GROUP BY t.colcnname)                                     ";
        sql=sql+"  )                                                           ";
        sql=sql+"  AND cnt > 10                                                ";
        sql=sql+"  AND NOT EXISTS                                              ";
        sql=sql+"  (SELECT                                                     ";
        sql=sql+"    1                                                         ";
        sql=sql+"  FROM                                                        ";
        sql=sql+"    std_field_dictionary                                       ";
        sql=sql+"  WHERE COL_ENNAME = colname  OR COL_CNNAME = colcnname)   ";
        sql=sql+"  AND NOT EXISTS                                              ";
        sql=sql+"  (SELECT                                                     ";
        sql=sql+"    1                                                         ";
        sql=sql+"  FROM                                                        ";
        sql=sql+"    std_field_dictionary_filter                                       ";
        sql=sql+"  )   ";   		
		List<Map<String,Object>> result = jdbcTemplate.queryForList(sql);
		
		
		int resultSize = result.size();	
		
		if(resultSize==0){
			return 0;
		}
		
		// Each row gets a key from SimpleKey.genUuid(32), DATA_SRC "3", STATE_VAL "0",
		// current_date as its creation date and a remark holding the count.
		String insertSql = "insert into std_field_dictionary_filter(XMLID,COL_ENNAME,COL_CNNAME,DATA_SRC,CREATE_DATE,STATE_VAL,REMARK) values(?,?,?,?,current_date,?,?)";		
		
		List<Object[]> p = new ArrayList<Object[]>();
		
		for(int i=0;i<resultSize;i++){
			Map<String,Object> item = result.get(i);			
			List<Object> params = new ArrayList<Object>();
			params.add(SimpleKey.genUuid(32));
			params.add(item.get("COLNAME"));
			params.add(item.get("COLCNNAME"));
			params.add("3");
			params.add("0");
			// The cast needs the driver to return COUNT(*) as a Long; the COLNAME, COLCNNAME and
			// CNT keys are read in upper case.
			params.add("实体库中出现次数为:"+(Long)item.get("CNT"));
			p.add(params.toArray());
			// Batches are flushed at i = 100, 200 and so on, and i>1 keeps i=0 from flushing, so
			// the first batch holds rows 0 to 100 (101 rows), later ones 100 each, and the
			// remainder is sent after the loop.
			if(i>1&&i%100==0){
				jdbcTemplate.batchUpdate(insertSql,p);
				p.clear();
			}		
		}
		
		if(!p.isEmpty()){
			jdbcTemplate.batchUpdate(insertSql,p);
		}
		
		String selSql = "select XMLID,COL_ENNAME,COL_CNNAME from  std_field_dictionary_filter";
		List<Map<String,Object>> selList = jdbcTemplate.queryForList(selSql);
		
		
		for(Map<String,Object> item:selList){
			String xmlid = item.get("XMLID").toString();
			String colEnname = item.get("COL_ENNAME").toString();
			String colCnname = item.get("COL_CNNAME").toString();
			
			//检查是否在一个组里了
			String checkSql = "select GROUP_XMLID from std_field_dictionary_filter where xmlid=?";
			// selList was read before the updates below, so the row's current GROUP_XMLID is
			// fetched again; an already grouped row is skipped, which gives each connected set a
			// single key.
			Map<String,Object> checkMapResult = jdbcTemplate.queryForMap(checkSql, new Object[]{xmlid});
			if(checkMapResult.get("GROUP_XMLID")!=null){
				continue;
			}
			
			// The group holds every staged pair linked to this one through a shared English or
			// Chinese name, directly or through other pairs; its rows get the fresh key, matched
			// by name pair, so duplicate rows of one pair share it.
			Set<WordBean> itemGroupResult = getWordGroupEntry(colEnname, colCnname);
			String groupXmlid = SimpleKey.genUuid(32);
			String updateSql = "update std_field_dictionary_filter set group_xmlid =? where col_enname=? and col_cnname=?";
			for(WordBean wordBean:itemGroupResult){
				List params = new ArrayList();
				params.add(groupXmlid);
				String wColEnname = wordBean.getColEnname();
				String wColCnname = wordBean.getColCnname();
				params.add(wColEnname);
				params.add(wColCnname);
				
				jdbcTemplate.update(updateSql, params.toArray());
			}
		}
			
		// Sets each row's group_count to the number of rows with its group_xmlid, so a group of
		// three rows gets 3 on each; rows with a null group_xmlid are left alone because the
		// equality join never matches null.
		String updateGroupCountSql = "";
		updateGroupCountSql += "UPDATE std_field_dictionary_filter  t0,";
		updateGroupCountSql +="(SELECT group_xmlid,COUNT(*) AS cnt FROM std_field_dictionary_filter GROUP BY group_xmlid) t1 ";
		updateGroupCountSql +=" SET t0.group_count = t1.cnt WHERE t0.group_xmlid = t1.group_xmlid ";
		jdbcTemplate.update(updateGroupCountSql);
		return resultSize;
	}
	
	/**
	 * Archives the staging table in three ordered steps: copy every row into
	 * std_field_dictionary_filter_his, give all history rows still lacking a HIS_XMLID one shared
	 * new key and the current timestamp, then delete the staging rows. Returns the number of rows
	 * stamped, which equals the number copied only when no older history row had a null HIS_XMLID.
	 */
	public int moveToHis(){
		String insertSql = "insert into std_field_dictionary_filter_his(XMLID,GROUP_XMLID,COL_ENNAME,COL_CNNAME,DATA_TYPE,";
		insertSql+="DATA_LENGTH,DATA_SRC,CREATER,CREATE_DATE,STATE_VAL,REMARK,group_count)";
		insertSql+=" select XMLID,GROUP_XMLID,COL_ENNAME,COL_CNNAME,DATA_TYPE,";
		insertSql+="DATA_LENGTH,DATA_SRC,CREATER,CREATE_DATE,STATE_VAL,REMARK,group_count from std_field_dictionary_filter";
		
		jdbcTemplate.update(insertSql);
		
		String updateSql = "update std_field_dictionary_filter_his set HIS_XMLID= ? ,HIS_TIME = CURRENT_TIMESTAMP where HIS_XMLID is null";
		List params = new ArrayList();
		params.add(SimpleKey.genUuid(32));
		int updateSize = jdbcTemplate.update(updateSql,params.toArray());
	
		String deleteSql = "delete from std_field_dictionary_filter";
		jdbcTemplate.update(deleteSql);
		return updateSize;
	}
	
	/**
	 * Builds an AND clause matching each pair in the group; the always-false (1<>1) seed lets
	 * every pair be appended with " or". Example: group {(A,x),(A,y)} gives "and ( (1<>1) or
	 * (COL_ENNAME = 'A' and COL_CNNAME = 'x') or (COL_ENNAME = 'A' and COL_CNNAME = 'y'))".
	 */
	public String getWordGroupSqlCond(String colEnname,String colCnname){
		Set<WordBean> result = this.getWordGroupEntry(colEnname, colCnname);
		String sqlCond = "";
		
		sqlCond+="and ( (1<>1)";
		for(WordBean w:result){
			sqlCond+=" or (COL_ENNAME = '"+escapeSqlLiteral(w.getColEnname())+"' and COL_CNNAME = '"+escapeSqlLiteral(w.getColCnname())+"')";
		}
		sqlCond+=")";
		return sqlCond;
	}
	
	/**
	 * Doubles each backslash and each single quote, so O'B becomes O''B; a null value becomes an
	 * empty string.
	 */
	private static String escapeSqlLiteral(String value){
		if(value==null){
			return "";
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * The starting pair goes in first, so it is returned even when no staged row holds it. The
	 * TreeSet orders and de-duplicates through WordBean.compareTo, so both names must be non-null.
	 */
	public Set<WordBean> getWordGroupEntry(String colEnname,String colCnname){
		Set<WordBean> result = new TreeSet<WordBean>();
		WordBean w = new WordBean();
		w.setColEnname(colEnname);
		w.setColCnname(colCnname);
		result.add(w);
		this.getWordGroup(result, colEnname, colCnname);
		return result;
	}
	
	/**
	 * Adds to wordBeanSet, in place, every staged pair reachable from the given names. Each call
	 * queries rows matching either name and recurses only on pairs not yet in the set, so it stops
	 * once no new pair appears; depth grows with the length of the chain. Example: from (A,x) the
	 * query returns (A,x),(A,y); (A,y) is new, so querying A or y adds (B,y), and querying B or y
	 * adds nothing.
	 */
	public void getWordGroup(Set<WordBean> wordBeanSet,String colEnname,String colCnname){
		String listSql = "select XMLID,COL_ENNAME,COL_CNNAME,REMARK,STATE_VAL from std_field_dictionary_filter";
		listSql += " where COL_ENNAME = ? or COL_CNNAME= ?";
		
		List<Map<String,Object>> qResult = jdbcTemplate.queryForList(listSql, new Object[]{colEnname, colCnname});
		Set<WordBean> result = new TreeSet<WordBean>();
		
		for(Map<String,Object> item:qResult){
			WordBean w = new WordBean();
			// COL_ENNAME and COL_CNNAME must be non-null in the staged rows, since toString is
			// called on them.
			w.setColEnname(item.get("COL_ENNAME").toString());
			w.setColCnname(item.get("COL_CNNAME").toString());
			result.add(w);			
		}
		
		if(!wordBeanSet.containsAll(result)){
			for(WordBean item:result){
				if(!wordBeanSet.contains(item)){
					wordBeanSet.add(item);
					getWordGroup(wordBeanSet, item.getColEnname(), item.getColCnname());
				}
			}
		}
		
	}
	
	public static class WordBean implements Comparable<WordBean>{
		private String colEnname="";
		private String colCnname="";
		
		public String getColEnname() {
			return colEnname;
		}
		public void setColEnname(String colEnname) {
			this.colEnname = colEnname;
		}
		public String getColCnname() {
			return colCnname;
		}
		public void setColCnname(String colCnname) {
			this.colCnname = colCnname;
		}
		
		@Override
		public boolean equals(Object o){
			if(o instanceof WordBean){
				WordBean compare = (WordBean)o;
				if(this.colEnname.equals(compare.getColEnname())
						&&this.colCnname.equals(compare.getColCnname())){
					return true;
				}
			}
			return false;
		}	
		
		@Override
		public int hashCode(){
			// Equal pairs give equal concatenations, so this agrees with equals; distinct pairs
			// such as (AB,C) and (A,BC) only share a hash.
			return (this.colEnname+this.colCnname).hashCode();
		}
		
		/**
		 * Orders by English name, then Chinese name, returning only -1, 0 or 1, and 0 exactly when
		 * equals is true.
		 */
		@Override
		public int compareTo(WordBean o) {			
			String compareColEnname = o.getColEnname();
			String compareColCnname = o.getColCnname();
			if(this.colEnname.compareTo(compareColEnname)>0){
				return 1;
			}else if(this.colEnname.compareTo(compareColEnname)<0){
				return -1;
			}else{				
				if(this.colCnname.compareTo(compareColCnname)>0){
					return 1;
				}else if(this.colCnname.compareTo(compareColCnname)<0){
					return -1;
				}else{
					return 0;
				}				
			}
		}
	}
}
