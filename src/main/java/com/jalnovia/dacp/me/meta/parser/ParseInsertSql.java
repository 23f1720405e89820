/*
 * Extracts table-level lineage from stored program steps and records it in TRANSDATAMAP. service
 * loads steps whose text contains insert, select and from, and reads the SQL and data source name
 * from each step's JSON. It normalizes the SQL, parses it into a target table and source tables
 * held in instance fields, and saves one target and source pair per source unless that pair is
 * already stored. Parse state in stmt, selectStmt, targetTab and tabMapList is overwritten for
 * each step, so an instance handles one step at a time.
 */
package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import gudusoft.gsqlparser.TCustomSqlStatement;
import gudusoft.gsqlparser.TGSqlParser;
import gudusoft.gsqlparser.stmt.TInsertSqlStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParseInsertSql {

    private final Logger Log = LoggerFactory.getLogger(ParseInsertSql.class);

    private JdbcTemplate jdbcTemplate = new JdbcTemplate();

    TCustomSqlStatement  stmt;
    /**
     * These maps live for the whole instance. tabMapList is cleared before each step, so only that
     * step's entries are offered to save.
     */
    Map                  tabMapList = new HashMap();
    Map                  fieldMapList = new HashMap();
    Map            tabSelectFieldMap = new HashMap();
    Map                 addInfos = new HashMap() ;

    /**
     * Replaced on each successful parse and read by getTabMap.
     */
    SelectParser    selectStmt  ;
    TFromTable      targetTab;

    /**
     * A step whose JSON lacks sql or dsName throws a NullPointerException and stops the run. The
     * keys that save reads are put onto the step's own row map, so each source overwrites the
     * previous one before save is called.
     */
    public void service(String procName) throws Exception {
        JsonHelper jsonHelper =JsonHelper.getInstance();
        List<Map<String,Object>> list = getProcStepSQL(procName);

        for(int i=0;i<list.size();i++){
            Map map = list.get(i);
            Map mapSQL = jsonHelper.read(map.get("SQL_TEXT").toString(), Map.class);
            String sql =  mapSQL.get("sql").toString();
            String dbName =  mapSQL.get("dsName").toString();
            String transname = map.get("PROC_NAME").toString();
            String step_seq = map.get("STEP_SEQ").toString();
            tabMapList.clear();
            // If the SQL is not insert…select or fails to parse, tabMapList stays empty and
            // nothing is saved for this step.
            procedure(preDealSQL(sql));
            for(Object o:tabMapList.keySet()){
                TransMap trans = (TransMap)tabMapList.get(o);
                if(trans!=null&&trans.targetTab!=null){
                    Map mapToSave = new HashMap();
                    map.put("transname",transname);
                    map.put("seq",step_seq);
                    map.put("target", trans.targetTab);
                    map.put("source", trans.sourceTab);
                    map.put("dbName",dbName);
                    save(map);
                }
            }

        }

    }


    /**
     * A null or empty name selects the steps of every program. Errors are logged and rethrown.
     */
    public List getProcStepSQL(String proc_name) throws Exception {
        List list = new ArrayList();
        try{
            StringBuffer sql =new StringBuffer();
            sql.append("SELECT B.DBNAME,A.PROC_NAME,A.SQL_TEXT,A.STEP_SEQ FROM proc_step A ");
            sql.append("LEFT JOIN proc b ON A.PROC_NAME = B.PROC_NAME ");
            sql.append("WHERE A.STEP_CODE = 'sql' AND A.SQL_TEXT like '%insert%' AND A.SQL_TEXT like '%select%' AND A.SQL_TEXT like '%from%'");
            if(null!=proc_name && !"".equals(proc_name)) {
                sql.append(" and A.proc_name = ?");
                List param = new ArrayList();
                param.add(proc_name);
                list = jdbcTemplate.queryForList(sql.toString(), param.toArray());
            }else{
                list = jdbcTemplate.queryForList(sql.toString());
            }

            return list;

        }catch (Exception ex){
            Log.error(ex.getMessage());
            throw ex;
        }
    }
    public void  procedure(String sql) throws Exception {
        Map<String,String> map = new HashMap<String,String>();
        try {
            if(checkInsertSelectSQL(sql)) {
                SqlParser sp = new SqlParser();
                parser(sql, ProcParser.ParserType);
            }else{
                Log.info("sql[{}]非insert into xxx select xxx from 形式，终止分析血缘关系...",sql);
            }
        }catch (Exception ex){
            Log.error("解析sql出错...");
            throw ex;
        }
    }

    /**
     * 保存血缘关系
     */
    public void   save(Map map) throws Exception {
        try {

            if(!relationCheckExist(map)){
                String dbName =  map.get("dbName").toString();
                String sql = "insert into TRANSDATAMAP(transname,seq,target,source) values (?,?,?,?)";
                List param = new ArrayList();
                param.add(map.get("transname").toString());
                param.add(map.get("seq").toString());
                param.add(dbName+"."+map.get("target").toString());
                param.add(dbName+"."+map.get("source").toString());
                jdbcTemplate.update(sql,param.toArray());
            }
        } catch (Exception ex){
            Log.error("保存血缘关系出错...");
            throw ex;
        }
    }

    /**
     *  血缘关系是否存在
     */
    public boolean relationCheckExist(Map map) throws Exception {
        boolean result = false;
        try{
            String sql = "select * from TRANSDATAMAP where transname = ? and seq = ? and target =? and source = ? ";
            List param = new ArrayList();
            String dbName = map.get("dbName").toString();
            param.add(map.get("transname"));
            param.add(map.get("seq"));
            param.add(dbName+"."+map.get("target"));
            param.add(dbName+"."+map.get("source"));

            List list = jdbcTemplate.queryForList(sql,param.toArray());
            if(list.size()>0) {
                result =true;
            }else{
                Log.info("关系在transdatamap中不存在...");
            }
            return result;
        }catch (Exception e){
            Log.error("血缘关系检查异常");
            throw e;
        }
    }


    /**
     * Only the first statement is used and it is cast to an insert. targetTab must be set and
     * StarParser run on the subquery before getTabMap, which reads targetTab.tableName and
     * selectStmt.usedTab.
     */
    public boolean parser( String sqltext,String parserType ) {
        TGSqlParser   sqlparser = new TGSqlParser( ProcParser.DbVendor );
        sqlparser.sqltext = sqltext;
        int ret = sqlparser.parse( );
        if ( ret == 0 ) {
            stmt = sqlparser.sqlstatements.get( 0 );
            String sqltype = stmt.sqlstatementtype.toString( );
            System.out.println( "sqltype:="+sqltype );
            selectStmt = new SelectParser( );
            TInsertSqlStatement insert = (TInsertSqlStatement) stmt;
            targetTab = getTargetTabInfo(insert);
            selectStmt.StarParser( insert.getSubQuery());
            getTabMap( insert ) ;
           return true;
        } else {
            System.out.println( "!!!!!!error,sql:" + sqltext + ",errinfo:" + sqlparser.getErrormessage( ) );
            return false;
        }
    }

    public TFromTable getTargetTabInfo(TCustomSqlStatement sqlStmt) {
        TFromTable targetTab = new TFromTable() ;
        if ( sqlStmt.getTargetTable( ) != null ) {
            targetTab.tableName = sqlStmt.getTargetTable( ).toString( );
        }
        targetTab.tableName = ProcParser.getFullTabname( targetTab.tableName );
        if ( sqlStmt.getTargetTable( ).getAliasClause( ) != null ) {
            targetTab.tableAlias = sqlStmt.getTargetTable( ).getAliasClause( ).toString( );
        }
        return targetTab;
    }

    /**
     * usedTab is split on commas and empty pieces are skipped, so "A,,B" gives A and B. Each piece
     * becomes a mapping with * fields, keyed 0, 1, 2 by the current map size. A source listed
     * twice gives two entries, and save's existence check stops the second insert.
     */
    public void getTabMap(TCustomSqlStatement sqlStmt) {
        if(selectStmt ==null ){
            return;
        }
        String[] sourceTabs =  selectStmt.usedTab.split(",");
        for(Integer i=0;i<sourceTabs.length;i++){
            if(!sourceTabs[i].equalsIgnoreCase("")){
                TransMap tabMap = new TransMap( ) ;
                tabMap.id=0;
                tabMap.targetTab = targetTab.tableName;
                tabMap.targetField = "*";
                tabMap.sourceTab = sourceTabs[i];
                tabMap.sourceField = "*";
                tabMap.transRule = "";
                tabMapList.put( tabMapList.size( ) ,tabMap );
            }

        }
    }

    /**
     * 判断是否标准的insert into select xxx from 的语句
     */
    private boolean checkInsertSelectSQL(String sql){
        // Since the whole text must match, it has to begin with INSERT; any leading blank makes
        // procedure skip the step.
        String regRex ="(?s)INSERT.*SELECT.*";
        // Upper-casing makes the match case-insensitive. The match must cover the whole string,
        // and "." also crosses line breaks, so SQL split across lines matches.
        sql = sql.toUpperCase();
        sql.matches(regRex);
        return  sql.matches(regRex);
    }

    /**
     * Prints one DesCipher encryption and one decryption; no other member calls it.
     */
    public static void main(String [] args){
        String encryptPassword = DesCipher.encrypt("<password>");
       String p=  DesCipher.decrypt("lHfKtrFUiXc=");
        System.out.println(encryptPassword);
        System.out.print(p);
    }

    /**
     * Upper-cases everything, literals included. INSERT OVERWRITE TABLE becomes INSERT INTO,
     * PARTITION(...) clauses are removed, and _D_PT and _M_PT become _YYYYMMDD and _YYYYMM. For
     * example, insert overwrite table t_d_pt partition (dt='1') select … gives INSERT INTO
     * T_YYYYMMDD  SELECT ….
     */
    public String preDealSQL(String sql){
        //去除set语句
       sql = sql.toUpperCase().replaceAll("\\bSET\\b[^;]*=[^;]*;","").replaceAll("INSERT[ ]{1,}OVERWRITE[ ]{1,}TABLE","INSERT INTO")
        .replaceAll("PARTITION[ ]*\\([^\\)]*\\)","").replaceAll("_D_PT","_YYYYMMDD").replaceAll("_M_PT","_YYYYMM");


        return  sql;
    }


}
