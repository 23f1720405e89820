/*
 * Runs once a month and writes the previous month's per-API, per-app charging totals to a
 * tab-separated file at a configured VFS address. openLogUpdateFtp queries the totals with
 * getCdrReport and hands the rows to saveFile. getsdfyDate gives yyyyMM month keys relative to
 * now. Run in month M, the job reads table dacp_dataex_cdr_<M-1>, keeps time_id values from <M-1>
 * up to but not including <M>, and writes file <M>.txt. The same properties as CdrLogUpdateFtpJob
 * supply the target address and API list.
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

@Component
public class CdrLog2UpdateFtpJob {
    private static Logger LOG = LoggerFactory
            .getLogger(CdrLog2UpdateFtpJob.class);
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Fires at 02:00:00 on the first day of each month.
     */
    @Scheduled(cron = "0 0 2 1 * ?")
	public void openLogUpdateFtp() {
        LOG.warn("update Ftp Job start:-----------{}",getsdfyDate(0));
        List<Map<String, Object>> buffsList = getCdrReport();
        String ftpAddr = Configuration.getInstance()
                .getProperty("com.jalnovia.dacp.open.scheduled.CdrLogUpdateFtpJob.ftpAddress");
        boolean flag = saveFile(buffsList,ftpAddr,getsdfyDate(0)+".txt");
        if(flag){
            LOG.info("update Ftp success:{}",ftpAddr);
        }
        LOG.warn("update Ftp Job end:-----------{}",buffsList.size());
    }

    /**
     * Shifts the current time by add months and formats it as yyyyMM. Calendar carries into the
     * year, so add = -1 in January gives December of the year before.
     */
    private String getsdfyDate(int add) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, add);
        return new SimpleDateFormat("yyyyMM").format(cal.getTime());
    }

    private List<Map<String, Object>> getCdrReport(){
        String apids = Configuration.getInstance()
                .getProperty("com.jalnovia.dacp.open.scheduled.CdrLogUpdateFtpJob.apiIds");
        // time_id is compared as a string against six-digit month keys. A key that starts with the
        // previous month's digits sorts at or after that prefix and before the current month's
        // prefix. The apiIds property is placed verbatim inside IN(...), so it must already be
        // valid SQL list syntax.
        String sql = "SELECT cdr.api_id apiId,LEFT(cdr.time_id,6) reportTime,app.app_id appId,app.app_name appName,api.category,price.unit_price,price.tax_rate,price.lowest_consumption,SUM(cdr.charging_times) sumCharging " +
                "FROM dacp_dataex_cdr_" + getsdfyDate(-1) + " cdr " +
                "LEFT JOIN dacp_dataex_api_unit_price price ON cdr.api_id=price.api_id " +
                "LEFT JOIN dacp_dataex_app app ON app.app_key=cdr.app_key " +
                "LEFT JOIN dacp_dataex_api api ON api.api_id=cdr.api_id " +
                "WHERE cdr.time_id>='" + getsdfyDate(-1) + "' AND cdr.time_id<'" + getsdfyDate(0) + "' AND cdr.api_id<>'' and cdr.api_id in("+apids+") " +
                "GROUP BY cdr.api_id,reportTime";

        return new JdbcTemplate().queryForList(sql);
    }

    private boolean saveFile(List<Map<String, Object>> buffsList,String ftpAddr,String fileName){
        try {
            // The path is ftpAddr and the file name joined with nothing between them, so the
            // configured address must end with its own separator.
            FileObject fileObject = VfsUtils.getInstance().resolveFile(ftpAddr + fileName);
            // getOutputStream(false) opens the file without appending, so a rerun in the same
            // month replaces the file.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fileObject.getContent().getOutputStream(false)));

            // Each row becomes one line: report month, API id, app name, app id, charge total and
            // category, separated by tabs.
            for(Map<String, Object> map:buffsList){
                bw.write(String.valueOf(map.get("reportTime")));
                bw.write("\t");bw.write(String.valueOf(map.get("apiId")));
                bw.write("\t");bw.write(String.valueOf(map.get("appName")));
                bw.write("\t");bw.write(String.valueOf(map.get("appId")));
                bw.write("\t");bw.write(String.valueOf(map.get("sumCharging")));
                bw.write("\t");bw.write(String.valueOf(map.get("category")));
                bw.newLine();
            }
            bw.close();
            return true;
        }catch (Exception ex){
            LOG.error("update Ftp({}) failed:{}",ftpAddr,ex.getMessage());
            return false;
        }
    }

    /**
     * Runs one pass directly, outside the scheduler.
     */
    public static void main(String[] args){
	    new CdrLog2UpdateFtpJob().openLogUpdateFtp();
    }
}
