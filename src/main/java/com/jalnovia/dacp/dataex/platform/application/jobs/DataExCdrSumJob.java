/*
 * Once a day, rolls up yesterday's hourly rows from the month summary table into
 * dacp_dataex_cdr_sum, one row per day, app_key and api_id. It deletes that day's existing rows
 * and then inserts the sums. So a rerun replaces the rows, and it depends on DataExCdrMonthJob
 * having written the hourly rows first. Request, error and charging counts are summed. The max and
 * min response times are taken over the hourly values, and the average is the average of the
 * hourly averages.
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
public class DataExCdrSumJob {
    private static Logger LOG = LoggerFactory
            .getLogger(DataExCdrSumJob.class);
    /**
     * yyyyMMdd is the first eight characters of the hourly time_id, which is what the SQL compares
     * against.
     */
    SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd");
    // after the hourly job has summed the last hour of the day (at 00:05)
    @Scheduled(cron = "10 10 0 * * ?")
	public void dacpOpenOdrSumJob() {
        // the day that ended, from the table of its month
        long day = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // The month is taken from the day that ended, so on the first of a month the job reads the
        // previous month's table.
        String monthTable = getMonthTable(day);
        LOG.info("开始定时总表统计:{}...",monthTable);

        String DEL_LOG_TABLE_SQL = "delete from dacp_dataex_cdr_sum where time_id = '"+sdfd.format(day)+"'";
        String UPDATE_LOG_TABLE_SQL = "insert into dacp_dataex_cdr_sum" +
                "(time_id,app_key,api_id,req_times,acc_err_times, biz_err_times,charging_times,max_resp_time,min_resp_time,avg_resp_time)" +
                "  select substring(time_id,1,8) as time_id,app_key,api_id,sum(req_times) as req_times,sum(acc_err_times) as acc_err_times, " +
                "sum(biz_err_times) as biz_err_times,sum(charging_times) as charging_times,max(max_resp_time) as max_resp_time, " +
                "min(min_resp_time) as min_resp_time,avg(avg_resp_time) as avg_resp_time from " + monthTable +
                " where substring(time_id,1,8) = ?" +
                " group by substring(time_id,1,8),app_key,api_id";

        LOG.info("开始定时总表统计:del:{}...", DEL_LOG_TABLE_SQL);
        LOG.info("开始定时总表统计:add:{}...", UPDATE_LOG_TABLE_SQL);
        // The delete and the insert are two separate updates, and the insert binds the same day
        // key to its placeholder.
        new JdbcTemplate().update(DEL_LOG_TABLE_SQL);
        new JdbcTemplate().update(UPDATE_LOG_TABLE_SQL, sdfd.format(day));
        LOG.info("定时总表统计结束...");

	}

    /**
     * Builds the configured template name, an underscore and day's yyyyMM, the same name
     * DataExCdrMonthJob gives the month table.
     */
    private String getMonthTable(long day) {
        SimpleDateFormat sdfm = new SimpleDateFormat("yyyyMM");
        String logTemplateTabName = Configuration.getInstance()
                .getProperty("com.jalnovia.dacp.open.services.OpenTraceLogServiceImpl.logTemplateTabName");
        StringBuilder sb = new StringBuilder();
        sb.append(logTemplateTabName).append("_").append(sdfm.format(day));
        return sb.toString();
    }
}
