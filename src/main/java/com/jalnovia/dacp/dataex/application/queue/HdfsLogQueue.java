/*
 * Buffers log lines in memory and writes them as one file to HDFS. addLog appends under the object
 * lock and records the caller's host. saveLog swaps out the buffer under the same lock and writes
 * outside it, naming the file from a configured path, the date suffix from DataExCdrTableName and
 * that host.
 */
package com.jalnovia.dacp.dataex.application.queue;

import com.jalnovia.dacp.dataex.application.services.DataExCdrTableName;
import com.jalnovia.dacp.dataex.application.utils.hdfs.HDFSOp;
import com.jalnovia.dacp.dataex.application.utils.hdfs.HdfsConf;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 日志入详单队列
 *
 */
@Component("hdfsLogQueue")
public class HdfsLogQueue {

	private static Logger LOG = LoggerFactory.getLogger(HdfsLogQueue.class);

	/**
	 * Every read or change of this list happens while holding this object's monitor.
	 */
	private ArrayList<String> msgs = new ArrayList<String>();
	
	/**
	 * Keeps only the last ipPort given to addLog, so a flushed file carries that host's name even
	 * if earlier lines came from other hosts.
	 */
	private String servHost = new String();

	/**
	 * Each message gets the platform line separator appended.
	 */
	public synchronized void addLog(String ipPort, String msg) {
		
		LOG.info("-------------------msg:{}", msg);
		StringBuilder content = new StringBuilder();
		content.append(msg).append(System.getProperty("line.separator"));
		servHost = ipPort;
		this.msgs.add(content.toString());
	}

	public synchronized void reSetMsgs() {
		this.msgs.clear();
	}

	@SuppressWarnings("unchecked")
	public void saveLog() {
        LOG.info("---------hdfs log save begin--");

        ArrayList<String> msgClone = new ArrayList<String>();
        FileSystem fs = null;
        try {
            // Copying and clearing in one locked step means no message added meanwhile is lost or
            // written twice, and the slow HDFS write then runs without blocking addLog.
            synchronized (this) {
                msgClone = (ArrayList<String>) this.msgs.clone();
                reSetMsgs();
            }

            if (msgClone.isEmpty()) {
                LOG.info("---------hdfs log save begin--msg null");
                return;
            }

            StringBuilder content = new StringBuilder();
            for (String msg : msgClone) {
                content.append(msg);
            }

            String hdfsFileName = getHdfsFileName();
            Path path = new Path(hdfsFileName);
            LOG.info("hdfsFileName:{}", hdfsFileName);
            Configuration conf = HdfsConf.getInstance().getHdfsConf();
            fs = HdfsConf.getFileSystem(conf);

            String contendEncode = new String(content.toString().getBytes(), "UTF-8");
            HDFSOp.write(conf, fs, path, contendEncode, true);

        } catch (Exception e) {
            // The drained messages are not put back when the write fails, so that batch is dropped
            // after logging.
            e.printStackTrace();
            LOG.error("hdfs log save error:{}", e.getMessage());
        } finally {
            msgClone = null;
			try {
				// fs is still null when the failure happened before the file system was obtained.
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		LOG.info("hdfs log save end--");
	}

	/**
	 * Appends "_" plus the date suffix only when getCurrentDate is non-empty and "_" plus the host
	 * only when one was recorded; with suffix D and host H the name is
	 * <path>/dacp_dataex_cdr_D_H.bz2.
	 */
	private String getHdfsFileName() {
		String HDFS_LOG_PATH = com.jalnovia.dacp.core.Configuration.getInstance().getProperty("com.jalnovia.dacp.mq.listeners.hdfsLogPath");
		StringBuilder fileName = new StringBuilder(HDFS_LOG_PATH);
		fileName.append("/dacp_dataex_cdr");
		//hdfs日志表名后缀
		if (DataExCdrTableName.getInstance().getCurrentDate() != null && DataExCdrTableName.getInstance().getCurrentDate().length() > 0) {
			fileName.append("_").append(DataExCdrTableName.getInstance().getCurrentDate());
		}
		if (servHost != null && servHost.length() > 0) {
			fileName.append("_").append(servHost);
		}
		fileName.append(".bz2");
		
		return fileName.toString();
	}
}
