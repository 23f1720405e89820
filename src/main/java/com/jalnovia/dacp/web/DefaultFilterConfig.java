package com.jalnovia.dacp.web;

import com.jalnovia.dacp.core.Configuration;

import javax.servlet.DispatcherType;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

/**
 * Registers {@link DefaultFilter} on every request (not on forwards and includes, as a web.xml
 * filter mapping), with the init parameters set in
 * conf/dacp.properties as com.jalnovia.dacp.web.DefaultFilter.&lt;parameter&gt;.
 */
@org.springframework.context.annotation.Configuration
public class DefaultFilterConfig {

	/**
	 * Each name is read from the property DefaultFilter's class name plus "." plus the name.
	 */
	private static final String[] PARAMS = { "encoding", "except_path_regex", "trace-log", "rest-auth", "rest-auth-mode" };

	@Bean
	public FilterRegistrationBean defaultFilter() {
		FilterRegistrationBean registration = new FilterRegistrationBean(new DefaultFilter());
		// Only direct client requests pass through the filter. Forwards, includes and error
		// dispatches do not.
		registration.setDispatcherTypes(DispatcherType.REQUEST);
		for (String param : PARAMS) {
			String value = Configuration.getInstance().getProperty(DefaultFilter.class.getName() + "." + param);
			// Missing or empty properties add no init parameter.
			if (value != null && value.length() > 0) {
				registration.addInitParameter(param, value);
			}
		}
		return registration;
	}
}
