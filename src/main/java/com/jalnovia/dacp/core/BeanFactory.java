/*
 * Keeps the Spring context and bean factory in static fields, so code outside Spring can look
 * beans up by name or type and register new bean definitions. Spring fills both fields.
 * setApplicationContext stores the context. postProcessBeanFactory stores the factory before
 * ordinary beans are made, and it also adds the configured aliases of the dataSource bean.
 */
package com.jalnovia.dacp.core;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;

/**
 * Static access to the Spring context. As a bean factory post-processor it gets the context before
 * any ordinary bean is made, so static initialisers that look beans up find them.
 */
@Component
public class BeanFactory implements BeanFactoryPostProcessor, ApplicationContextAware, PriorityOrdered {

	private static ApplicationContext context;

	private static ConfigurableListableBeanFactory factory;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		factory = beanFactory;
		// Names under which the code asks for the program's own (metadata) database.
		String aliases = Configuration.getInstance().getProperty("com.jalnovia.dacp.core.BeanFactory.dataSourceAliases");
		if (aliases != null) {
			// The setting is a comma-separated list. For example, " metaDb, ,ds2" gives dataSource
			// the aliases metaDb and ds2. Blank entries are skipped, and a name that is already a
			// bean keeps its own definition.
			for (String alias : aliases.split(",")) {
				if (alias.trim().length() > 0 && !beanFactory.containsBean(alias.trim())) {
					beanFactory.registerAlias("dataSource", alias.trim());
				}
			}
		}
	}

	@Override
	public int getOrder() {
		// Highest precedence puts this post-processor ahead of the other ordered post-processors.
		return HIGHEST_PRECEDENCE;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}

	public static <T> T getBean(Class<T> clz) {
		return context.getBean(clz);
	}

	public static boolean containsBean(String name) {
		return context.containsBean(name);
	}

	public static void registerBeanDefinition(String name, BeanDefinition definition, String alias) {
		// This works only while the factory is a BeanDefinitionRegistry; otherwise the cast fails.
		// The alias is skipped when it is empty, equal to the name, or already an alias, so
		// registering the same alias again does not fail on it.
		BeanDefinitionRegistry registry = (BeanDefinitionRegistry) factory;
		registry.registerBeanDefinition(name, definition);
		if (alias != null && alias.length() > 0 && !alias.equals(name) && !registry.isAlias(alias)) {
			registry.registerAlias(name, alias);
		}
	}
}
