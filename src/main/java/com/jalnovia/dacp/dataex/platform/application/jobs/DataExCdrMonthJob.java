/*
 * Every hour, rolls up the call log rows of the hour that just ended into that month's summary
 * table. Both table names come from the configured template name, an underscore and the hour
 * formatted by a pattern. The log table's pattern is configured, and the month table's is yyyyMM.
 * The job first deletes the month table's rows for that hour key, then inserts one row per app_key
 * and api_id, so running it again for the same hour replaces the rows instead of adding a second
 * set.
 */
package com.jalnovia.dacp.dataex.platform.application.jobs;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DataExCdrMonthJob {
    private static Logger LOG = LoggerFactory
            .getLogger(DataExCdrMonthJob.class);
    /**
     * yyyyMMddHH matches the SQL date_format '%Y%m%d%H', so the Java hour key and the grouped
     * time_id are the same string.
     */
    SimpleDateFormat sdfh = new SimpleDateFormat("yyyyMMddHH");
    /**
     * Fires at second 20, minute 5 of every hour, after the hour being summed has closed.
     */
    @Scheduled(cron = "20 5 */1 * * ?")
	public void dataExCdrMonthJob() {
        // the hour that ended: after midnight it lies in the day before, whose table holds its calls
        long hour = System.currentTimeMillis() - 3600 * 1000L;
        // The table name's suffix is the hour formatted with the configured postfix pattern. For
        // example, a pattern of yyyyMMdd picks the log table of the day that contains the hour
        // that ended.
        String LogTableName = getTable(Configuration.getInstance()
                .getProperty("com.jalnovia.dacp.open.services.OpenTraceLogServiceImpl.logTabNamePostfix"), hour);
        String monthTable = getTable("yyyyMM", hour);
        LOG.info("开始定时日志统计:{}...", LogTableName);

        // Clears that hour's rows first, so a rerun does not double count.
        String DEL_LOG_TABLE_SQL = "delete from " + monthTable + " where time_id = '"+sdfh.format(hour)+"'";
        // biz_err_times is what is left after successes and access errors. For example, 10
        // requests with 6 of err_code '0' and 3 matching the listed codes give 10 - 6 - 3 = 1.
        String UPDATE_LOG_TABLE_SQL = new StringBuilder()
                .append("insert into ").append(monthTable)
                .append(" (time_id,app_key,api_id,req_times,acc_err_times,")
                .append("biz_err_times,charging_times,max_resp_time,min_resp_time,avg_resp_time) ")
                .append("select time_id,app_key,api_id,req_times,acc_err_times,")
                .append("(req_times - suc_times - acc_err_times) as biz_err_times, ")
                .append("charging_times,max_resp_time,")
                .append("min_resp_time,avg_resp_time from ")
                .append("(select date_format(create_dt,'%Y%m%d%H') as time_id,")
                .append("app_key as app_key,api_id as api_id,count(1) as req_times,")
                .append("sum(case err_code ")
                .append("when '10101' then 1 ")
                .append("when '10102' then 1 ")
                .append("when '10105' then 1 ")
                .append("when '20001' then 1 ")
                .append("when '20002' then 1 ")
                .append("when '20003' then 1 ")
                .append("else 0  end) as acc_err_times, ")
                .append("sum(case  err_code when '0' then 1 else 0  end) as suc_times, ")
                .append("sum(charging_times) as charging_times,max(resp_time) as max_resp_time,")
                .append("min(resp_time) as min_resp_time,avg(resp_time) as avg_resp_time ")
                .append("from ")
                .append(LogTableName)
                .append(" ")
                .append("where date_format(create_dt,'%Y%m%d%H') = '")
                .append(sdfh.format(hour))
                .append("' ")
                .append("group by date_format(create_dt,'%Y%m%d%H'),app_key,api_id ) a ").toString();

        LOG.info("开始定时日志表统计:del:{}...", DEL_LOG_TABLE_SQL);
        LOG.info("开始定时日志表统计:add:{}...", UPDATE_LOG_TABLE_SQL);
        // The delete is listed before the insert, so the fresh rows are not removed.
        new JdbcTemplate().batchUpdate(new String[] { DEL_LOG_TABLE_SQL, UPDATE_LOG_TABLE_SQL });
        LOG.info("定时日志统计结束...");

	}

    /**
     * Formats time with postfix and appends it to the configured template name after an
     * underscore.
     */
    private String getTable(String postfix, long time) {
        SimpleDateFormat sdfm = new SimpleDateFormat(postfix);
        String logTemplateTabName = Configuration.getInstance()
                .getProperty("com.jalnovia.dacp.open.services.OpenTraceLogServiceImpl.logTemplateTabName");
        StringBuilder sb = new StringBuilder();
        sb.append(logTemplateTabName).append("_").append(sdfm.format(time));
        return sb.toString();
    }
}
