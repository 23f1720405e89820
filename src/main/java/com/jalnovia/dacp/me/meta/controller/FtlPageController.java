package com.jalnovia.dacp.me.meta.controller;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;
import org.springframework.web.util.UrlPathHelper;

/**
 * The pages the imports send the browser to: /ftl/&lt;path&gt; shows the FreeMarker view &lt;path&gt;
 * (templates/&lt;path&gt;.ftl), e.g. /ftl/me/meta_imp/importToTable; a path without a template is not found.
 */
@Controller
public class FtlPageController {

	@Autowired
	private FreeMarkerViewResolver freeMarkerViewResolver;

	@RequestMapping("/ftl/**")
	public String page(HttpServletRequest request, Locale locale) throws Exception {
		// the path within the application, without path parameters such as ;jsessionid
		String view = new UrlPathHelper().getPathWithinApplication(request).substring("/ftl/".length());
		// Views starting with redirect: or forward: are refused, so a request path cannot make the
		// resolver redirect or forward. A name with no template resolves to null and is refused
		// too.
		if (view.startsWith(FreeMarkerViewResolver.REDIRECT_URL_PREFIX) || view.startsWith(FreeMarkerViewResolver.FORWARD_URL_PREFIX)
				|| freeMarkerViewResolver.resolveViewName(view, locale) == null) {
			// Throwing this gives the same not-found handling as a URL with no mapping.
			throw new NoHandlerFoundException(request.getMethod(), request.getRequestURI(), new HttpHeaders());
		}
		return view;
	}
}
