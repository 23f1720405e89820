/*
 * Copies program lineage metadata from tables named with the metaprj suffix into boi.metaobj,
 * TRANSDATAMAP_BOI, TRANSMAP_BOI and the transformation task and map tables. addProc validates the
 * suffix and runs checkProc. Only when checkProc returns true does it run seven SQL steps in a
 * fixed order: objects are registered first, because later inserts keep only rows whose names are
 * in boi.metaobj, and feature keys are built last from classifier keys. Every step splices the
 * suffix into table names and runs through a fresh JdbcTemplate. The steps work on whole tables,
 * not only on rows of the named program.
 */
package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.List;
import java.util.Map;

public class MakeXml {
    /**
     * Replaced with a new instance at the start of checkProc and of each add step; queryCount is
     * only called from checkProc, after that assignment.
     */
    private JdbcTemplate jdbcTemplate ;
    /**
     * Appended to table names, so the default reads proc_hb. addProc overwrites it, so calling
     * checkProc directly uses the default.
     */
    private String metaprj = "_hb";

    /**
     * The \w* check admits only letters, digits and underscores, or nothing at all, because the
     * value is spliced into table names rather than bound. A null or any other character throws
     * before any query runs.
     */
    public void addProc(String procName,String metaprj){
        if (metaprj == null || !metaprj.matches("\\w*")) {
            throw new IllegalArgumentException("invalid metaprj: " + metaprj);
        }
        this.metaprj = metaprj;
        System.out.println("-------------------------开始执行-------------------------");
        if(checkProc(procName)==true){
            // addMetaObj must come first because the copy steps filter on boi.metaobj.
            // TRANSDATAMAP_BOI must be filled before addTransFormationTask's delete reads it, and
            // tasks must exist before addTransFrmationMap reads them.
            addMetaObj();
            addTransDataMap();
            addTransMap();
            addTransFormationTask();
            addTransFrmationMap();
            // addClassFierMap rewrites CLASSFIERMAP and addFeaterMap derives featermap from it, so
            // these two stay last and in this order.
            addClassFierMap();
            addFeaterMap();
            System.out.println("-------------------------执行成功，退出程序-------------------------");
        }
    }

    // runs a count query with bound values and returns its cnt column
    private int queryCount(String sql, Object... args) {
        List<Map<String,Object>> rows = jdbcTemplate.queryForList(sql, args);
        // A count query returns exactly one row, so only row 0 is read.
        return Integer.parseInt(rows.get(0).get("cnt").toString());
    }

