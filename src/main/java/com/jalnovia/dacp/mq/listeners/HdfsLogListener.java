/*
 * Receives trace-log messages from logQueue through a Guava EventBus subscription. When the
 * configured switch is on, it forwards each message's server host and string form to the
 * hdfsLogQueue bean.
 */
package com.jalnovia.dacp.mq.listeners;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dataex.application.queue.HdfsLogQueue;
import com.jalnovia.dacp.mq.MessageListener;
import com.jalnovia.dacp.mq.Receiver;
import com.jalnovia.dacp.web.models.TraceLogVo;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理消息队列中的用户操作轨迹日志
 *
 */
@MessageListener(queueName = "logQueue")
public class HdfsLogListener<T> implements Receiver<T> {

    private static Logger LOG = LoggerFactory.getLogger(HdfsLogListener.class);
    /**
     * Read once at class load, so later property changes are not seen.
     */
    private static String HDFS_LOG_SWITH = Configuration.getInstance().getProperty("com.jalnovia.dacp.mq.listeners.hdfsLogSwith");
    @Subscribe
    public void receiveMessage(T message) {
        
        // Any value other than "on" in any letter case, including a missing property, turns
        // forwarding off.
        if(!"on".equalsIgnoreCase(HDFS_LOG_SWITH)){
        	return;
        }
    	TraceLogVo traceLogVo = (TraceLogVo) message;
        String servhost=traceLogVo.getServHost();
        String msg = traceLogVo.toString();
        
        HdfsLogQueue hdfsLogQueue = (HdfsLogQueue) BeanFactory.getBean("hdfsLogQueue");
        hdfsLogQueue.addLog(servhost,msg);

    }
}
