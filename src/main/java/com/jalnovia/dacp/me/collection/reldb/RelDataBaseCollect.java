/*
 * Copies rows from a source database into a target table: collect reads driver, URL and
 * credentials from a map, builds pooled data sources through DataSourceHelper, wraps them in
 * JdbcTemplate and hands both to DataTransfer.migrateUseSql. When the target settings are blank,
 * the target template is built with no argument. The private helpers move catalog rows into
 * history tables, write a monitor row whose source count comes from wrapping the migration query
 * in a count, and count rows through a named data source.
 */
package com.jalnovia.dacp.me.collection.reldb;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.common.MapHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelDataBaseCollect {
	private static Logger LOG = LoggerFactory.getLogger(RelDataBaseCollect.class);

	/**
	 * Expects the map to carry the migration query, target table and columns plus source and
	 * target connection settings under the keys read below.
	 */
	public void collect(Map map) throws Exception {
		DataSource sourds = null;
		DataSource tards = null;
		try {
			String migDataSql = MapHelper.getVal("migDataSql", map);
			String migInTabname = MapHelper.getVal("migInTabname", map);
			String migInColumns  = MapHelper.getVal("migInColumns", map);
			
			MapHelper.getVal("dbName", map);
			
			String tarDriverClass = MapHelper.getVal("tarDriverClass", map);
			String sourDriverClass = MapHelper.getVal("sourDriverClass", map);
			
			String tarUrl = MapHelper.getVal("tarUrl", map);
			String sourUrl = MapHelper.getVal("sourUrl", map);
			
			String sourUsername = MapHelper.getVal("sourUserName", map);
			String tarUsername = MapHelper.getVal("tarUserName", map);
			
			String sourPassword = MapHelper.getVal("sourPassword", map);
			String tarPassword = MapHelper.getVal("tarPassword", map);
			
			
			DataTransfer dt = new DataTransfer();
			DataSourceHelper dsh = DataSourceHelper.getInstance();
			sourds = dsh.getDataSource(sourDriverClass, sourUrl, sourUsername, sourPassword);
			JdbcTemplate sour = new JdbcTemplate(sourds);			
			JdbcTemplate tar = null;
			// A target pool is built only when URL, driver and username are all non-empty; the
			// password may be empty. Otherwise the no-argument template is used as the target.
			if(!"".equals(tarUrl)&&!"".equals(tarDriverClass)&&!"".equals(tarUsername)){
				tards = dsh.getDataSource(tarDriverClass, tarUrl,  tarUsername, tarPassword);
				tar = new JdbcTemplate(tards);	
			}else{
				tar = new JdbcTemplate();
			}
			dt.migrateUseSql(migDataSql, migInTabname, sour, tar, false,migInColumns);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The pools are made for this run only; close them so their connections end with it.
			if(sourds != null) ((BasicDataSource)sourds).close();
			if(tards != null) ((BasicDataSource)tards).close();
		}
	}
	
    /**
     * Copies every dag_collect_table row for dbname into the history table and only then deletes
     * them; reversing the order would remove the rows before they are saved. All rows copied in
     * one call share the same baktime literal.
     */
    private void backRelationTabInfo(String dbname) {
    	String baktime = DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss.SSSS");
    	String sql = "INSERT INTO dag_collect_table_his"
    			+ "(xmlid,dataname,datacnname,team_code,schema_name,datatype,dbname,tabspace,level_val,splittype,topicname,fieldnum,tabsizes,rownum_val,creater,state,remark,updatetime,baktime ) "
    			+ "  select "
    			+ "  xmlid,dataname,datacnname,team_code,schema_name,datatype,dbname,tabspace,level_val,splittype,topicname,fieldnum,tabsizes,rownum_val,creater,state,remark,updatetime,'"+baktime+"' baktime "
    			+ "from dag_collect_table where dbname=?";
    	JdbcTemplate jdbc = new JdbcTemplate();
    	jdbc.update(sql, dbname);
    	jdbc.update("delete from dag_collect_table where dbname=?", dbname);
    }

    /**
     * Same copy-then-delete pattern as backRelationTabInfo, applied to the column catalog.
     */
    private void backColumnsInfo(String dbname) {
    	String baktime = DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss.SSSS");
    	String sql = "insert into dag_collect_columns_his (xmlid,dbname,dataname,colname,colcnname,datatype,length,remark,isnullable,precision_val,col_seq,index_seq,party_seq,fktabname,fkcolname,creater,state,updatetime,baktime) "
    			+ "select xmlid, dbname,dataname,colname,colcnname,datatype,length,remark,isnullable,precision_val,col_seq,index_seq,party_seq,fktabname,fkcolname,creater,state,updatetime,'"+baktime+"' baktime "
    			+ "from dag_collect_columns where dbname=?";
    	JdbcTemplate jdbc = new JdbcTemplate();
    	jdbc.update(sql, dbname);
    	jdbc.update("delete from dag_collect_columns where dbname=?", dbname);
    }

    private void refreshLog(long starttime, long endtime, Map map, String status,int n) {
    	try{
	    	String sql = "insert INTO dag_collect_monitor(xmlid,starttime,endtime,status,duration,source,target,sour_record,targ_record) VALUES(?,?,?,?,? ,?,?,?,?)";
	    	List param = new ArrayList();
	    	String xmlid = MapHelper.getVal("xmlid", map);
	    	// Duration is the plain difference of the two longs, so it is in whatever unit the
	    	// caller passes, e.g. 1000 and 4500 give 3500.
	    	long duration = (endtime-starttime);
	    	String source = MapHelper.getVal("sourceDs", map);
	    	String target = MapHelper.getVal("targetDs", map);
	    	String migDataSql = MapHelper.getVal("migDataSql", map);
	    	String fullDsName = MapHelper.getVal("fullDsName", map);
	    	// The migration query becomes a subquery, e.g. "select a from t" turns into "select
	    	// count(*) from (select a from t ) temp", so the count matches what the query returns.
	    	StringBuffer migCntSql = new StringBuffer();
			migCntSql.append("select count(*) from (");
			migCntSql.append(migDataSql).append(" ) temp");
			int sour_record = getTableCount(migCntSql.toString(), fullDsName);
	    	// Parameters are added in the same order as the insert's column list; n is stored as
	    	// the target record count.
	    	param.add(xmlid);
	    	param.add(DateHelper.dateToString(DateHelper.longToDate(starttime, "yyyy-MM-dd HH:mm:ss.SSSS"), "yyyy-MM-dd HH:mm:ss.SSSS"));
	    	param.add(DateHelper.dateToString(DateHelper.longToDate(endtime, "yyyy-MM-dd HH:mm:ss.SSSS"), "yyyy-MM-dd HH:mm:ss.SSSS"));
	    	param.add(status);
	    	param.add(duration);
	    	param.add(source);
	    	param.add(target);
	    	param.add(sour_record);
	    	param.add(n);
	    	JdbcTemplate jdbc = new JdbcTemplate();
	    	jdbc.update(sql, param.toArray());
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	
    	
    }
    
    /**
     * Returns -1 when the count query fails, which keeps a failed count apart from an empty result
     * of 0.
     */
    private int getTableCount(String sql,String dataSource) {
    	int cnt = -1;
    	try{

	    	JdbcTemplate jdbc = new JdbcTemplate(dataSource);
	    	cnt = jdbc.queryForObject(sql, Integer.class);
    	}catch (Exception ex) {
    		ex.printStackTrace();
		}
		return cnt;
	}
    
    /**
     * Returns the number of rows the statement reports as affected.
     */
    public int excuteSQL(String sql){
    	int i =0;
    	JdbcTemplate jdbcTemplate = new JdbcTemplate();
    	i = jdbcTemplate.update(sql);
    	return i;
    }
}
