/*
 * Exposes two POST endpoints under /model that check request parameters and hand the work to a new
 * MetaModelService per call. One previews the create-table SQL for a table model; the other parses
 * a create statement into column info. Both default a blank dbtype to mysql. On a validation or
 * runtime failure, both answer with a map holding success=false and msg.
 */
package com.jalnovia.dacp.action;

import com.jalnovia.dacp.server.MetaModelService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/model")
public class MetaModelAction {

	private static Log log = LogFactory.getLog(MetaModelAction.class);
	
	@RequestMapping(value = "/getCreateTableSql", method = RequestMethod.POST)
	@ResponseBody
	public Object getCreateTableSql(HttpServletRequest request) {
		// On success this map is replaced wholesale by the one from getPreViewSql, so the response
		// keys then come from the service. This initial map is returned only on the blank-xmlid
		// and exception paths.
		Map result = new HashMap();
		try {
			String xmlid = request.getParameter("xmlid");
			String dbtype = request.getParameter("dbtype");
			if(dbtype == null || dbtype.trim().length() == 0){
				dbtype = "mysql";
			}
			if(xmlid == null || xmlid.trim().length() == 0){
				result.put("success", false);
				result.put("msg", "xmlid为空");
				return result;
			}
			xmlid = xmlid.trim();
			MetaModelService service = new MetaModelService();
			result = service.getPreViewSql(dbtype, xmlid);
			
		} catch (Exception e) {
			log.error("表模型sql预览失败", e);
			result.put("success", false);
			result.put("msg", "系统异常");
		}
		return result;
	}
	@RequestMapping(value = "/getColsWithCreateSql", method = RequestMethod.POST)
	@ResponseBody
	public Object getColsWithCreateSql(HttpServletRequest request) {
		Map result = new HashMap();
		try {
			String sql = request.getParameter("sql");
			String dbtype = request.getParameter("dbtype");
			if(dbtype == null || dbtype.trim().length() == 0){
				dbtype = "mysql";
			}
			if(sql == null || sql.trim().length() == 0){
				result.put("success", false);
				result.put("msg", "传入sql为空");
				return result;
			}
			MetaModelService service = new MetaModelService();
			// success is set before the service call. If getColInfosWithCreateSql throws, the
			// catch overwrites it with false, so a failed parse does not report success. Unlike
			// xmlid above, sql is passed on untrimmed.
			result.put("success", true);
			result.put("cols", service.getColInfosWithCreateSql(dbtype, sql));
			
		} catch (Exception e) {
			log.error("create sql解析为字段失败", e);
			result.put("success", false);
			result.put("msg", "sql转字段失败");
		}
		return result;
	}
}
