package com.jalnovia.dacp.me.meta.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The pages the imports send the browser to: /ftl/&lt;path&gt; shows the FreeMarker view &lt;path&gt;
 * (templates/&lt;path&gt;.ftl), e.g. /ftl/me/meta_imp/importToTable.
 */
@Controller
public class FtlPageController {

	@RequestMapping("/ftl/**")
	public String page(HttpServletRequest request) {
		return request.getRequestURI().substring(request.getContextPath().length() + "/ftl/".length());
	}
}
