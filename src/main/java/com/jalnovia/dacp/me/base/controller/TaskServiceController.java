/*
 * Runs a configured task on demand over HTTP and records each run in dag_task_monitor. invoke
 * clears the latest flag on the task's earlier rows and inserts a running row. It then loads the
 * task's class, method and JSON params, calls the method by reflection, and updates the same row
 * with status, result text, end time and duration. The three private helpers each open their own
 * JdbcTemplate, log a failure and rethrow it. The reply is an Output carrying a response code, a
 * message and the elapsed seconds.
 */
package com.jalnovia.dacp.me.base.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DAG;
import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.common.StringHelper;
import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.base.model.TaskLog;
import com.jalnovia.dacp.util.JsonHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/task/webservice/")
@Controller
public class TaskServiceController {

    public static Logger log = LoggerFactory.getLogger(TaskServiceController.class);

    @RequestMapping("/invoke/{xmlid}")
    @ResponseBody
    public Object invoke(@PathVariable String xmlid) throws Exception {
        log.info("TASK ID:{}", xmlid);

        // m becomes the result payload and only ever holds responseTime.
        Map m = new HashMap();
        Output out = new Output();
        String responseCode = "200";
        String responseMessage = "接口执行成功";

        /**
         * 记录任务信息
         */
        Long s_timestamp = System.currentTimeMillis();
        TaskLog taskLog = new TaskLog();
        taskLog.setTaskid(xmlid);
        // The run gets its own random id; updateTaskLog later finds the row by this id together
        // with the task id.
        taskLog.setXmlid(StringHelper.getNewXmlid());
        taskLog.setInvoke_Type(DAG.TASK.TASK_INVOKE_TYPE_WEBSERVICE);
        taskLog.setStart_Time(DateHelper.longToString(s_timestamp, "yyyy-MM-dd HH:mm:ss.SSS"));
        taskLog.setIslatest(DAG.IS_LATEST_YES);
        taskLog.setRun_status(DAG.TASK.TASK_RUN_STATUS_RUNNING);

        // 重置任务状态
        resetTaskLog(xmlid, DAG.IS_LATEST_NO);
        addTaskLog(taskLog);

        try {

            /**
             * 加载任务配置
             */
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            String sql = "select a.xmlid,a.taskname,b.clazz,b.method,a.params,a.taskstate from dag_task_cfg a "
                    + "left join dag_job_cfg b on a.jobid=b.xmlid where a.xmlid = ? ";
            List cfgs = jdbcTemplate.queryForList(sql, new Object[]{xmlid});

            // A task id with no config row fails with code 999 and leaves params null in the
            // monitor row.
            if (cfgs == null || cfgs.size() == 0) {
                responseCode = "999";
                responseMessage = "接口未配置";
                taskLog.setRun_status(DAG.TASK.TASK_RUN_STATUS_FAILURE);
            } else {
                Map cfg = (Map) cfgs.get(0);

                // The whole config row, serialized as JSON, is what the monitor row stores as
                // params.
                String temp = JsonHelper.getInstance().write(cfg);
                log.info("TASK参数:{}", temp);
                taskLog.setParams(temp);
                // When the left join finds no job row, clazz is null here and toString throws
                // NullPointerException, which the catch below records as a failure.
                String clazz = cfg.get("clazz").toString();
                String methodName = cfg.get("method").toString();
                // A null params column is treated as an empty JSON object.
                String params = cfg.get("params") == null ? "{}" : cfg.get("params").toString();

                /**
                 * 判断配置类和实现类
                 */
                if (!"".equals(clazz) && !"".equals(methodName)) {
                    // The target class needs a no-argument constructor and a public method taking
                    // exactly one Map. The task's own id is put into the parsed params under the
                    // key xmlid before the call, replacing any value from the config.
                    Class<?> obj = Class.forName(clazz);
                    Method method = obj.getMethod(methodName, Map.class);
                    Map p = JsonHelper.getInstance().read(params, Map.class);
                    p.put("xmlid", xmlid);
                    // An exception thrown inside the task method arrives wrapped in
                    // InvocationTargetException, so the recorded message is the wrapper's first
                    // line, not the task's own message.
                    method.invoke(obj.newInstance(), p);
                    taskLog.setRun_status(DAG.TASK.TASK_RUN_STATUS_SUCCESS);
                    responseMessage = "执行完毕";
                } else {
                    log.info("没有配置实现类或者实现方法,不执行该任务");
                    responseCode = "999";
                    responseMessage = "没有配置实现类或者实现方法,不执行该任务";
                    taskLog.setRun_status(DAG.TASK.TASK_RUN_STATUS_FAILURE);
                }
            }
        } catch (Exception ex) {
            taskLog.setRun_status(DAG.TASK.TASK_RUN_STATUS_FAILURE);
            ex.printStackTrace();
            responseCode = "999";
            responseMessage = StringHelper.getExceptionMessage(ex);
        }

        Long e_timestamp = System.currentTimeMillis();
        // Elapsed time uses integer division, so 1999 ms is reported as 1s, while the duration
        // column keeps the full milliseconds.
        m.put("responseTime", ((e_timestamp - s_timestamp) / 1000) + "s");
        taskLog.setRun_result(responseMessage);
        taskLog.setEnd_time(DateHelper.longToString(e_timestamp, "yyyy-MM-dd HH:mm:ss.SSS"));
        taskLog.setDuration(String.valueOf(e_timestamp - s_timestamp));
        // If this update throws, invoke throws too and the row keeps its running status.
        updateTaskLog(taskLog);

        out.setCode(responseCode);
        out.setMessage(responseMessage);
        out.setResult(m);
        return out;
    }

