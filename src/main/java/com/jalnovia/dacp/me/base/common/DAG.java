/*
 * Holds string constants for task run records: the latest-run flag values, and under TASK the
 * invoke types and run statuses that the task service writes to its monitor table.
 */
package com.jalnovia.dacp.me.base.common;

/**
 * DAG任务常量
 */
public class DAG {

    /**********************************************************************************************
     *
     * DAG_TASK_MONITOR
     *
     **********************************************************************************************/

    /**
     * 是否为最新一次执行记录
     */
    public static final String IS_LATEST_YES = "yes";
    /**
     * TaskServiceController writes this to all earlier rows of a task before inserting the new run
     * with the yes value, leaving one latest row per task.
     */
    public static final String IS_LATEST_NO = "no";

    /**********************************************************************************************
     *
     * TASK 公共参数
     *
     **********************************************************************************************/
    public static class TASK {
        /**
         * 任务调用类型 webservice：服务注册方式调用 timer：定时任务方式调用
         */
        public static final String TASK_INVOKE_TYPE_WEBSERVICE = "webservice";
        public static final String TASK_INVOKE_TYPE_TIMER = "timer";

        /**
         * 任务执行状态 success：执行成功 running：正在执行 failure：执行失败
         */
        public static final String TASK_RUN_STATUS_SUCCESS = "success";
        public static final String TASK_RUN_STATUS_RUNNING = "running";
        public static final String TASK_RUN_STATUS_FAILURE = "failure";
    }

    public static class EXCEPTION {

    }

}