    /**
     * The checks run in order and each needs a count of at least one: the name in proc and in
     * proc_step, then in transdatamap and in transmap. Each source or target table must then be a
     * DIMENSION xmlid or have rows in both tablefile and column. The first table that fails prints
     * its name and ends the loop with false. An empty table list leaves the result true.
     */
    public boolean checkProc(String procName){
        jdbcTemplate = new JdbcTemplate();
        boolean have = true;
        String sql = "select count(proc_name) cnt from proc" + metaprj +" where proc_name=?" ;
        int countOne = queryCount(sql, procName);
        sql = "select count(proc_name) cnt from proc_step" + metaprj +" where proc_name=?" ;
        int countTwo = queryCount(sql, procName);
        if (countOne >= 1 && countTwo >= 1){
            sql = "select count(transname) cnt from transdatamap" + metaprj +" where transname = ?" ;
            countOne = queryCount(sql, procName);
            sql = "select count(transname) cnt from transmap" + metaprj +" where transname = ?" ;
            countTwo = queryCount(sql, procName);
            if (countOne >= 1 && countTwo >= 1){
                // UNION ALL names the result column after the first branch, so target values are
                // also read under the source key.
                sql = "select source from transdatamap" + metaprj + " where transname = ? union all select target from transdatamap" + metaprj + " where transname= ?";
                List<Map<String,Object>>  tabList = jdbcTemplate.queryForList(sql, new Object[]{procName, procName});
                for(Map<String,Object> map:tabList){
                    sql = "select count(XMLID) cnt from  DIMENSION" + metaprj +" where xmlid=?" ;
                    if (queryCount(sql, map.get("source")) < 1){
                        sql = "select count(dataname) cnt from tablefile" + metaprj +" where dataname =?" ;
                        countOne = queryCount(sql, map.get("source"));
                        sql = "select count(dataname) cnt from column" + metaprj +" where dataname =?" ;
                        countTwo = queryCount(sql, map.get("source"));
                        if (countOne >= 1 && countTwo >= 1){
                            have = true;
                        }else{
                            have = false;
                            System.out.println("表"+ map.get("source") +"不存在，且不为维度表");
                            break;
                        }
                    }
                }
            }else{
                have = false;
                System.out.println("程序关系不存在");
            }
        }else{
            have = false;
            System.out.println("程序"+ procName +"不存在");
        }
        return have;
    }
    /**
     * Registers program names, then source tables, then target tables. Each insert skips objids
     * already present, so a table that is both source and target is added once, and reruns add
     * nothing for existing names.
     */
    public void addMetaObj(){
        jdbcTemplate = new JdbcTemplate();
        String sql = " insert into boi.metaobj" + metaprj + "(objtype,typeflag,objid)" +
                " select distinct 'proc','7.程序',transname from transdatamap_boi" +
                " where transname not in(select objid from boi.metaobj" + metaprj + ")";
        System.out.println("执行sql:"+ sql) ;
        jdbcTemplate.execute(sql);

        sql = " insert into boi.metaobj" + metaprj + "(objtype,typeflag,objid)" +
                " select distinct 'tab','7.汇总表',source from md.transdatamap_boi" +
                " where source not in(select objid from boi.metaobj" + metaprj + ")";
        System.out.println("执行sql:"+ sql) ;
        jdbcTemplate.execute(sql);

        sql = " insert into boi.metaobj" + metaprj + "(objtype,typeflag,objid)" +
                " select distinct 'tab','7.汇总表',target from md.transdatamap_boi" +
                " where target not in(select objid from boi.metaobj" + metaprj + ")";
        System.out.println("执行sql:"+ sql) ;
        jdbcTemplate.execute(sql);
    }
    /**
     * SOURCEOBJ is filled from TARGET and TARGETOBJ from SOURCE. The update after the insert
     * rewrites these columns the same way on every row, older ones included.
     */
    public void addTransDataMap(){
        jdbcTemplate = new JdbcTemplate();
        String sql   = " insert into TRANSDATAMAP_BOI " +
                "select TRANSNAME, TARGET, SOURCE, SEQ, REMARK, STATE, TRANSTYPE, TAGGETTYPE, SOURCETYPE, STATE_DATE, " +
                "CLASSFIERMAP,TARGET SOURCEOBJ, 'false'ISEXTERNALSOURCEOBJ,  SOURCE TARGETOBJ,'false' ISEXTERNALTARGETOBJ,'依赖' RELATIONTYPE,'tab relation' DESCRIPTION  " +
                "from TRANSDATAMAP" + metaprj + " where TRANSNAME in(select objid from boi.metaobj" + metaprj + ") and " +
                " TARGET in(select objid from boi.metaobj" + metaprj + ")" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        sql  =  "update TRANSDATAMAP_BOI set( sourceObj,isExternalSourceObj,targetObj,isExternalTargetObj,relationType)=(TARGET,'false',SOURCE,'false','依赖')" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        // Must follow the update above, which resets every row to 'false'.
        sql  =  "update TRANSDATAMAP_BOI set isExternalSourceObj='true' where transname like 'BOI-%'" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        // Fills only missing keys: program, step sequence and the target's metaobj xmlid joined by
        // hyphens. For example, P1, seq 3 and xmlid 42 give P1-3-42, with rtrim removing char()
        // padding. A target with no metaobj row yields null.
        sql  =  "update TRANSDATAMAP_BOI a set CLASSFIERMAP=(select transname||'-'||seq||'-'||rtrim(char(xmlid)) from boi.metaobj" + metaprj + " b where a.target=b.objid) where CLASSFIERMAP is null" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);

    }

    public void addTransMap(){
        jdbcTemplate = new JdbcTemplate();
        // The not-exists check on program, target table and column, and source table and column
        // keeps reruns from duplicating mappings.
        String sql   = " insert into TRANSMAP_BOI(TRANSNAME, TARGETDATANAME, TARGETCOLNAME, SOURCEDATANAME, SOURCECOLNAME , TRANSSQL, REMARK,  UNICODE, PARENUNICODE, SEQ) " +
                "select TRANSNAME, TARGETDATANAME, TARGETCOLNAME, SOURCEDATANAME, SOURCECOLNAME , TRANSSQL, REMARK,  UNICODE, PARENUNICODE, SEQ from TRANSMAP" + metaprj + " a where TRANSNAME in(select objid from boi.metaobj" + metaprj + ") and  TARGETDATANAME in(select objid from boi.metaobj" + metaprj + ")" +
                " and not exists (select 1 from TRANSMAP_BOI b where a.transname=b.transname and a.TARGETDATANAME=b.TARGETDATANAME and a.TARGETCOLNAME=b.TARGETCOLNAME " +
                " and a.SOURCEDATANAME=b.SOURCEDATANAME and a.SOURCECOLNAME=b.SOURCECOLNAME)" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        // Object ids are table.column strings; target T1 and column C1 give sourceObj T1.C1.
        sql  = " update TRANSMAP_BOI set( sourceObj,isExternalSourceObj,targetObj,isExternalTargetObj,relationType)= " +
                "(TARGETDATANAME||'.'||TARGETCOLNAME,'false',SOURCEDATANAME||'.'||SOURCECOLNAME,'false','依赖')";
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        sql  =  "update TRANSMAP_BOI a set CLASSFIERMAP=(select transname||'-'||seq||'-'||rtrim(char(xmlid)) from boi.metaobj" + metaprj + " b where a.targetdataname=b.objid) where CLASSFIERMAP is null" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        // This delete and the next drop mappings whose sourceobj, then whose targetobj, matches no
        // xmlid in either the column or the field table.
        sql  =  "delete from transmap_boi a where not exists (select 1 from  boi.column" + metaprj + " b where a.sourceobj=b.xmlid ) and not exists (select 1 from boi.field" + metaprj + " b where a.sourceobj=b.xmlid)" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        sql  =  "delete from  transmap_boi a where not exists (select 1 from  boi.column" + metaprj + " b where a.targetobj=b.xmlid ) and not exists (select 1 from boi.field" + metaprj + " b where a.targetobj=b.xmlid)" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
    }

    /**
     * Adds one task per registered program that has no task yet, excluding BOI- names. The left
     * join keeps programs with no proc row; their date falls back to five years before now and
     * their creator to metauser. A cycletype containing 日 gives 日; anything else, null included,
     * gives 月.
     */
    public void addTransFormationTask(){
        jdbcTemplate = new JdbcTemplate();
        String sql = " insert into BOI.TRANSFORMATIONTASK" + metaprj + "(XMLID, NAME, CODE, CREATEDATE, CREATOR, CYCLE, DESCRIPTION, IMPLEMENT, PARAMETERS) " +
                " select a.objid XMLID,a.objid name,b.proc_name code,date(value(b.eff_date,current timestamp-5 years)),value(b.creater,'metauser')," +
                " case when b.cycletype like '%日%' then '日' else '月' end,proccnname DESCRIPTION,'工具' IMPLEMENT,'Execstepsql -t -f -d' PARAMETERS  from " +
                " (select objid from boi.metaobj" + metaprj + " a " +
                " where  objid not in(select xmlid from BOI.TRANSFORMATIONTASK" + metaprj + ") and objtype='proc') a left join " +
                " proc" + metaprj + " b on a.objid=b.proc_name where a.objid not like 'BOI-%' order by 1" ;
        System.out.println("执行sql:"+ sql) ;
        jdbcTemplate.execute(sql);
        // Drops tasks of programs that have any TRANSDATAMAP_BOI row whose targetobj is the string
        // 'NULL'.
        sql = "delete from boi.transformationtask" + metaprj + " where xmlid in(select transname from transdatamap_boi where targetobj='NULL')" ;
        System.out.println("执行sql:"+ sql) ;
        jdbcTemplate.execute(sql);
    }

    public void addTransFrmationMap(){
        jdbcTemplate = new JdbcTemplate();
        // Adds one map per step whose SQL contains from in any case, with id program-step: P1 with
        // step_seq 2.0 gives P1-2. Scripts are cut to 20000 characters and existing ids are
        // skipped.
        String sql = " insert into BOI.TRANSFORMATIONMAP" + metaprj + "(XMLID, NAME, FUNCTION, FUNCTIONDESCRIPTION, SCRIPT, SQLTYPE, TRANSNAME)" +
                " select a.xmlid||'-'||rtrim(char(int(step_seq))) XMLID,a.xmlid||'-'||rtrim(char(int(step_seq))) NAME,'1' FUNCTION,b.step_name FUNCTIONDESCRIPTION ,substr(b.sql_text,1,20000) SCRIPT,'SQL_INSERT_SELECT' SQLTYPE,b.proc_name" +
                " from BOI.TransformationTask" + metaprj + " a ,md.proc_step" + metaprj + " b " +
                " where a.xmlid=b.proc_name and lcase(sql_text) like '%from%'" +
                " and b.proc_name||'-'||rtrim(char(int(step_seq)))  not in(select xmlid from BOI.TRANSFORMATIONMAP" + metaprj + ")" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        // BOI- tasks here, and IMP- tasks below, that have no map get one map with id name-1 and a
        // script quoting the name; the doubled quotes are literal characters inside the SQL
        // string.
        sql = " insert into BOI.TRANSFORMATIONMAP" + metaprj + "(XMLID, NAME, FUNCTION, FUNCTIONDESCRIPTION, SCRIPT, SQLTYPE, TRANSNAME)" +
                " select a.xmlid||'-'||'1' XMLID,a.xmlid||'-'||'1' NAME,'1' FUNCTION,'export data' FUNCTIONDESCRIPTION ,'export -boi, \"\"'||a.xmlid||'\"\"' SCRIPT,'SQL_OTHERS' SQLTYPE,a.xmlid" +
                " from boi.transformationTask" + metaprj + " a where a.xmlid like 'BOI-%' and  a.xmlid not in(select transname from BOI.TRANSFORMATIONMAP" + metaprj + ")" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);

        sql = " insert into BOI.TRANSFORMATIONMAP" + metaprj + "(XMLID, NAME, FUNCTION, FUNCTIONDESCRIPTION, SCRIPT, SQLTYPE, TRANSNAME)" +
                " select a.xmlid||'-'||'1' XMLID,a.xmlid||'-'||'1' NAME,'1' FUNCTION,'import data' FUNCTIONDESCRIPTION ,'import -boss, \"\"'||a.xmlid||'\"\"' SCRIPT,'SQL_OTHERS' SQLTYPE,a.xmlid" +
                " from boi.transformationTask" + metaprj + " a where a.xmlid like 'IMP-%' and a.xmlid not in(select transname from BOI.TRANSFORMATIONMAP" + metaprj + ")" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
    }

    public void addClassFierMap(){
        jdbcTemplate = new JdbcTemplate();
        // Recomputes the key on every row of both tables, overwriting earlier values; rows whose
        // target has no metaobj entry become null.
        String sql    =  "update TRANSDATAMAP_BOI a set CLASSFIERMAP=(select transname||'-'||seq||'-'||rtrim(char(xmlid)) from boi.metaobj" + metaprj + " b where a.target=b.objid)" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
        sql    =  "update TRANSMAP_BOI a set CLASSFIERMAP=(select transname||'-'||seq||'-'||rtrim(char(xmlid)) from boi.metaobj" + metaprj + " b where a.targetdataname=b.objid)" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);
    }

    public void addFeaterMap(){
        jdbcTemplate = new JdbcTemplate();
        // P1-3-42 with column C1 gives P1-3-42-C1; a null classifier key makes the concatenation
        // null.
        String sql    =  "update transmap_boi set featermap = classfiermap||'-'||targetcolname" ;
        System.out.println("执行sql:" + sql);
        jdbcTemplate.execute(sql);

    }


}
