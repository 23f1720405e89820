/*
 * Finds tables listed in tablefile whose "DBNAME.DATANAME" key appears neither as a source nor as
 * a target in transdatamap, and stores them in dag_check_isolate. The rows are stamped with the
 * current time formatted by cycle. start drives the run: it builds the stamp, queries the isolated
 * tables, deletes rows already stored under that stamp, then inserts the new list. Because of that
 * order, rerunning within the same day or hour replaces that period's rows instead of duplicating
 * them.
 */
package com.jalnovia.dacp.me.meta.check;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.common.MapHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

/**
 *
 * 找出 数据在 DACP 上,但DAG上没有相关的作业和它的关联关系
 *
 */
@Controller
public class CheckService {
    private static Logger log = LoggerFactory.getLogger(CheckService.class);
    /**
     * Eagerly created shared instance returned by getInstance; its jdbcTemplate comes from the
     * field initializer below, not from injection.
     */
    private static CheckService cs = new CheckService();
    protected JdbcTemplate jdbcTemplate = new JdbcTemplate();

    public static CheckService getInstance() {
        return cs;
    }

    public void start(Map map) throws Exception {
        try {

            String cycle = MapHelper.getVal("cycle",map);
            String template = "yyyyMMdd";
            // A missing or unrecognised cycle keeps the day pattern, so only "hour" yields the
            // ten-digit yyyyMMddHH stamp.
            if ("day".equalsIgnoreCase(cycle)) {
                template = "yyyyMMdd";
            } else if ("hour".equalsIgnoreCase(cycle)) {
                template = "yyyyMMddHH";
            } else {
                log.info("参数不全,无周期信息,默认周期是天");
            }

            String nowDate = DateHelper.dateToString(new Date(), template);

            List list = getIssolateTab();
            // Deleting before saving is what makes a rerun idempotent per stamp; swapping these
            // calls would wipe the fresh inserts.
            deleteCur(nowDate);
            saveResult(list,nowDate);
        } catch (Exception ex) {
            log.info("对比出错!");
            ex.printStackTrace();
            // The error is logged and printed, then rethrown so the caller still sees the failure.
            throw ex;
        }
    }

    public List getIssolateTab() throws Exception {
        List list = new ArrayList();
        try {


            // The key is built as DBNAME + '.' + DATANAME, e.g. DBNAME ODS and DATANAME T give
            // ODS.T, which must equal a transdatamap source or target exactly to count as linked.
            String sql = "SELECT XMLID,DATANAME,DATACNNAME,DBNAME " +
                    "FROM tablefile " +
                    "WHERE CONCAT(DBNAME,concat('.',DATANAME)) NOT IN ( " +
                    "SELECT target " +
                    "FROM transdatamap " +
                    "UNION " +
                    "SELECT source FROM transdatamap " +
                    ") ";

            list = jdbcTemplate.queryForList(sql);

            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
    public void saveResult(List list,String date) throws Exception{
        try {

            String sql = "insert into dag_check_isolate( xmlid, dataname, datacnname, dbname, optime ) values(?,?,?,?,?) ";
            // Each row is inserted by its own update call; a failure stops the loop, leaving the
            // rows inserted before it in place.
            for(int i=0;i<list.size();i++){
                Map map = (Map)list.get(i);

                List param = new ArrayList();
                param.add(MapHelper.getVal("XMLID",map));
                param.add(MapHelper.getVal("DATANAME",map));
                param.add(MapHelper.getVal("DATACNNAME",map));
                param.add(MapHelper.getVal("DBNAME",map));
                param.add(date);

                jdbcTemplate.update(sql, param.toArray() );
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public void deleteCur(String date) throws Exception{
        try {
            String sql = "delete from dag_check_isolate where optime=? ";

            List param = new ArrayList();
            param.add( date );

            jdbcTemplate.update(sql,param.toArray() );

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
}
