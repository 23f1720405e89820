/*
 * Accepts function-rule and topic-rule definitions as a JSON string in the request parameter data,
 * parses it with JsonHelper and passes the resulting map to StdFuncRuleService for saving. The
 * function-rule endpoint always answers with an empty map, while the topic-rule endpoint answers
 * with whatever map saveTopicRule returns.
 */
package com.jalnovia.dacp.me.std.controller;

import com.jalnovia.dacp.me.std.standardize.StdFuncRuleService;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Both endpoints log and rethrow any exception, so a caller gets an error response on failure
 * and can tell it from an empty result.
 */
@Controller
@RequestMapping("/std")
public class FuncRuleController {

	//Logger
	private static Logger LOG = LoggerFactory.getLogger(TabExcelImportController.class);
	
	@RequestMapping("/add/funcrule")
	@ResponseBody
	public Object ruleresult(HttpServletRequest request, HttpServletResponse response) throws Exception{
		 
		String data = request.getParameter("data");
		//out为返回值
		Map out = new HashMap();
		try {
			// Input that parses to null skips the save, and the empty map is still returned. A
			// parse result that is not a Map makes the cast throw ClassCastException, which is
			// logged and rethrown below.
			Map json = (Map)JsonHelper.getInstance().read(data);
			if (json != null) {
				StdFuncRuleService.getInstance().saveFuncRule(json);
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
		return out;
	}
	
	@RequestMapping(value="/add/topicrule", method=RequestMethod.POST)
	@ResponseBody
	public Object addrule(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String data = request.getParameter("data");
		//out为返回值
		Map out = new HashMap();
		try {
			Map json = (Map)JsonHelper.getInstance().read(data);
			if (json != null) {
				// Only POST reaches here; out stays the empty map created above when the parsed
				// JSON is null.
				out = StdFuncRuleService.getInstance().saveTopicRule(json);
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw e;
		}
		return out;
	}

}
