/*
 * Compares one database's collected metadata version with the catalog and records the result, then
 * applies single results to the catalog tables tablefile and column_val. start picks a collect
 * number (the latest complete one if none is given) and gathers new, deleted and differing tables
 * through inherited queries. It then retires earlier comparisons for that database and saves a new
 * comparison row and the per-category results under one new xmlid. syncTable later loads one
 * stored result by compare number and xmlid, writes it to the catalog and marks it synced.
 */
package com.jalnovia.dacp.me.meta.compare;

import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.common.MapHelper;
import com.jalnovia.dacp.me.base.common.StringHelper;
import com.jalnovia.dacp.me.meta.compare.model.ColumnVal;
import com.jalnovia.dacp.me.meta.compare.model.TableAll;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 版本对比
 */
@Controller
@RequestMapping("cmpService")
public class CompareService  extends Compare{

	private static Logger log = LoggerFactory.getLogger(CompareService.class);

	/**
	 * Created when the class loads and returned by getInstance; it is a different object from any
	 * instance the Spring container builds for this controller.
	 */
	private static CompareService cs = new CompareService();

	public static CompareService getInstance() {
		return cs;
	}

	/**
	 * Reads the keys "dbName" and "collectNo" from the map; any exception is logged and rethrown
	 * to the caller.
	 */
	public void start(Map map) throws Exception {

		try {
			String dbName = MapHelper.getVal("dbName", map);
			String collectno = MapHelper.getVal("collectNo", map);
			// getCollectNo uses queryForObject, which throws when no row matches, so the check
			// below catches only a row whose xmlid is null or empty.
			if ("".equals(collectno)) {
				log.info("采集版本号为空,取最新版次...");
				collectno = getCollectNo(dbName); // 默认取最新的版本
				if ( (collectno == null) || ("".equalsIgnoreCase(collectno)) ) {
					throw new Exception("默认最新版次还未采集完成，请稍等后进行对比");
				}
			} 
			// One xmlid ties together the version row, every saved result and the snapshot from
			// this run.
			String xmlid = StringHelper.getNewXmlid();
			// Returns with no writes when the name is empty or null.
			if ( ("".equalsIgnoreCase(dbName) )|| (dbName == null) ){
				log.error("未传数据库名！！！");
				return;
			}
			List<TableAll> tabs1 = getNewTab(dbName , collectno );//新增表
			List<TableAll> tabs2 = getDeleteTab(dbName , collectno );//删除表
			// All three lists are read before anything is written. The reset must run before
			// saveCompareInfo, because it sets islatest to no on every row for the database and
			// would otherwise also catch the new row.
			List<TableAll> tabs3 = getDifferTab(dbName , collectno );//字段有差异

			//对比之前,把之前的结果集置为过期
			resetCompareStatus( dbName );

			//保存对比信息；
			saveCompareInfo( xmlid , collectno , dbName ); 
			
			//保存新增的相关表，字段，主键
			saveResultForAdd( tabs1 , xmlid );
			saveCollectColumns( tabs1 , xmlid );

			// 保存删除的相关表，字段，主键
			saveResultForDelete( tabs2 , xmlid );
			saveCollectColumns( tabs2 , xmlid );
			
			
			// 保存差异的的相关表，字段，主键
			saveResultForDiffer( tabs3 , xmlid );
			saveCollectColumns( tabs3 , xmlid);
			// Differing tables need both their collected columns and their deleted columns saved.
			saveDeleteColumns( tabs3 , xmlid);
			
			// 保存采集快照
			saveSnapshot( dbName , xmlid );

		} catch ( Exception ex ) {
			log.info("对比出错!");
			ex.printStackTrace();
			throw ex;
		}

	}

