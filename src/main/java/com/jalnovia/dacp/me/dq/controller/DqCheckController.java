/*
 * Exposes the data-quality checks as HTTP endpoints under /me/dq. Each handler reads plain request
 * parameters, passes them (null when absent) to a check object created for that request, and
 * returns that object's result or a fixed "finish" once the check call returns. The controller
 * keeps no state between requests besides its logger.
 */
package com.jalnovia.dacp.me.dq.controller;

import com.jalnovia.dacp.me.dq.check.DataCheck;
import com.jalnovia.dacp.me.dq.check.ObjDevDqCheck;
import com.jalnovia.dacp.me.dq.check.ObjRunDqCheck;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunStd;
import com.jalnovia.dacp.me.stat.StatKnowledge;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/me/dq")
public class DqCheckController {

	private static Logger LOG = LoggerFactory.getLogger(DqCheckController.class);

	@RequestMapping("/devcheck")
	@ResponseBody
	public String devcheck(WebRequest request) {
		LOG.info(".....规则检查.......");
		String objname = request.getParameter("objname");
		String objtype = request.getParameter("objtype");
		// ObjDevDqCheck takes the name before the type, while ObjRunDqCheck below takes the type
		// first.
		ObjDevDqCheck metaDqChk = new ObjDevDqCheck(objname, objtype);
		metaDqChk.StartCheck();
		return "finish";
	}

	@RequestMapping("/runcheck")
	@ResponseBody
	public String runcheck(WebRequest request) {
		LOG.info(".....运行规则检查rundqcheck.......");
		String objname = request.getParameter("objname");
		String objtype = request.getParameter("objtype");
		String taskid = request.getParameter("taskid");
		ObjRunDqCheck objRunDqChk = new ObjRunDqCheck(objtype, objname, taskid);
		objRunDqChk.startCheck();
		return "finish";
	}

	@RequestMapping("/namingcheck")
	@ResponseBody
	public String namingcheck(WebRequest request) {
		LOG.info(".....运行命名规范性检查.......");
		String stdCode = request.getParameter("stdcode");
		String objName = request.getParameter("objname");
		CheckFunStd checkFunStd = new CheckFunStd();
		Map<String, String> result = checkFunStd.checkNamingStd(stdCode, objName);
		// The response is the result map's toString form, not JSON.
		return result.toString();
	}

	@RequestMapping("/know")
	@ResponseBody
	public void knowForecast(WebRequest request) {
		LOG.info(".....运行知识库统计.......");
		JsonHelper jsonHelper = JsonHelper.getInstance();

		String objtype = request.getParameter("objtype");
		String knowmapStr = request.getParameter("knowMapList");
		List<Map<String, String>> knowMapList = (List<Map<String, String>>) jsonHelper.read(knowmapStr);
		String sqltext = request.getParameter("sqltext");
		StatKnowledge statKnowledge = new StatKnowledge();
		statKnowledge.startKnowedge(objtype, knowMapList, sqltext);
	}

	@RequestMapping("/datacheck")
	@ResponseBody
	public String datacheck(WebRequest request) {
		LOG.info(".....数据检查.....");
		String taskid = request.getParameter("taskid");
		String cktype = request.getParameter("cktype");
		String objtype = request.getParameter("objtype");
		String objname = request.getParameter("objname");
		String xmlid = request.getParameter("xmlid");
		String interrupt = request.getParameter("interrupt");
		String dbname = request.getParameter("dbname");
		DataCheck datacheck = new DataCheck();
		// runDataCheck takes xmlid before cktype, an order different from the one the parameters
		// are read in.
		return datacheck.runDataCheck(taskid, xmlid, cktype, objtype, objname, interrupt, dbname);
	}

	@RequestMapping("/synRuleToAll")
	@ResponseBody
	public String synRuleToAll(WebRequest request) {
		LOG.info(".....数据同步.....");
		String modelxmlid = request.getParameter("modelxmlid");
		String objtype = request.getParameter("objtype");
		String cktype = request.getParameter("cktype");
		String dbname = request.getParameter("dbname");
		String sql = request.getParameter("sql");
		DataCheck datacheck = new DataCheck();
		// Passes the sql parameter text straight to SynToAll along with the target database name.
		return datacheck.SynToAll(modelxmlid, objtype, cktype, dbname, sql);
	}

	@RequestMapping("/doCkAsModel")
	@ResponseBody
	public String doCkAsModel(WebRequest request) {
		LOG.info(".....按模版执行.....");
		String objtype = request.getParameter("objtype");
		String cktype = request.getParameter("cktype");
		String metaid = request.getParameter("metaid");
		String rskey = request.getParameter("rskey");
		DataCheck datacheck = new DataCheck();
		return datacheck.doCkAsModel(objtype, cktype, metaid, rskey);
	}

	@RequestMapping("/initCfgDb")
	@ResponseBody
	public String initCfgDb(WebRequest request) {
		// Unlike the other handlers, this one writes no log line before delegating.
		String cktype = request.getParameter("cktype");
		DataCheck datacheck = new DataCheck();
		return datacheck.initCfgDb(cktype);
	}

}
