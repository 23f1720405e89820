/*
 * Works out metadata statistics with SQL through a JDBC template and writes them to indicator
 * tables. analysisAll finds each database's latest collection version for the current day or hour
 * and runs analysis on each one. analysis reads the version's database and time, derives the
 * current and previous period keys, then deletes, inserts raw totals, adds increment rows, removes
 * the raw rows and marks the version complete, and it relies on that order. analysisForResource
 * rebuilds per-table and per-source rows in dag_meta_source_indicator for two fixed database
 * names, and analysisModel replaces the dag_meta_view rows for the current period with counts
 * grouped by database, level and topic. Each method prints the stack trace and rethrows, so a
 * failure always reaches the caller.
 */
package com.jalnovia.dacp.me.meta.analysis;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.common.MapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataAnalysisService {
    private static Logger log = LoggerFactory.getLogger(DataAnalysisService.class);
    /**
     * One template per service instance, shared by every query and update below.
     */
    private JdbcTemplate jdbcTemplate = new JdbcTemplate();

    /**
     * 分析所有，从DAG_CLT_VERSION获取本次需要分析的采集版本
     **/
    public void analysisAll(Map map) throws Exception {
        try {
            String cycle = MapHelper.getVal("cycle",map); //时间单位

            // The day pattern is the default, so a missing or unknown cycle still runs as day
            // after the log line; the literal-first equalsIgnoreCase calls do not throw on a null
            // cycle.
            String template = "yyyy-MM-dd";
            if("day".equalsIgnoreCase(cycle)){
                template="yyyy-MM-dd";
            }else if("hour".equalsIgnoreCase(cycle)){
                template="yyyy-MM-dd HH";
            }else{
                log.info("参数不全,无周期信息,默认周期是天");
            }
            // The dashed pattern matters because the result becomes a LIKE prefix on operatetime
            // in getCollectNoList, e.g. "yyyy-MM-dd" matches every version stamped that day.
            String nowDate = DateHelper.dateToString(new Date(),template);

            //查到所有需要统计的采集版号
            List list= getCollectNoList(nowDate);
            for(int i=0;i<list.size();i++){
                Map m = (Map)list.get(i);
                MapHelper.getVal("dbname",m);
                String xmlid = MapHelper.getVal("xmlid",m);

                // Rows whose xmlid comes back as an empty string are skipped instead of being
                // analysed.
                if(!("".equals(xmlid))) {
                    log.info("开始分析采集版次{}", xmlid);
                    //开始分析采集信息
                    map.put("collectNo", xmlid);
                    // An exception here leaves the loop, so versions after a failing one are not
                    // analysed in this call.
                    this.analysis(map);
                    log.info("分析采集版次{},完毕", xmlid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 为资源门户生成指标
     **/
    public void analysisForResource(Map map) throws Exception {
        try {
            String cycle = MapHelper.getVal("cycle",map); //时间单位

            String template = "yyyyMMdd";
            if("day".equalsIgnoreCase(cycle)){
                template="yyyyMMdd";
            }else if("hour".equalsIgnoreCase(cycle)){
                template="yyyyMMddHH";
            }else{
                log.info("参数不全,无周期信息,默认周期是天");
            }
            // The compact pattern matches the optime keys stored in dag_meta_source_indicator,
            // unlike the dashed pattern in analysisAll.
            String now = DateHelper.dateToString(new Date(),template);

            // One row per table in dag_ga_temp: stdtabname is split at its first '.', so "S.T"
            // gives schema "S" and table "T". Topic comes from dag_clt_dim, size and column count
            // come from the latest tableall_cj/columnall_cj, and record count falls back to
            // dag_ga_temp.cnt when the collected value is null.
            String stdSql="INSERT INTO dag_meta_source_indicator(optime,dbname,schema_name,source_name,topiccode,table_name,table_cnname,data_size,record_num, column_num) "
                 +" SELECT DISTINCT a.optime,a.dbname,a.schema_name,a.source_name,b.topiccode,a.table_name,a.table_cnname,c.data_size,(case when c.record_num is null then a.record_num else c.record_num end ) record_num,d.cnt column_num FROM (  SELECT    '"+now+"' optime,  'WHDBTEST' dbname,  "
                 +" REPLACE(stdtabname,SUBSTRING(stdtabname,INSTR(stdtabname,'.')),'') schema_name, resourcename source_name, ''"
                 +" topiccode, SUBSTRING(stdtabname,INSTR(stdtabname,'.')+1) table_name, stdtabremark table_cnname, '' data_size, cnt record_num, ''"
                 +" column_num FROM dag_ga_temp  ) a LEFT JOIN dag_clt_dim b ON a.table_name = b.dataname AND a.dbname = b.dbname LEFT JOIN (" 
                 +" SELECT collectno,dbname,SCHEMA_NAME,MODELTAB,SUM(data_size) data_size,sum(rownum_val) record_num FROM tableall_cj WHERE islatest='yes'"
                 +" GROUP BY dbname,SCHEMA_NAME,MODELTAB,collectno ) c ON a.dbname = c.dbname AND a.schema_name = c.schema_name AND a.table_name ="
                 +" c.modeltab LEFT JOIN ( SELECT collectno,dbname,SCHEMA_NAME,MODELTAB,COUNT(*) cnt FROM columnall_cj WHERE islatest='yes'"
                 +" GROUP BY dbname,SCHEMA_NAME,MODELTAB,collectno ) d ON a.dbname = d.dbname AND a.schema_name ="
                 +" d.schema_name AND a.table_name = d.modeltab AND c.collectno = d.collectno ";
            String stdSql_d="delete from dag_meta_source_indicator where optime='"+now+"' and dbname='WHDBTEST' ";
            // Same joins over dag_ga_temp1 with a fixed schema, but summed per source_name; commas
            // are removed from cnt first, so "1,234" is added as 1234.
            String hjkSql="INSERT INTO dag_meta_source_indicator(optime,dbname,source_name,data_size,record_num,column_num) "
                 +"SELECT optime,dbname,source_name,SUM(data_size) data_size,SUM(record_num) record_num,SUM(column_num) column_num FROM ("
                 +" SELECT DISTINCT a.optime,a.dbname,a.schema_name,a.source_name,'' TOPICNAME,a.table_name,a.table_cnname,c.data_size,(case when c.record_num is null then a.record_num else"
                 +" c.record_num end ) record_num,d.cnt column_num FROM ( SELECT   '"+now+"' optime, 'WHGATHERDB' dbname,  'HJKNBSJ'"
                 +" schema_name, resourcename source_name, '' topiccode, SUBSTRING(stdtabname,INSTR(stdtabname,'.')+1) table_name, stdtabremark"
                 +" table_cnname, '' data_size, REPLACE(cnt,',','') record_num, ''" 
                 +" column_num FROM dag_ga_temp1  ) a LEFT JOIN ( SELECT collectno,dbname,SCHEMA_NAME,MODELTAB,SUM(data_size)"
                 +" data_size,sum(rownum_val) record_num FROM tableall_cj WHERE islatest='yes' GROUP BY"
                 +" dbname,SCHEMA_NAME,MODELTAB,collectno ) c ON a.dbname = c.dbname AND a.schema_name ="
                 +" c.schema_name AND a.table_name = c.modeltab LEFT JOIN ( SELECT collectno,dbname,SCHEMA_NAME,MODELTAB,COUNT(*) cnt"
                 +" FROM columnall_cj WHERE islatest='yes' GROUP BY dbname,SCHEMA_NAME,MODELTAB,collectno ) d"
                 +" ON a.dbname = d.dbname AND a.schema_name = d.schema_name AND a.table_name = d.modeltab AND c.collectno = d.collectno"
                 +" ) e GROUP BY optime,dbname,source_name";
            String stdSql_h="delete from dag_meta_source_indicator where optime='"+now+"' and dbname='WHGATHERDB' ";
            // Each delete runs before the insert for the same period and database name, so a
            // second run in one period replaces rows instead of adding duplicates.
            excuteSQL(stdSql_d);
            excuteSQL(stdSql);
            excuteSQL(stdSql_h);
            excuteSQL(hjkSql);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 按时间前缀查询各库最新的采集版本
     **/
    public List getCollectNoList(String now) throws Exception {
        List list=new ArrayList();
        try {
            // Picks the largest xmlid per dbName among versions flagged latest whose operatetime
            // starts with the given prefix; each result row carries xmlid and dbName.
            String sql = "select max(xmlid) xmlid,dbName from dag_clt_version WHERE operatetime like '"+now+"%' and islatest='yes' group by dbName";
            list = jdbcTemplate.queryForList(sql);
        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return list;
    }

    /**
     * 分析表
     **/
    public void analysis(Map map) throws Exception {
        try {

            String xmlid = MapHelper.getVal("collectNo",map);
            String cycle = MapHelper.getVal("cycle",map); //时间单位

            AnalysisModel am = new AnalysisModel();
            am.setXmlid(xmlid);

            // Must run first: it fills collectTime and dbName, and the period math and every later
            // statement depend on them.
            this.getCollectInfo(am);
            String optime = "" ;
            String preOptime = "";
            Calendar date = Calendar.getInstance();
            // A null or empty cycle is treated as day.
            if("day".equalsIgnoreCase(cycle) || cycle == null || "".equals(cycle)){
                optime = am.getCollectTime().replaceAll("-|\\s+|:","").substring(0,8);
                SimpleDateFormat sdf =   new SimpleDateFormat( "yyyyMMdd" );
                Date beginDate = sdf.parse(optime);
                date.setTime(beginDate);
                // Calendar is lenient by default, so day 0 rolls back into the previous month
                // instead of failing.
                date.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH)-1);
                // Formatting and parsing again drops any finer fields, so preOptime lines up
                // exactly with the period key format.
                Date endDate = sdf.parse( sdf.format(date.getTime()) );
                preOptime = DateHelper.dateToString(endDate,"yyyyMMdd");
            }else if("hour".equalsIgnoreCase(cycle)){
                optime = am.getCollectTime().replaceAll("-|\\s+|:","").substring(0,10);
                SimpleDateFormat sdf =   new SimpleDateFormat( "yyyyMMddHH" );
                Date beginDate = sdf.parse(optime);
                date.setTime(beginDate);
                // Hour 0 minus 1 rolls to hour 23 of the previous day through the same lenient
                // handling.
                date.set(Calendar.HOUR_OF_DAY, date.get(Calendar.HOUR_OF_DAY)-1);
                Date endDate = sdf.parse( sdf.format(date.getTime()) );
                preOptime = DateHelper.dateToString(endDate,"yyyyMMddHH");
            }else if("minute".equalsIgnoreCase(cycle)){
                optime = am.getCollectTime().replaceAll("-|\\s+|:","").substring(0,12);
                SimpleDateFormat sdf =   new SimpleDateFormat( "yyyyMMddHHmm" );
                Date beginDate = sdf.parse(optime);
                date.setTime(beginDate);
                date.set(Calendar.MINUTE, date.get(Calendar.MINUTE)-1);
                Date endDate = sdf.parse( sdf.format(date.getTime()) );
                preOptime = DateHelper.dateToString(endDate,"yyyyMMddHHmm");
            }

            am.setPreOptime(preOptime);
            am.setOptime(optime);

            // deleteTabKpi clears every row at this optime, so computeTabKpi later reads only the
            // raw rows that updateTabKpi just inserted and not the computed rows from an earlier
            // run.
            this.deleteTabKpi(am);
            this.updateTabKpi(am);
            this.computeTabKpi(am);
            //删除废数据
            this.afterComputeTabKpi(am);
            //把分析状态设为complete
            this.updateAnalysisStatus(am);

        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }


    /**
     * 描述  获取采集相关信息 入库时间，数据库等
     **/
    private void getCollectInfo(AnalysisModel am) throws Exception {
        try {
            // Loads the version row; its operatetime and database name drive the rest of the
            // analysis.
            String sql = "select xmlid,dbname,operatetime from dag_clt_version where xmlid = '"+am.getXmlid()+"' ";
            Map map = jdbcTemplate.queryForMap(sql);
            String operatetime = MapHelper.getVal("operatetime",map);
            String dbname = MapHelper.getVal("dbName",map);
            am.setDbName(dbname);
            am.setCollectTime(operatetime);
        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 描述  把分析状态设为complete
     * @param am
     **/
    private void updateAnalysisStatus(AnalysisModel am) throws Exception {
        try {
            // Runs only after all indicator steps succeed, so a version whose analysis threw is
            // not marked complete.
            String sql="update dag_clt_version set analysisstatus=? where xmlid=? ";
            List param = new ArrayList();
            param.add("complete");
            param.add(am.getXmlid());
            jdbcTemplate.update(sql,param.toArray());

        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 分析 某条数据入库
     **/
    private void updateTabKpi(AnalysisModel am) throws Exception {
        try {
            StringBuffer sql = new StringBuffer();
            // Inserts one raw row per level and topic for this database and version. A missing
            // level or topic is grouped as 'OTLEVEL' or 'PUBTOPIC', and computestatus is left
            // null, which marks the row as raw for afterComputeTabKpi.
            sql.append("INSERT INTO DAG_META_TABLE_INDICATOR(optime,dbname,level,topiccode,table_num,data_size,record_num,column_num)");
            sql.append(" select ? optime,A.DBNAME,(case when B.LEVEL is null then 'OTLEVEL' else B.LEVEL end ) LEVEL,(case when B.TOPICCODE is null then 'PUBTOPIC' else B.TOPICCODE end ) TOPICCODE,count(*) TABCNT,sum(data_size) data_size," +
                    "sum(rownum_val) rownum_val,sum(c.cnt) fieldcnt " +
                    " from tableall_cj a left  JOIN dag_clt_dim b ON a.dbname = b.dbname AND a.MODELTAB = b.dataname"+
                    " left JOIN (select dbname,modeltab,dataname,count(*) cnt from columnall_cj where dbname=? and collectno=? GROUP BY dbname,modeltab,dataname) c ON a.dbname=c.dbname AND a.dataname=c.dataname"+
                    " WHERE a.collectno=? and a.dbname=? group by b.level,b.topiccode ");
            // The order follows the placeholders: optime, then dbname and xmlid for the
            // column-count subquery, then xmlid and dbname for the outer WHERE.
            List param = new ArrayList();
            param.add(am.getOptime());
            param.add(am.getDbName());
            param.add(am.getXmlid());
            param.add(am.getXmlid());
            param.add(am.getDbName());
            jdbcTemplate.update(sql.toString(),param.toArray());
        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * 删除某个库 某个时间的统计
     **/
    private void deleteTabKpi(AnalysisModel am) throws Exception {
        try {
            String sql="DELETE FROM DAG_META_TABLE_INDICATOR where optime=? and dbname=? ";
            List param = new ArrayList();
            param.add(am.getOptime());
            param.add(am.getDbName());
            jdbcTemplate.update(sql,param.toArray());

        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 统计增量
     **/
    private void computeTabKpi(AnalysisModel am) throws Exception {
        try {
            // For each current row it copies the totals and adds current minus previous, treating
            // a missing previous row as 0: with 12 tables now and 10 before, add_table_num is 2,
            // and with no previous match it is 12. Rows are matched on dbname, level and
            // topiccode, and each one is stamped computestatus 'yes'.
            String sql="INSERT INTO DAG_META_TABLE_INDICATOR(optime,dbname,level,topiccode,table_num,data_size,record_num,column_num,add_table_num,add_data_size,add_record_num,add_column_num,computestatus)"+
                       "SELECT a.optime,a.dbname,a.level,a.topiccode,a.table_num,a.data_size,a.record_num,a.column_num,"+
                       "\t\t\t\ta.table_num - (CASE WHEN b.table_num IS NULL THEN 0 ELSE b.table_num END),"+
                       "a.data_size - (CASE WHEN b.data_size IS NULL THEN 0 ELSE b.data_size END),"+
                       "a.record_num-(CASE WHEN b.record_num IS NULL THEN 0 ELSE b.record_num END),"+
                       "a.column_num - (CASE WHEN b.column_num IS NULL THEN 0 ELSE b.column_num END),'yes' computestatus "+
                       " FROM ( SELECT optime,dbname,level,topiccode,table_num,data_size,record_num,column_num FROM DAG_META_TABLE_INDICATOR WHERE optime = ? AND dbname=? ) a "+
                       "LEFT JOIN ( SELECT optime,dbname,level,topiccode,table_num,data_size,record_num,column_num FROM DAG_META_TABLE_INDICATOR WHERE optime = ? AND dbname=? ) b ON a.dbname=b.dbname AND a.level=b.level AND a.topiccode=b.topiccode";
            // Current period parameters bind the first subquery and the previous period parameters
            // bind the second; swapping them would reverse the sign of every increment.
            List param = new ArrayList();
            param.add(am.getOptime());
            param.add(am.getDbName());

            param.add(am.getPreOptime());
            param.add(am.getDbName());
            jdbcTemplate.update(sql,param.toArray());
        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 删除某个库 某个时间未计算增量的统计
     **/
    private void afterComputeTabKpi(AnalysisModel am) throws Exception {
        try {
            // Removes the raw rows from updateTabKpi and keeps only the 'yes' rows from
            // computeTabKpi, which the next period then uses as its previous values.
            String sql="DELETE FROM DAG_META_TABLE_INDICATOR where optime=? and dbname=? and  computestatus is null";
            List param = new ArrayList();
            param.add(am.getOptime());
            param.add(am.getDbName());
            jdbcTemplate.update(sql,param.toArray());

        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }


    /**
     * 执行sql
     **/
    private void excuteSQL(String sql) throws Exception {
        try {
            jdbcTemplate.update(sql);
        }catch (Exception e){
            e.printStackTrace();
            // The full statement text is logged so the failing SQL can be seen next to the stack
            // trace.
            log.error("执行sql异常,{}",sql);
            throw e;
        }
    }


////////////////////////////////模型指标部分///////////////////////////////////////////////////////////////////////


    /**
     * 模型视图数据的统计
     * @param map 参数
     **/
    public void analysisModel(Map map) throws Exception {
        try {
            String cycle = MapHelper.getVal("cycle",map); //时间单位

            String template = "yyyyMMdd";
            if("day".equalsIgnoreCase(cycle)){
                template="yyyyMMdd";
            }else if("hour".equalsIgnoreCase(cycle)){
                template="yyyyMMddHH";
            }else{
                log.info("参数不全,无周期信息,默认周期是天");
            }

            // Same period choice as analysisForResource; this value is the optime for both the
            // delete and the insert.
            String date = DateHelper.dateToString(new Date(),template);
            //获取模型统计数据
            List list = getModelCount();
            //先删除
            deleteModelView(date);
            //入库
            saveModelView(date,list);
        }catch (Exception ex){
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 模型视图数据的统计(按库、级别、主题)
     **/
    public List getModelCount() throws Exception {
        List list=new ArrayList();
        try {
            // Counts all of tablefile with no time filter, so each run takes a full snapshot
            // grouped by database, level and topic.
            String sql = "SELECT dbname,level_val,topiccode,count(*) tab_num,sum(rownum_val) record_num FROM tablefile GROUP BY \tdbname,level_val,topiccode ";
            list = jdbcTemplate.queryForList(sql);
        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return list;
    }

    /**
     * 删除模型统计数据
     **/
    private void deleteModelView(String date) throws Exception {
        // Deletes every database's rows for the period before the new snapshot is saved, so
        // rerunning in one period replaces the view data.
        try {
            String sql = "delete from dag_meta_view where optime = ?";
            List param = new ArrayList();
            param.add(date);
            jdbcTemplate.update(sql,param.toArray());
        }catch (Exception ex){
            ex.printStackTrace();
            throw ex;
        }
    }


    /**
     * 保存模型统计数据
     **/
    private void saveModelView(String date, List list) throws Exception {
        try {
            String sql="INSERT INTO dag_meta_view( optime, dbname, level_val, topiccode, tab_num, record_num ) VALUES( ?,?,?,?,?,? )";
            List<Object[]> params = new ArrayList<Object[]>();
            // Builds one parameter array per grouped row, in the column order of the INSERT, with
            // the period key first.
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map)list.get(i);
                List param = new ArrayList();
                param.add(date);
                param.add(MapHelper.getVal("DBNAME", map));
                param.add(MapHelper.getVal("LEVEL_VAL", map));
                param.add(MapHelper.getVal("TOPICCODE", map));
                // Table and record counts are converted to ints before binding.
                param.add(MapHelper.getIntVal("TAB_NUM", map));
                param.add(MapHelper.getIntVal("RECORD_NUM", map));

                params.add(param.toArray());
            }

            // All rows are sent as a single batch.
            jdbcTemplate.batchUpdate(sql,params);

        }catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