    /**
     * 增加日志
     */
    private void addTaskLog(TaskLog taskLog) throws Exception {
        try {
            String sql = "INSERT INTO dag_task_monitor( "
                    + "xmlid,taskid, invoke_Type, start_Time, end_time, duration, run_status, run_result, params, islatest ) "
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,? )";
            List param = new ArrayList();
            param.add(taskLog.getXmlid());
            param.add(taskLog.getTaskid());
            param.add(taskLog.getInvoke_Type());
            param.add(taskLog.getStart_Time());
            param.add(taskLog.getEnd_time());
            param.add(taskLog.getDuration());
            param.add(taskLog.getRun_status());
            param.add(taskLog.getRun_result());
            param.add(taskLog.getParams());
            param.add(taskLog.getIslatest());
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            jdbcTemplate.update(sql, param.toArray());
        } catch (Exception ex) {
            log.error("新增任务日志失败taskid:{}", taskLog.getTaskid());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 刷新日志
     */
    private void updateTaskLog(TaskLog taskLog) throws Exception {
        try {
            // Matching on both the task id and the run id touches only the row inserted for this
            // run.
            String sql = "update dag_task_monitor set end_time=?,duration=?,run_status=?,run_result=?,params=?  " +
                    " where taskid = ? and xmlid = ? ";
            List param = new ArrayList();
            param.add(taskLog.getEnd_time());
            param.add(taskLog.getDuration());
            param.add(taskLog.getRun_status());
            param.add(taskLog.getRun_result());
            param.add(taskLog.getParams());
            param.add(taskLog.getTaskid());
            param.add(taskLog.getXmlid());
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            jdbcTemplate.update(sql, param.toArray());
        } catch (Exception ex) {
            log.error("刷新任务状态失败taskid:{}", taskLog.getTaskid());
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 重置任务的最新执行标识
     */
    private void resetTaskLog(String taskId, String islatest) throws Exception {
        try {
            // Clears the flag on every row of the task, including any run still marked running.
            String sql = "update dag_task_monitor set islatest = ? where taskid = ?";
            List param = new ArrayList();
            param.add(islatest);
            param.add(taskId);
            JdbcTemplate jdbcTemplate = new JdbcTemplate();
            jdbcTemplate.update(sql, param.toArray());
        } catch (Exception ex) {
            log.error("重置任务状态失败taskid:{}", taskId);
            ex.printStackTrace();
            throw ex;
        }
    }
}
