/*
 * Formats log messages with positional {} placeholders and passes them to an SLF4J logger method
 * chosen by the level text. Each addLog call puts one entry on a shared queue and then drains
 * exactly one entry through the synchronized write, so entries sit in the queue only between those
 * two steps.
 */
package com.jalnovia.dacp.dp.executor.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志输出工具类
 */
public class LogWriter {
    private static Logger LOG = LoggerFactory.getLogger(LogWriter.class);

    /**
     * Shared by all callers; every addLog adds one entry and each write call removes one.
     */
    private static BlockingQueue<LogEntity> logQueue = new LinkedBlockingQueue<>();

    private LogWriter() {
    }

    /**
     * 日志实体类 专用于保存日志信息
     */
    static class LogEntity {
        public String level;
        public String message;

        /**
         * 构造日志实体
         *
         * @param level   日志等级 可以为ERROR,DEBUG,WARN,INFO四种类型
         * @param message 日志的具体信息
         */
        public LogEntity(String level, String message) {
            this.level = level;
            this.message = message;
        }
    }

    /**
     * 添加日志 传参


     * @param logs 1~2个任意长度 参数, 1: 日志等级,2: 日志的具体信息,>=3:对应{}的替换值
     */
    public static void addLog(String... logs) {
        // With fewer than two arguments nothing is queued and only a warning is logged.
        if (logs.length >= 2) {
            String level = logs[0];
            String message = logs[1];
            // Each extra argument replaces the leftmost remaining {} in turn, so ("INFO", "{} of
            // {}", "3", "5") gives "3 of 5"; surplus arguments change nothing and unfilled
            // placeholders stay as literal {}.
            for (int i = 0; i < logs.length - 2; i++) {
                String log = logs[i + 2];
                // quoteReplacement keeps $ and \ in an argument from being read as regex group
                // references; a null argument is written as the text null.
                if (log != null)
                    message = message.replaceFirst("\\{\\}", Matcher.quoteReplacement(log));
                else
                    message = message.replaceFirst("\\{\\}", "null");
            }
            LogEntity entity = new LogEntity(level, message);
            logQueue.add(entity);
            write();
        } else {
            LOG.warn("日志语句未到最小参数");
        }
    }

    private synchronized static void write() {
        // poll takes the oldest queued entry, which under concurrent callers may have been added
        // by another thread.
        LogEntity entity = logQueue.poll();
        String level = entity.level;
        if (level.equalsIgnoreCase("ERROR")) {
            LOG.error(entity.message);
        } else if (level.equalsIgnoreCase("DEBUG")) {
            LOG.debug(entity.message);
        } else if (level.equalsIgnoreCase("WARN")) {
            LOG.warn(entity.message);
        } else if (level.equalsIgnoreCase("INFO")) {
            LOG.info(entity.message);
        } else {
            LOG.warn("不支持的日志等级:{}", level);
        }
    }
}
