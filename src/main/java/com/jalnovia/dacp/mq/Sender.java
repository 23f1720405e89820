package com.jalnovia.dacp.mq;

/**
 * 消息发送接口
 * 
 * 
 * @param <T> generic type
 * 
 */
public interface Sender<T> {

	/**
	 * 发送消息方法
	 * 
	 * 发送数据到指定的队列中
	 * 
	 * @param queueName
	 * @param message
	 */
	boolean sendMessage(String queueName, T message);

	/**
	 * 发送指令并返回结果
	 * 
	 * @param name
	 * @param message
	 * @param timeout
	 * @return
	 */
	Object sendAndRecieve(String name, T message, long timeout);
}
