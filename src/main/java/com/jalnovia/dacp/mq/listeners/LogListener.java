/*
 * Receives messages from logQueue through a Guava @Subscribe handler and passes each one, cast to
 * TraceLogVo, to the traceLogService bean for recording.
 */
package com.jalnovia.dacp.mq.listeners;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.mq.MessageListener;
import com.jalnovia.dacp.mq.Receiver;
import com.jalnovia.dacp.web.models.TraceLogService;
import com.jalnovia.dacp.web.models.TraceLogVo;
import com.google.common.eventbus.Subscribe;

@MessageListener(queueName = "logQueue")
public class LogListener<T> implements Receiver<T> {

    @Subscribe
    public void receiveMessage(T message) {
        // The service bean is looked up again for every message; a message that is not a
        // TraceLogVo fails the cast.
        TraceLogService traceLogService = (TraceLogService) BeanFactory.getBean("traceLogService");
        traceLogService.log((TraceLogVo)message);
    }
}
