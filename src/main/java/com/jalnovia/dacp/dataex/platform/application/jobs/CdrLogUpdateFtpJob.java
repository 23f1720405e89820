/*
 * Runs daily and writes yesterday's per-API charging totals to a tab-separated file at the
 * configured VFS address. getCdrReport reads the day table dacp_dataex_cdr_<yesterday as
 * yyyyMMdd>, limited to the API ids from configuration, and saveFile writes one line per API to
 * <yesterday>.txt. getsdfyDate is the single source of the day key for the table, the file name
 * and the first column.
 */
package com.jalnovia.dacp.dataex.platform.application.jobs;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.vfs.VfsUtils;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.vfs2.FileObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class CdrLogUpdateFtpJob {
    private static Logger LOG = LoggerFactory
            .getLogger(CdrLogUpdateFtpJob.class);
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Fires at 01:00:00 every day.
     */
    @Scheduled(cron = "0 0 1 * * ?")
	public void openLogUpdateFtp() {
        LOG.warn("update Ftp Job start:-----------{}",getsdfyDate());
        List<Map<String, Object>> buffsList = getCdrReport();
        String ftpAddr = Configuration.getInstance()
                .getProperty("com.jalnovia.dacp.open.scheduled.CdrLogUpdateFtpJob.ftpAddress");
        boolean flag = saveFile(buffsList,ftpAddr,getsdfyDate()+".txt");
        if(flag){
            LOG.info("update Ftp success:{}",ftpAddr);
        }
        LOG.warn("update Ftp Job end:-----------{}",buffsList.size());
    }

    /**
     * Yesterday's date as yyyyMMdd. Moving back one DATE carries across month and year ends.
     */
    private String getsdfyDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }

    private List<Map<String, Object>> getCdrReport(){
        String apids = Configuration.getInstance()
                .getProperty("com.jalnovia.dacp.open.scheduled.CdrLogUpdateFtpJob.apiIds");
        // Reads from one table per day, named by yesterday's key. The apiIds property goes
        // verbatim into IN(...), so it must already be valid SQL list syntax.
        String sql = "SELECT date_format(create_dt, '%Y%m%d') reportTime,api_id apiId,sum(charging_times) sumLables FROM dacp_dataex_cdr_" + getsdfyDate()  +
                " where api_id in("+apids+") GROUP BY api_id,reportTime";

        return new JdbcTemplate().queryForList(sql);
    }

    private boolean saveFile(List<Map<String, Object>> buffsList,String ftpAddr,String fileName){
        try {
            FileObject fileObject = VfsUtils.getInstance().resolveFile(ftpAddr + fileName);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fileObject.getContent().getOutputStream(false)));

            for(Map<String, Object> map:buffsList){
                // String.valueOf turns a null apiId into the text "null", so this skips only rows
                // whose apiId is the empty string.
                if(StringUtils.isEmpty(String.valueOf(map.get("apiId")))){
                    continue;
                }
                // The first column is yesterday's key from getsdfyDate, not the query's reportTime
                // column.
                bw.write(getsdfyDate());
                bw.write("\t");bw.write(String.valueOf(map.get("apiId")));
                bw.write("\t");bw.write(String.valueOf(map.get("sumLables")));
                bw.newLine();
            }
            bw.close();
            return true;
        }catch (Exception ex){
            LOG.error("update Ftp({}) failed:{}",ftpAddr,ex.getMessage());
            return false;
        }
    }
}
