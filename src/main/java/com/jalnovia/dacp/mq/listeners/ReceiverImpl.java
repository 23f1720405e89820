package com.jalnovia.dacp.mq.listeners;

import com.jalnovia.dacp.mq.MessageListener;
import com.jalnovia.dacp.mq.Receiver;
import com.google.common.eventbus.Subscribe;

/**
 * {@link com.jalnovia.dacp.mq.Receiver} implementation listening on the default queue.
 * 
 * 
 *
 * 
 * @param <T> generic type
 */
@MessageListener(queueName = {"defaultQueue"})
public class ReceiverImpl<T> implements Receiver<T> {

	// Guava registers this method on the queue through @Subscribe, so it only receives posts of a
	// matching event type.
	@Override
	@Subscribe
	public void receiveMessage(T message) {
		// message must be non-null; calling toString on null throws NullPointerException.
		System.out.println("=====message:" + message.toString());
	}
}
