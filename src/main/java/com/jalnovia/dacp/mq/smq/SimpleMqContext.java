package com.jalnovia.dacp.mq.smq;

import com.jalnovia.dacp.mq.MessageListener;
import com.google.common.eventbus.EventBus;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * Simple Message Queue implementation (smq). We use Guava EventBus to support
 * MQ queue. Simply scan classes under mq/listeners packages with
 * {@link com.jalnovia.dacp.mq.MessageListener} annotation defined , and
 * initialize MQ queues.
 * 
 * 
 *
 * 
 */
public class SimpleMqContext {

	private static final Logger LOG = LoggerFactory.getLogger(SimpleMqContext.class);
	/**
	 * Built eagerly when the class loads, so the classpath scan in the constructor runs once, on
	 * first access.
	 */
	private static SimpleMqContext instance = new SimpleMqContext();
	private Map<String, EventBus> queues = new ConcurrentHashMap<String, EventBus>();

	/**
	 * Singleton pattern
	 * 
	 * @return
	 */
	public static SimpleMqContext getInstance() {
		return instance;
	}

	/**
	 * Initialization construction method
	 */
	private SimpleMqContext() {
		// init queue
		ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
		String basePkg = "com/jalnovia/dacp";
		// Matches classes directly under any mq/listeners package below com/jalnovia/dacp, in
		// every classpath root including jars.
		String packageSearchPath = "classpath*:" + basePkg + "/**/mq/listeners/*.class";
		try {
			Resource[] resources = resourcePatternResolver.getResources(packageSearchPath);
			for (Resource resource : resources) {
				String uri = resource.getURI().toString();
				// The class name is cut from the base package path to the end, dropping ".class"
				// (6 chars), e.g. ".../com/jalnovia/dacp/mq/listeners/ReceiverImpl.class" gives
				// com.jalnovia.dacp.mq.listeners.ReceiverImpl.
				String className = uri.substring(uri.indexOf(basePkg), uri.length() - 6).replace('/', '.');
				Class<?> cls = Class.forName(className);
				if (cls.isAnnotationPresent(com.jalnovia.dacp.mq.MessageListener.class)) {
					// Only the first queue name is used; an empty queueName array throws
					// ArrayIndexOutOfBoundsException here.
					String queueName = cls.getAnnotation(com.jalnovia.dacp.mq.MessageListener.class).queueName()[0];
					LOG.info("监听队列{},{}", queueName, className);
					EventBus queue = createQueue(queueName);
					// Needs an accessible no-argument constructor; a failure is only printed, and
					// the scan stops at that class.
					queue.register(cls.newInstance());
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建队列
	 * 
	 * @param queueName
	 */
	public EventBus createQueue(String queueName) {
		// Reusing an existing name returns the existing bus, so listeners of several classes share
		// one queue.
		if (!queues.containsKey(queueName)) {
			EventBus queue = new EventBus(queueName);
			queues.put(queueName, queue);
		} else {
			LOG.warn("队列已存在");
		}
		return queues.get(queueName);
	}

	/**
	 * 添加队列监听器
	 * 
	 * @param queueName
	 * @param listener
	 */
	public void listen(String queueName, Object listener) {
		if (queues.containsKey(queueName)) {// 校验队列存在
			queues.get(queueName).register(listener);
		} else {
			LOG.warn("{}队列不存在", queueName);
		}
	}

	/**
	 * 删除队列
	 * 
	 * @param queueName
	 */
	public void destroyQueue(String queueName) {
		if (queues.containsKey(queueName)) {// 校验队列存在
			// Removed buses are not unregistered, so senders that still hold the EventBus keep
			// delivering to its listeners.
			queues.remove(queueName);
		} else {
			LOG.warn("{}队列不存在", queueName);
		}
	}

	/**
	 * 往指定队列放消息
	 * 
	 * @param destination
	 */
	public void senderMessage(String destination, Object message) throws RuntimeException {
		if (queues.containsKey(destination)) {// 校验队列存在
			queues.get(destination).post(message);
		} else {
			LOG.warn("{}队列不存在", destination);
			// Unlike listen and destroyQueue, sending to an unknown queue is an error rather than
			// only a warning.
			throw new RuntimeException(destination + "队列不存在");
		}
	}

}
