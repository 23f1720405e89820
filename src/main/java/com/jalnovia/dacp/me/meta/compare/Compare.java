/*
 * Compares the metadata collected for one database and collection number (tableall_cj and
 * columnall_cj) with the stored metadata (tablefile and column_val), and writes the results into
 * the dag_cmp_* tables. getNewTab, getDeleteTab and getDifferTab each load one group of tables
 * with their columns. getDifferTab also runs compareFields, which marks each column as same, add,
 * differ or delete and sets per-table counts on the TableAll objects. The save methods then read
 * those marks and counts, so saveResultForDiffer, saveCollectColumns and saveDeleteColumns must
 * get lists that have already been through getDifferTab. Every method uses the instance's
 * jdbcTemplate field, prints and rethrows any failure, and inserts rows in batches of up to 20.
 */
package com.jalnovia.dacp.me.meta.compare;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.common.StringHelper;
import com.jalnovia.dacp.me.meta.compare.model.ColumnVal;
import com.jalnovia.dacp.me.meta.compare.model.ColumnValWrap;
import com.jalnovia.dacp.me.meta.compare.model.TableAll;
import com.jalnovia.dacp.me.meta.compare.model.TableAllWrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

/**
 * getInstance returns a static instance built with new, not one created by the Spring container,
 * and each instance has its own JdbcTemplate.
 */
@Controller
public class Compare {
	private static Logger log = LoggerFactory.getLogger(Compare.class);

	private static Compare compare = new Compare();

	/**
	 * Created directly rather than injected, and used by every query and insert in the class.
	 */
	protected JdbcTemplate jdbcTemplate = new JdbcTemplate();

	public static Compare getInstance() {
		return compare;
	}
	
