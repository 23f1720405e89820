/*
 * Serves GET /cache/names by passing the request's veId parameter to the shared DataCacheContext
 * instance and returning its list of string maps as the response body.
 */
package com.jalnovia.dacp.web.controllers;

import com.jalnovia.dacp.cache.DataCacheContext;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/cache")
public class CacheController {
	
	@RequestMapping(value="names", method=RequestMethod.GET)
	@ResponseBody
	public List<Map<String, String>> page( HttpServletRequest request, Model model ) {
		// veId is null when the parameter is absent, and it is passed on unchecked.
		String veId = request.getParameter( "veId");
		return DataCacheContext.getInstance().getCacheNamesListNew(veId); 
	}
}
