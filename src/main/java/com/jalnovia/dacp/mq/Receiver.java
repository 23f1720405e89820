package com.jalnovia.dacp.mq;

/**
 * Abstract listener interface for receiving messages from a queue.
 * 
 * @see MessageListener
 * 
 * 
 * @param <T> generic type
 * 
 */
public interface Receiver<T> {

	/**
	 * 接收消息方法
	 * 
	 * 处理MQ中接收到的数据
	 * 
	 * @param message
	 */
	public void receiveMessage(T message);

}
