package com.jalnovia.dacp.mq.impl;

import com.jalnovia.dacp.mq.Sender;
import com.jalnovia.dacp.mq.smq.SimpleMqContext;

import org.springframework.stereotype.Component;

/**
 * Simple implementation of {@link Sender}, used for sending MQ.
 * 
 * 
 *
 * 
 * @param <T> generic type
 * 
 */
@Component("sender")
public class SenderImpl<T> implements Sender<T> {

	/**
	 * Send message to specific queue. Here we post message to the queue.
	 * 
	 * Always return true.
	 * 
	 * @param queueName
	 * @param message
	 */
	@Override
	public boolean sendMessage(String queueName, T message) {
		// An unknown queue name makes senderMessage throw a RuntimeException, so a false return
		// never occurs.
		SimpleMqContext.getInstance().senderMessage(queueName, message);
		return true;
	}

	@Override
	public Object sendAndRecieve(String name, T message, long timeout) {
		// Every call returns null; the name, message and timeout are ignored.
		return null;
	}
}
