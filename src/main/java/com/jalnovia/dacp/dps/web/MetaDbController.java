/*
 * Maps /getMetaDbType to a handler that returns the result of DBUtil.getMetaDbType() as the
 * response body, letting any exception propagate.
 */
package com.jalnovia.dacp.dps.web;

import com.jalnovia.dacp.dps.util.DBUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MetaDbController {

	@RequestMapping("/getMetaDbType")
	public @ResponseBody Object getMetaDbType(HttpServletRequest request) throws Exception{
		
		return DBUtil.getMetaDbType();
	}

}