	// 入库,保存对比版本信息(状态初始化为yes)
	private void saveCompareInfo(String xmlid, String collectno,
			String dbName) {
		// Exceptions are printed and swallowed here, so start goes on to save results even if this
		// insert fails.
		try {
			String sql = "INSERT INTO dag_cmp_version(xmlid,operatetime,opertor,remark,collectno,dbname,islatest) VALUES(?,?,?,?,?,?,?)";
			List param = new ArrayList();
			param.add(xmlid);
			param.add(DateHelper.dateToString(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			param.add("sys");
			param.add("");
			param.add(collectno);
			param.add(dbName);
			// yes marks this as the current comparison until the next run's reset.
			param.add("yes");
			this.jdbcTemplate.update(sql, param.toArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	// 重置该库的对比版本状态为no
	private void resetCompareStatus( String dbName )throws Exception {
		try {
			// Updates every comparison row of the database, whatever its collect number.
			String sql = "update dag_cmp_version set islatest=? where dbname = ? ";
			List param = new ArrayList();
			param.add("no"); 
			param.add(dbName);
			this.jdbcTemplate.update(sql, param.toArray());
		} catch (Exception ex) {
			log.error("重置对比状态异常...");
			ex.printStackTrace();
			throw ex;
		}
	}

	
	
	/**
	 * Handles type "add" (any case) by inserting the table and its columns unless tablefile
	 * already has it, and type "differ" (exact case) by updating the table and applying each
	 * column's change. Any other type writes nothing, but still reaches updateSyncState, which
	 * then marks the row in dag_cmp_differ.
	 */
	public void syncTable( String compareId , String xmlid , String type ) throws Exception {
		
		try{
			log.info("开始同步表信息...");
			String tabsql = "";
			String colsql = "";
			String dacpXmlid = "";
			TableAll tab = new TableAll();
			List<ColumnVal> cols = new ArrayList<ColumnVal>();
			
			// "add" is matched ignoring case and "differ" exactly.
			if ( "add".equalsIgnoreCase( type ) ){
				// The new key is placed as a literal column in both selects, so the table and all
				// its columns carry the same dacpXmlid.
				dacpXmlid = StringHelper.getNewXmlid();
				tabsql = "select xmlid,dataname,datacnname,SCHEMA_NAME,DBNAME,FIELDNUM,ROWNUM_VAL,updator,updatetime,topiccode,level_val,'"+dacpXmlid+"' dacpxmlid from dag_cmp_add where compareno=? and xmlid=? ";
				colsql = "select xmlid,col_xmlid,modeltab,schema_name,dbname,colname,colcnname,datatype,col_length,remark,isnullable,col_seq,cmptype,'"+dacpXmlid+"' dacpxmlid from dag_cmp_colcj WHERE compareno=? and xmlid=? order by col_seq asc";
				// queryForObject needs exactly one row; none or several throw, and the sync state
				// is then left unchanged.
				tab = (TableAll) jdbcTemplate.queryForObject(   tabsql.toString() , new TableWrap(), compareId, xmlid);
				cols = jdbcTemplate.query( colsql.toString() , new ColumnWrap(), compareId, xmlid);
				tab.setCols(cols);
				// When the table already exists, nothing is inserted, but the result is still
				// marked synced.
				if ( !isSynced(tab) ){
					insertTable( tab );
					for ( int i = 0 ;i < cols.size() ;i ++){
						ColumnVal c = cols.get(i);
						// Sequence numbers start at 1 and follow the col_seq ordering of the
						// query.
						insertColumn( c  ,i+1);
					}
				}else{
					log.info("数据目录中已经存在该模型！不需要继续同步");
				}
				
			}else if ("differ".equals( type ) ){
				// Reuses the stored catalog key, and the columns are then looked up by that key
				// instead of by xmlid.
				dacpXmlid = getDacpXmlid( compareId , xmlid );
				tabsql = "select xmlid,dataname,datacnname,SCHEMA_NAME,DBNAME,FIELDNUM,ROWNUM_VAL,updator,updatetime,topiccode,level_val,dacpxmlid from dag_cmp_differ where compareno=? and xmlid=? ";
				colsql = "select xmlid,col_xmlid,modeltab,schema_name,dbname,colname,colcnname,datatype,col_length,remark,isnullable,col_seq,cmptype,dacpxmlid from dag_cmp_colcj WHERE compareno=? and dacpxmlid=?   order by col_seq asc";
				tab = (TableAll) jdbcTemplate.queryForObject(   tabsql.toString() , new TableWrap(), compareId, xmlid);
				cols = jdbcTemplate.query( colsql.toString() , new ColumnWrap(), compareId, dacpXmlid);
				tab.setCols(cols);
				updateTable( tab );
				// k is the next catalog position. Added, changed and same columns move it forward;
				// deleted ones do not. Example: add, delete, differ, same gives seq 1 to the add,
				// marks the delete, gives seq 2 to the differ, and the same column takes position
				// 3 without being written.
				int k = 1;
				for ( int i = 0 ;i < cols.size() ;i ++){
					ColumnVal c = cols.get(i);
					String cmpType = c.getCmpType();
					if ("add".equalsIgnoreCase( cmpType ) ) {
						insertColumn( c ,  k);
						k ++;
					}else if ("differ".equalsIgnoreCase( cmpType) ) { 
						updateColumn( c ,  k);
						k ++;
					}else if ("delete".equalsIgnoreCase( cmpType) ) { 
						// Deleted columns stay in column_val and only have their state set.
						updateColumnState( c  );
					}else if ("same".equalsIgnoreCase( cmpType) ) {
						k ++;
						log.info("不明类型操作...");
					}
				}
			}else{
				log.info("无对应的处理办法...");
			}
			
			//回置 同步状态；
			updateSyncState( compareId , xmlid , type );
			log.info("表同步完毕信息...");
			
		}catch ( Exception e ){
			e.printStackTrace();
			log.error("表同步异常...");
			throw e;
		}
	}
	
	
	// 从采集的差异表中，读取dacpXmlId
	private String getDacpXmlid( String compareId , String xmlid ) throws Exception{
		String dacpXmlid = "";
		String sql = "select dacpXmlid from dag_cmp_differ where compareno=?  and xmlid=? ";
		// Throws when there is no matching row or more than one.
		dacpXmlid = jdbcTemplate.queryForObject(sql, String.class, compareId, xmlid);
		return dacpXmlid;
		
	}
	


	/**
	 * 插入表信息
	 * */
	public void insertTable(  TableAll tableAll ) throws Exception{
		try{
			log.info("开始新增表信息...");
			String sql = "insert into tablefile(xmlid,dataname,dbname,datacnname,datatype,fieldnum,eff_date,STATE_DATE,creater,topiccode,level_val,schema_name)VALUES(?,?,?,?,?,? ,?,?,?,?,? ,?) " ;
			List param = new ArrayList();
			// The catalog row is keyed by dacpXmlid, not by the comparison xmlid.
			param.add( tableAll.getDacpXmlid() );
			param.add( tableAll.getModeltab() );
			param.add( tableAll.getDbname() );
			param.add( tableAll.getDatacnname() );
			param.add( "TAB" );
			// fieldnum is the size of the column list, so setCols must be called before this.
			param.add( tableAll.getCols().size() );
			param.add( tableAll.getEff_date() );
			param.add( DateHelper.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss") );
			param.add( "" );
			param.add( tableAll.getTopicCode() );
			param.add( tableAll.getLevelValue() );
			param.add( tableAll.getSchema_name() );
			this.jdbcTemplate.update(sql, param.toArray());
			log.info("表新增complete...");
		}catch ( Exception e ){
			e.printStackTrace();
			log.error("表同步异常...");
			throw e;
		}
	}

	
	// 判断同步之前，查看目录数据中，是否已经存在该表
	public boolean isSynced ( TableAll t){
		// Any number of matching rows, even one, counts as already present.
		String sql = "select * from tablefile where dbname=? and dataname=? and schema_name=?";
		List param = new ArrayList();
		param.add(t.getDbname());
		param.add(t.getModeltab());
		param.add(t.getSchema_name());
		List list = this.jdbcTemplate.queryForList(sql, param.toArray());
		if (list.size() > 0) {
			return true;
		}
		return false;
	}
	
	private String getCollectNo( String dbName ) throws Exception{
		String collectNo = "";
		// Needs exactly one latest, complete version for the database; otherwise queryForObject
		// throws.
		String sql = "select xmlid from dag_clt_version where islatest = 'yes' AND dbName =? and collectstatus='complete'";
		collectNo = jdbcTemplate.queryForObject( sql , String.class, dbName);
		return collectNo;
	}
	
	
	/**
	 * 更新表信息
	 * */
	public void updateTable(  TableAll t  ) throws Exception{
		try{
			log.info("开始更新表信息...");
			String sql = "update tablefile SET DATACNNAME=?,FIELDNUM=?,STATE_DATE=? WHERE XMLID=? " ;
			List param = new ArrayList();
			param.add( t.getDatacnname() );
			// Counts every fetched column row, including those marked delete.
			param.add( t.getCols().size() );
			param.add( DateHelper.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss") );
			param.add( t.getDacpXmlid() );
			this.jdbcTemplate.update(sql, param.toArray());
			log.info("更新表complete...");
		}catch ( Exception e ){
			e.printStackTrace();
			log.error("表更新异常...");;
			throw e;
		}
	}
	
	/**
	 * 插入字段信息
	 * */
	public void insertColumn( ColumnVal c , int seq ) throws Exception{
		try{
			log.info("开始新增字段信息...");
			String sql = "INSERT INTO column_val(xmlid,col_xmlid,dataname,colname,colcnname,datatype,length,col_seq,state_date)VALUES(?,?,?,?,?, ?,?,? ,?)";
			List param = new ArrayList();
			param.add( c.getDacpXmlid() );
			// Each inserted column gets a new col_xmlid, while xmlid holds the table's dacpXmlid.
			param.add( StringHelper.getNewXmlid() );
			param.add( c.getModeltab() );
			param.add( c.getColname() );
			param.add( c.getColcnname() );
			param.add( c.getDatatype() );
			param.add( c.getCol_length() );
			param.add( seq );
			param.add( DateHelper.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss") );
			this.jdbcTemplate.update(sql, param.toArray());
			log.info("字段新增完毕...");
		}catch ( Exception e ){
			e.printStackTrace();
			log.error("字段新增异常...");
			throw e;
		}
	}
	
	
	/**
	 * 更新字段信息
	 * */
	public void updateColumn( ColumnVal c , int k ) throws Exception{
		try{
			log.info("**********开始更新字段信息**********");
			// The row is found by table key, table name and column name, and col_seq is
			// overwritten with the caller's k.
			String sql = "update column_val SET colcnname=?,datatype=?,length=?,col_seq=?,state_date=? where xmlid=? and dataname=? and colname=? " ;
			List param = new ArrayList();
			param.add(c.getColcnname());
			param.add(c.getDatatype());
			param.add(c.getCol_length());
			param.add( k );
			param.add(DateHelper.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
			param.add( c.getDacpXmlid() );
			param.add( c.getModeltab() );
			param.add( c.getColname() );
			this.jdbcTemplate.update(sql, param.toArray());
			log.info("**********更新字段信息完毕**********");
		}catch ( Exception e ){
			e.printStackTrace();
			log.error("字段更新异常...");
			throw e;
		}
	}
	
	
	/**
	 * 删除字段信息 : 标识字段为delete..
	 * */
	public void updateColumnState( ColumnVal c ) throws Exception{
		try{
			log.info("**********开始更新字段信息**********");
			// Soft delete: the row stays and its state becomes delete.
			String sql = "update column_val SET state=? where xmlid=? and dataname=? and colname=? " ;
			List param = new ArrayList();
			param.add("delete");
			param.add( c.getDacpXmlid() );
			param.add( c.getModeltab() );
			param.add( c.getColname() );
			this.jdbcTemplate.update(sql, param.toArray());
			log.info("**********更新字段信息完毕**********");
		}catch ( Exception e ){
			e.printStackTrace();
			log.error("字段更新异常...");
			throw e;
		}
	}
	
	
	
	/**
	 * 重置 同步状态：
	 * */
	public void updateSyncState( String compareId , String xmlid , String type  ) throws Exception{
		try{
			log.info("**********回置同步状态**********");
			String sql = "";
			// Only "add" (any case) selects dag_cmp_add; every other type updates dag_cmp_differ.
			if ("add".equalsIgnoreCase(type)){ 
				sql = "update dag_cmp_add set issync='yes' where xmlid=? and compareno=? ";
			}else{
				sql = "update dag_cmp_differ set issync='yes' where xmlid=? and compareno=? ";
			}
			// Arguments follow the placeholder order, with xmlid first and then compareId.
			this.jdbcTemplate.update( sql, xmlid, compareId );
			log.info("**********回置同步状态完毕**********");
		}catch ( Exception e ){
			e.printStackTrace();
			log.info("**********回置同步状态异常**********");
			throw e;
		}
	}
	
	
}
