/*
 * At second 20 of every minute, flushes queued request logs to HDFS through the hdfsLogQueue bean,
 * but only when the switch property equals "on", ignoring case.
 */
package com.jalnovia.dacp.dataex.application.jobs;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dataex.application.queue.HdfsLogQueue;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 
 * hdfs log 入库任务
 *
 */
@Component
public class HdfsLogSaveJob {

	/**
	 * Read once when the class loads, so a later change to the property has no effect.
	 */
	private static String HDFS_LOG_SWITH = Configuration.getInstance().getProperty(
			"com.jalnovia.dacp.mq.listeners.hdfsLogSwith");

	//定时器轮询
	@Scheduled(cron="20 */1 * * * ?") //定时器轮询1分钟
	public void saveHdfsLog() {
		
		if(!"on".equalsIgnoreCase(HDFS_LOG_SWITH)) {
			return;
		}
		HdfsLogQueue hdfsLogQueue = (HdfsLogQueue) BeanFactory.getBean("hdfsLogQueue");
		hdfsLogQueue.saveLog();
	}

}
