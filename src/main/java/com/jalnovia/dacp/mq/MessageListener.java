package com.jalnovia.dacp.mq;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Should be marked on type with method annotated with `@Subscribe`.
 * 
 * For example:
 * <pre>
 * <code>
 * &#064;MessageListener(queueName = "xxxQueue")
 * public class XXXListener {
 *     private static final Logger LOG = LoggerFactory.getLogger(XXXListener.class);
 *     
 *     &#064;Subscribe
 *     public void handleMessage(XXXMessage message) {
 *         LOG.info("{}", message);
 *         ...
 *     }
 * }
 * </code>
 * </pre>
 * 
 * First scan all classes marked with `@MessageListener`, and use Subscribe annotated
 * method as message handler. 
 * 
 * 
 *
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageListener {

	/**
	 * 监听队列
	 *
	 * @return
	 */
	String[] queueName() default {};

}
