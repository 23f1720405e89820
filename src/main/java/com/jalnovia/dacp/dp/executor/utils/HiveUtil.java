/*
 * Runs SQL through a JdbcTemplate and reports the outcome as a value instead of throwing, logging
 * each failure through LogWriter; a single shared instance is also exposed through a holder class.
 */
package com.jalnovia.dacp.dp.executor.utils;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

/**
 * 用于方便操作hive数据库
 */
public class HiveUtil {

    /**
     * 获取工具类实例
     * @return
     */
    public static HiveUtil getInstance() {
        // The instance is created when SingletonHolder is first initialised, which happens on the
        // first call here.
        return SingletonHolder.instance;
    }


    /**
     * 执行hive任务
     * @param jdbc
     * @param sql
     * @return
     */
    public static String executeSql(JdbcTemplate jdbc, String sql) throws Exception {
        String flag = "true";
        try {
            jdbc.execute(sql);
        } catch (Exception ex) {
            // On failure the returned text is the exception message, except that any message
            // containing "No files matching path" is replaced by the shorter "File does not
            // exist"; success returns "true".
            if (ex.getMessage().contains("No files matching path"))
                flag = "File does not exist";
            else
                flag = ex.getMessage();
            LogWriter.addLog("ERROR", "{}", ex.getMessage());
        }
        // Single quotes in the result become double quotes, so a message such as it's comes back
        // as it"s.
        return flag.replaceAll("'", "\"");
    }

    /**
     * Unlike executeSql, this also logs the SQL itself at INFO before running it, and it reduces
     * the outcome to true or false.
     */
    public static boolean query(JdbcTemplate jdbc, String sql) {
        boolean flag = true;
        try {
            LogWriter.addLog("INFO", sql);
            jdbc.execute(sql);
        } catch (Exception ex) {
            flag = false;
            LogWriter.addLog("ERROR", ex.getMessage());
        }
        return flag;
    }

    /**
     * 单例持有者
     */
    static class SingletonHolder {
        static HiveUtil instance = new HiveUtil();
    }
}