	/**
	 * 获取新增的表 
	 * @return
	 * @throws Exception
	 */
	public List<TableAll> getNewTab(String dbname,String collectno) throws Exception {
		List<TableAll> tabs = null;
		try {
			StringBuffer sql = new StringBuffer();
			// The DATANAME IN max(dataname) subquery keeps one physical table per (MODELTAB,
			// DBNAME, SCHEMA_NAME) group, picked by string order; for example datanames A_1 and
			// A_2 under model table A leave only A_2.
			sql.append("select XMLID,DBNAME,MODELTAB,DATANAME,DATACNNAME,SCHEMA_NAME,EFF_DATE,ROWNUM_VAL from tableall_cj ");
			sql.append(" WHERE dbname=? and collectno=? ");
			sql.append(" and DATANAME IN(select max(dataname) from tableall_cj WHERE DBNAME = ? and collectno=?  group by MODELTAB,DBNAME,SCHEMA_NAME) ");
			// A table counts as new only when its MODELTAB matches no dataname in tablefile for
			// the same database.
			sql.append(" AND MODELTAB not IN (select dataname from tablefile WHERE dbname=? )");

			String sqlcol = "select XMLID,DATANAME,MODELTAB,DBNAME,SCHEMA_NAME,colname,colcnname,DATATYPE,col_length,isnullable,col_seq,default_value FROM columnall_cj where DBNAME=? and DATANAME = ? and SCHEMA_NAME=? and collectno=? ";

			// The values follow the five placeholders in order: the outer dbname and collectno,
			// the subquery dbname and collectno, then the tablefile dbname.
			Object[] tabParams = new Object[] { dbname, collectno, dbname, collectno, dbname };
			tabs = (List<TableAll>) jdbcTemplate.query(sql.toString(), tabParams,
					new TableAllWrap());
			// Runs one column query per table, matching on that table's own database, dataname and
			// schema plus the collection number.
			for (int i = 0; i < tabs.size(); i++) {
				TableAll tab = tabs.get(i);
				List param = new ArrayList();
				param.add(tab.getDbname());
				param.add(tab.getDataname());
				param.add(tab.getSchema_name());
				param.add(collectno);
				List<ColumnVal> cols = jdbcTemplate.query(sqlcol.toString(), param.toArray(), new ColumnValWrap());
				tab.setCols(cols);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.info("合并到tablefile异常(add)");
			throw ex;
		}

		return tabs;
	}
	
	/**
	 * 已经删除的表
	 * @param dbname
	 * @param collectno
	 * @return
	 * @throws Exception
	 */
	public List<TableAll> getDeleteTab(String dbname,String collectno) throws Exception {
		List<TableAll> tabs = null;
		try {
			StringBuffer sql = new StringBuffer();
			// DATANAME is selected a second time as modeltab, so TableAllWrap fills modeltab with
			// the same value as dataname for stored tables.
			sql.append("SELECT XMLID,DATANAME,DATANAME modeltab,DATACNNAME,SCHEMA_NAME,DBNAME,TOPICCODE,FIELDNUM,ROWNUM_VAL,EFF_DATE,CREATER from tablefile ");
			sql.append(" WHERE dbname=?");
			// A stored table counts as deleted when no collected row in this database and
			// collection uses its name as MODELTAB.
			sql.append(" and dataname NOT IN (SELECT DISTINCT modeltab from tableall_cj WHERE DBNAME =? and collectno=?)");
			
			// Stored columns are found by table xmlid alone; the left join to tablefile only adds
			// dbname and SCHEMA_NAME to each column.
			String sqlcol="SELECT\ta.xmlid,a.DATANAME,a.dataname MODELTAB,\ta.colname,a.colcnname,a.datatype,a.length col_length,a.isnullable,\t"
						+"a.col_seq,\ta.default_value,b.dbname,b.SCHEMA_NAME FROM column_val a left join tablefile b ON"
						+" a.xmlid = b.xmlid and a.dataname = b.DATANAME WHERE\ta.xmlid = ? ";
			Object[] tabParams = new Object[] { dbname, dbname, collectno };
			tabs = (List<TableAll>) jdbcTemplate.query(sql.toString(), tabParams, new TableAllWrap());
			for (int i = 0; i < tabs.size(); i++) {
				TableAll tab = tabs.get(i);
				List param = new ArrayList();
				param.add(tab.getXmlid());
				List<ColumnVal> cols = jdbcTemplate.query(sqlcol.toString(), param.toArray(), new ColumnValWrap());
				tab.setCols(cols);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.info("合并到tablefile异常(delete)");
			throw ex;
		}

		return tabs;		
	}
	
	
	
	/**
	 * 获取在两个表中，表名一样，但是字段不一样的结构
	 * @param dbname
	 * @param collectno
	 * @return
	 * @throws Exception
	 */
	public List<TableAll> getDifferTab(String dbname,String collectno) throws Exception {
		List<TableAll> tabs = new ArrayList<TableAll>();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select XMLID,DBNAME,MODELTAB,DATANAME,DATACNNAME,SCHEMA_NAME,EFF_DATE,ROWNUM_VAL from tableall_cj ");
			sql.append(" WHERE dbname=? and collectno=? ");
			sql.append(" and DATANAME IN(select max(dataname) from tableall_cj WHERE DBNAME = ? and collectno=? group by MODELTAB,DBNAME,SCHEMA_NAME) ");
			// Same selection as getNewTab, except the MODELTAB must already exist in tablefile, so
			// each collected table here has a stored counterpart.
			sql.append(" AND MODELTAB IN (select dataname from tablefile WHERE dbname=? )");

			String sqlcol = "select XMLID,DATANAME,MODELTAB,DBNAME,SCHEMA_NAME,colname,colcnname,DATATYPE,col_length,isnullable,col_seq,default_value FROM columnall_cj where DBNAME=? and DATANAME = ? and SCHEMA_NAME=? and collectno=? ";
			
			// Reads the stored columns of the tablefile row with the largest xmlid for this
			// database and model table, so one stored version is compared when several share a
			// name.
			String sqlcol2 = "SELECT\ta.xmlid,a.DATANAME,a.dataname MODELTAB,\ta.colname,a.colcnname,a.datatype,a.length col_length,a.isnullable,\t"
					+"a.col_seq,\ta.default_value,b.dbname,b.SCHEMA_NAME FROM column_val a left join tablefile b ON"
					+" a.xmlid = b.xmlid and a.dataname = b.DATANAME WHERE\ta.xmlid =(SELECT max(xmlid) FROM tablefile WHERE dbname =? AND dataname =?)";
			
			Object[] tabParams = new Object[] { dbname, collectno, dbname, collectno, dbname };
			List<TableAll> tabcjs = (List<TableAll>) jdbcTemplate.query(sql.toString(), tabParams,
					new TableAllWrap());
			for (int i = 0; i < tabcjs.size(); i++) {
				TableAll tab = tabcjs.get(i);
				// When the stored side returns no columns, the table's dacpXmlid is left as it
				// came from the query.
				String dacpXmlid="";
				List param = new ArrayList();
				List param2 = new ArrayList();
				param.add(tab.getDbname());
				param.add(tab.getDataname());
				param.add(tab.getSchema_name());
				param.add(collectno);
				param2.add(tab.getDbname());
				param2.add(tab.getModeltab());
				List<ColumnVal> cols = jdbcTemplate.query(sqlcol.toString(), param.toArray(), new ColumnValWrap());
				List<ColumnVal> dacpcols = jdbcTemplate.query(sqlcol2.toString(), param2.toArray(), new ColumnValWrap());
				if(dacpcols.size()>0){
					dacpXmlid = dacpcols.get(0).getXmlid();
					tab.setDacpXmlid(dacpXmlid);
				}
					
				
				
				
				
				// Marks both column lists in place and sets the add, delete and differ counts on
				// tab; the saving methods read these later.
				this.compareFields(tab, cols, dacpcols);
				tab.setCols(cols);//全部信息
				tab.setDacpcols(dacpcols);//dacp全部字段
				tab.setCollectno(collectno);
				// Every matched table is added, even one whose columns are identical;
				// saveResultForDiffer filters those out by their zero counts.
				tabs.add(tab);
			}
			
			return tabs;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.info("合并到tablefile异常");
			throw ex;
		}
	}
	
	/**
	 * 比较字段差异
	 * @param cols1
	 * @param cols2
	 * @throws Exception
	 */
	private void compareFields(TableAll tab,List<ColumnVal>  cols1,List<ColumnVal>  cols2 )throws Exception{
		try {
			List<ColumnVal> newList =new ArrayList<ColumnVal>();
			Map map1=new HashMap();
			Map map2=new HashMap();
			int differ_cols=0;
			int delete_cols=0;
			int add_cols=0;
			
			//cj中的字段
			if(cols2.size()>0){
				// Indexes the collected columns by name for the delete pass below; when there are
				// no stored columns that pass has nothing to check.
				for(ColumnVal col : cols1){
					map1.put(col.getColname(),col);
				}			
			}
			
			//dacp的字段
			for(ColumnVal col : cols2){
				// Keys are column names compared case-sensitively, and a repeated name keeps only
				// the last column seen.
				map2.put(col.getColname(),col);
			}
			
			//处理cj的字段 differ and add
			for(ColumnVal col : cols1){
				String colname = col.getColname();
				ColumnVal col2 = (ColumnVal)map2.get(colname);
				// Starts each collected column as same, and the checks below can overwrite it with
				// add or differ.
				col.setCmpType("same");
				col.setDacpXmlid(tab.getDacpXmlid());
				// A collected column with no stored column of the same name counts as added and
				// skips the attribute checks, so its cmp* flags stay unset.
				if(col2==null){
					col.setCmpType("add");//cj相对dacp而言 新增的
					add_cols++;
					continue;
				}
				
				//字段相同 需要比较字段的具体属性
				String cmpdatatype="";
				String cmplength="";
				String cmpcolcnname="";						
				String cmpisnullable="";
				String cmpdefaultvalue="";
						
				// Each attribute gets "0" when equal ignoring case and "1" otherwise; for example
				// VARCHAR against varchar gives "0". A null on the collected side throws
				// NullPointerException, which is rethrown. A null on the stored side only yields
				// "1".
				if(col.getDatatype().equalsIgnoreCase(col2.getDatatype())){
					cmpdatatype="0";
				}else{
					cmpdatatype="1";
					col.setCmpType("differ");
				}
							
				if(col.getCol_length().equalsIgnoreCase(col2.getCol_length())){
					cmplength="0";
				}else{
					cmplength="1";
					col.setCmpType("differ");
				}
							
				//isnullable 不参与比较
							
				if(col.getColcnname().equalsIgnoreCase(col2.getColcnname())){
					cmpcolcnname="0";
				}else{
					cmpcolcnname="1";
					col.setCmpType("differ");
				}
							
				if(col.getDefault_value().equalsIgnoreCase(col2.getDefault_value())){
					cmpdefaultvalue="0";
				}else{
					cmpdefaultvalue="1";
					col.setCmpType("differ");
				}
				// A column whose length and default value both differ still adds only one to
				// differ_cols.
				if("differ".equals(col.getCmpType())){
					differ_cols++;
				}
							
				col.setCmpcolcnname(cmpcolcnname);
				col.setCmpdatatype(cmpdatatype);
				col.setCmpdefaultvalue(cmpdefaultvalue);
				col.setCmplength(cmplength);
				col.setCmpisnullable(cmpisnullable);
			}
						
			//处理dacp的字段 delete
			for(ColumnVal col : cols2){
				String colname = col.getColname();
				col.setDacpXmlid(tab.getDacpXmlid());
				if(map1.get(colname)==null){
					col.setCmpType("delete");
					delete_cols++;
				}
			}
			// These three counts decide in saveResultForDiffer whether a table is saved at all.
			tab.setAdd_cols(add_cols);
			tab.setDelete_cols(delete_cols);
			tab.setDiffer_cols(differ_cols);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
	}
	
	
	/**
	 * 保存新增的表
	 * @param tabs
	 * @throws Exception
	 */
	protected void saveResultForAdd(List<TableAll> tabs,String compareNo) throws Exception {
		try {
			StringBuffer sql = new StringBuffer();		
			sql.append("insert into dag_cmp_add(compareno,xmlid,dataname,dbname,schema_name,");
			sql.append("datacnname,topiccode,topicname,fieldnum,rownum_val,");
			sql.append("updatetime,team_code,updator)values(?,?,?,?,?, ?,?,?,?,?, ?,?,?)");
			
			List<Object[]> params = new ArrayList<Object[]>();						
			Date date = new Date();
			String time = DateHelper.dateToString(date, "yyyy-MM-dd HH:mm:ss");
			for (TableAll tab : tabs) {
				List param = new ArrayList();				
				param.add(compareNo);//比对批次
				param.add(tab.getXmlid());//xmlid
				// The model table name, not the physical dataname, is written into the dataname
				// column.
				param.add(tab.getModeltab());//datname
				param.add(tab.getDbname());//DBNAME
				param.add(tab.getSchema_name());//SCHEMA_NAME
				param.add(tab.getDatacnname());//DATACNNAME
				param.add("");//TOPICCODE
				param.add("");//TOPICNAME
				
				// fieldnum is the number of loaded columns, so cols must have been filled by
				// getNewTab before this is called.
				param.add(tab.getCols().size());//字段数量
				param.add(tab.getRownum_val());//ROWNUM_VAL
				// The timestamp is formatted again for each row, so rows in one call can differ by
				// a second.
				param.add(DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));//updatetime
				param.add("");//team_code
				param.add("sys");//updator
				params.add(param.toArray());
				// Flushes every 20 rows to bound the batch size; for example 45 tables go out as
				// 20, 20, and the remaining 5 at the final flush below.
				if (params.size() > 0 && params.size() % 20 == 0) {
					jdbcTemplate.batchUpdate(sql.toString(),
							params);
					params.clear();
				}
			}
			if (params.size() > 0) {
				jdbcTemplate.batchUpdate(sql.toString(),
						params);
				params.clear();
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	
	/**
	 * 保存删除的表
	 * @param tabs
	 * @throws Exception
	 */
	protected void saveResultForDelete(List<TableAll> tabs,String compareNo) throws Exception {
		try {
			StringBuffer sql = new StringBuffer();		
			sql.append("insert into dag_cmp_delete(compareno,xmlid,dataname,dbname,schema_name,");
			sql.append("datacnname,topiccode,topicname,fieldnum,rownum_val,");
			sql.append("updatetime,team_code,updator)values(?,?,?,?,?, ?,?,?,?,?, ?,?,?)");
			
			List<Object[]> params = new ArrayList<Object[]>();						
			Date date = new Date();
			String time = DateHelper.dateToString(date, "yyyy-MM-dd HH:mm:ss");
			for (TableAll tab : tabs) {
				List param = new ArrayList();				
				param.add(compareNo);//比对批次
				param.add(tab.getXmlid());//xmlid
				// For tables from getDeleteTab, modeltab holds the same value as dataname because
				// of the alias in that query.
				param.add(tab.getModeltab());//datname
				param.add(tab.getDbname());//DBNAME
				param.add(tab.getSchema_name());//SCHEMA_NAME
				param.add(tab.getDatacnname());//DATACNNAME
				param.add("");//TOPICCODE
				param.add("");//TOPICNAME
				
				// Counts the stored columns that getDeleteTab loaded by xmlid.
				param.add(tab.getCols().size());//字段数量
				param.add(tab.getRownum_val());//ROWNUM_VAL
				param.add(DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));//updatetime
				param.add("");//team_code
				param.add("sys");//updator
				params.add(param.toArray());
				if (params.size() > 0 && params.size() % 20 == 0) {
					jdbcTemplate.batchUpdate(sql.toString(),
							params);
					params.clear();
				}
			}
			if (params.size() > 0) {
				jdbcTemplate.batchUpdate(sql.toString(),
						params);
				params.clear();
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
	}
	
	
	/**
	 * 保存表中字段有差异的
	 * @param tabs
	 * @throws Exception
	 */
	protected void saveResultForDiffer(List<TableAll> tabs,String compareNo) throws Exception {
		try {
			StringBuffer sql = new StringBuffer();		
			sql.append("insert into dag_cmp_differ(compareno,xmlid,dataname,dbname,schema_name,");
			sql.append("datacnname,topiccode,topicname,fieldnum,rownum_val,");
			sql.append("updatetime,team_code,updator  ,differ_cols,add_cols,delete_cols, dacpxmlid)values(?,?,?,?,?, ?,?,?,?,?, ?,?,? ,?,?,? ,?)");
			
			List<Object[]> params = new ArrayList<Object[]>();						
			Date date = new Date();
			String time = DateHelper.dateToString(date, "yyyy-MM-dd HH:mm:ss");
			for (TableAll tab : tabs) {
				// A table whose add, delete and differ counts sum to zero has identical columns
				// and is not recorded; the counts exist only after compareFields ran in
				// getDifferTab.
				if(0==tab.getAdd_cols()+tab.getDelete_cols()+tab.getDiffer_cols())
					continue;//字段完全一致，没有什么比较的
				
				List param = new ArrayList();				
				param.add(compareNo);//比对批次
				param.add(tab.getXmlid());//xmlid
				param.add(tab.getModeltab());//datname
				param.add(tab.getDbname());//DBNAME
				param.add(tab.getSchema_name());//SCHEMA_NAME
				param.add(tab.getDatacnname());//DATACNNAME
				param.add("");//topiccode
				param.add("");//topicname
				
				// fieldnum here is the number of collected columns, not stored ones.
				param.add(tab.getCols().size());//采集字段数量
				param.add(tab.getRownum_val());//ROWNUM_VAL
				param.add(DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));//updatetime
				param.add("");//team_code
				// Unlike the add and delete results, updator is left empty for differing tables.
				param.add("");//updator
				
				param.add(tab.getDiffer_cols());//differ_cols
				param.add(tab.getAdd_cols());//add_cols
				param.add(tab.getDelete_cols());//delete_cols
				param.add(tab.getDacpXmlid());//dacpxmlid
				params.add(param.toArray());
				if (params.size() > 0 && params.size() % 20 == 0) {
					jdbcTemplate.batchUpdate(sql.toString(),params);
					params.clear();
				}
			}
			if (params.size() > 0) {
				jdbcTemplate.batchUpdate(sql.toString(),params);
				params.clear();
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		
	}
	
	
	 /**
	  * 保存现有的元素据快照
	  * @param dbName
	  * @param collectno
	  * @throws Exception
	  */
	protected void saveSnapshot(String dbName,String collectno) throws Exception {
		try {
			StringBuffer sql_tab = new StringBuffer();		
			StringBuffer sql_col = new StringBuffer();		
		
			// Copies every tablefile row of the database into dag_cmp_tab in one INSERT ...
			// SELECT, stamping the collection number as compareno.
			sql_tab.append("insert into dag_cmp_tab(compareno,xmlid,dataname,datacnname,schema_name,datatype,"
					     +"dbname,level_val,topiccode,topicname,cycletype,fieldnum,rownum_val,remark,"
					     +"eff_date,creater,state,verseq,team_code)  "
					     +"select  ? collectno,xmlid,dataname,datacnname,schema_name,datatype,dbname,level_val,topiccode,"
					     +"topicname,cycletype,fieldnum,rownum_val,remark,eff_date,creater,state,verseq,team_code from tablefile where dbname=?");
		
			// Copies the column_val rows whose parent tablefile row belongs to the database,
			// matched on both xmlid and dataname.
			sql_col.append("INSERT INTO dag_cmp_col(compareno,xmlid,dataname,colname,colcnname,datatype,length,remark,scale,col_seq,"
						  +"state,isprimarykey,team_code,verseq,default_value) "
						  +"SELECT\t? collectno,\ta.xmlid,a.dataname,a.colname,a.colcnname,a.datatype,a.length,a.remark,a.scale,a.col_seq,\t"
						  +"a.state,\ta.isprimarykey,\ta.team_code,\ta.verseq,\ta.default_value "
						  +"FROM\tcolumn_val a left JOIN tablefile b on a.xmlid = b.xmlid and a.dataname=b.dataname "
						  +"WHERE b.dbname =?");
					
			// 单条语句通过 batchUpdate 绑定参数执行
			List<Object[]> snapshotParams = new ArrayList<Object[]>();
			// Both statements take the same two values in the same order, collectno then dbName,
			// so one single-row parameter list serves both.
			snapshotParams.add(new Object[] { collectno, dbName });
			jdbcTemplate.batchUpdate(sql_tab.toString(), snapshotParams);
			// Runs after the table snapshot has been inserted.
			jdbcTemplate.batchUpdate(sql_col.toString(), snapshotParams);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	
	
	/**
	 * 保存比对后的字段数据
	 * @param tabs
	 * @param compareNo
	 * @throws Exception
	 */
	protected void saveCollectColumns(List<TableAll> tabs,String compareNo) throws Exception {
		try {
			StringBuffer sql = new StringBuffer();		
			sql.append("insert INTO dag_cmp_colcj(");
			sql.append("compareno,col_xmlid,xmlid,dataname,modeltab,dbname,schema_name,colname,colcnname,datatype,");
			sql.append("col_length,isnullable,col_seq,default_value,cmptype,cmpdatatype,cmpcolcnname,cmplength,cmpisnullable,cmpdefaultvalue,dacpxmlid");
			sql.append(")VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,? ,?)");
			List<Object[]> params = new ArrayList<Object[]>();
			for (int i = 0; i < tabs.size(); i++) {
				TableAll tab = tabs.get(i);
				List<ColumnVal> cols = tab.getCols();
				for (int j = 0; j < cols.size(); j++) {
					ColumnVal col = cols.get(j);
					List param = new ArrayList();
					// Each inserted column row gets a freshly generated id of its own.
					String col_xmlid = StringHelper.getNewXmlid();
					param.add(compareNo);
					param.add(col_xmlid);//新生成的字段记录id
					param.add(col.getXmlid());
					param.add(col.getDataname());
					param.add(col.getModeltab());
					param.add(col.getDbname());
					param.add(col.getSchema_name());
					param.add(col.getColname());
					param.add(col.getColcnname());
					param.add(col.getDatatype());
					param.add(col.getCol_length());
					param.add(col.getIsnullable());
					param.add(col.getCol_seq());
					param.add(col.getDefault_value());
					
					// For tables from getNewTab or getDeleteTab compareFields never ran, so the
					// comparison fields carry whatever ColumnValWrap set on them.
					param.add(col.getCmpType());
					param.add(col.getCmpdatatype());
					param.add(col.getCmpcolcnname());
					param.add(col.getCmplength());
					param.add(col.getCmpisnullable());
					param.add(col.getCmpdefaultvalue());
					
					param.add(tab.getDacpXmlid());
					
					
					params.add(param.toArray());
					// The list always holds at least one row here, so the modulo alone triggers
					// the flush every 20 rows.
					if (params.size() % 20 == 0) {
						jdbcTemplate.batchUpdate(sql.toString(), params);
						params.clear();
					}
				}
				// Also flushes what is left after each table, so batches restart per table; for
				// example tables with 25 and 15 columns give batches of 20, 5 and 15.
				if (params.size() > 0) {
					jdbcTemplate.batchUpdate(sql.toString(), params);
					params.clear();
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	
	/**
	 * 保存差异表中已经删除的cj field
	 * @param tabs
	 * @param compareNo
	 * @throws Exception
	 */
	protected void saveDeleteColumns(List<TableAll> tabs,String compareNo) throws Exception {
		try {
			StringBuffer sql = new StringBuffer();		
			sql.append("insert INTO dag_cmp_colcj(");
			sql.append("compareno,col_xmlid,xmlid,dataname,modeltab,dbname,schema_name,colname,colcnname,datatype,");
			sql.append("col_length,isnullable,col_seq,default_value,cmptype,cmpdatatype,cmpcolcnname,cmplength,cmpisnullable,cmpdefaultvalue, dacpxmlid");
			sql.append(")VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,? ,?)");
			List<Object[]> params = new ArrayList<Object[]>();
			for (int i = 0; i < tabs.size(); i++) {
				TableAll tab = tabs.get(i);
				// Deleted columns exist only on the stored side, so this reads the stored column
				// list kept by getDifferTab.
				List<ColumnVal> cols = tab.getDacpcols();//删除的，取的是DACP中的数据
				for (int j = 0; j < cols.size(); j++) {
					ColumnVal col = cols.get(j);
					// Only columns that compareFields marked delete are saved; same, add and
					// differ columns were already written by saveCollectColumns.
					if("delete".equals(col.getCmpType())){
						List param = new ArrayList();
						String col_xmlid = StringHelper.getNewXmlid();
						param.add(compareNo);
						param.add(col_xmlid);//新生成的字段记录id
						param.add(col.getXmlid());
						param.add(col.getDataname());
						param.add(col.getModeltab());
						param.add(col.getDbname());
						param.add(col.getSchema_name());
						param.add(col.getColname());
						param.add(col.getColcnname());
						param.add(col.getDatatype());
						param.add(col.getCol_length());
						param.add(col.getIsnullable());
						param.add(col.getCol_seq());
						param.add(col.getDefault_value());
						
						param.add(col.getCmpType());
						param.add(col.getCmpdatatype());
						param.add(col.getCmpcolcnname());
						param.add(col.getCmplength());
						param.add(col.getCmpisnullable());
						param.add(col.getCmpdefaultvalue());
						
						// Each row records the xmlid of the stored table version it was compared
						// against.
						param.add(tab.getDacpXmlid());
						params.add(param.toArray());
						if (params.size() %20== 0) {
							jdbcTemplate.batchUpdate(sql.toString(), params);
							params.clear();
						}
					}
					
				}
				if (params.size() > 0) {
					jdbcTemplate.batchUpdate(sql.toString(), params);
					params.clear();
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
}
