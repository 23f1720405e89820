/*
 * A Spring controller under /metaDataBase with five JSON endpoints that list, register, update,
 * query and delete metadata objects of five kinds: table, proc, kpi, inter and app. Each handler
 * matches the type string case-insensitively to pick one kind's service. Any other value, null
 * included, gives resultCode "1" with "参数错误". Register and update take a JSON string in the data
 * parameter, parse it into a *List wrapper and pass the inner list to that kind's service. Only
 * tables also carry column lists, which go through the column service. Every handler serializes a
 * Result of code, message and list with the same JsonHelper.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.me.meta.model.MetaApp;
import com.jalnovia.dacp.me.meta.model.MetaAppList;
import com.jalnovia.dacp.me.meta.model.MetaColumn;
import com.jalnovia.dacp.me.meta.model.MetaInter;
import com.jalnovia.dacp.me.meta.model.MetaInterList;
import com.jalnovia.dacp.me.meta.model.MetaKpi;
import com.jalnovia.dacp.me.meta.model.MetaKpiList;
import com.jalnovia.dacp.me.meta.model.MetaProc;
import com.jalnovia.dacp.me.meta.model.MetaProcList;
import com.jalnovia.dacp.me.meta.model.MetaTable;
import com.jalnovia.dacp.me.meta.model.MetaTableList;
import com.jalnovia.dacp.me.meta.model.Result;
import com.jalnovia.dacp.me.meta.service.MetaAppService;
import com.jalnovia.dacp.me.meta.service.MetaColumnService;
import com.jalnovia.dacp.me.meta.service.MetaInterService;
import com.jalnovia.dacp.me.meta.service.MetaKpiService;
import com.jalnovia.dacp.me.meta.service.MetaProcService;
import com.jalnovia.dacp.me.meta.service.MetaTableService;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/metaDataBase")
public class MetaAccessInterfaceController {

	/**
	 * One helper, taken once from getInstance, parses every incoming data string and serializes
	 * every Result this controller returns.
	 */
	JsonHelper jsonHelper = JsonHelper.getInstance();

	/**
	 * 表元数据接口
	 */
	@Autowired
	private MetaTableService metaTableService;

	/**
	 * 字段元数据接口
	 */
	@Autowired
	private MetaColumnService metaColumnService;

	/**
	 * 过程元数据接口
	 */
	@Autowired
	private MetaProcService metaProcService;

	/**
	 * 指标元数据接口
	 */
	@Autowired
	private MetaKpiService metaKpiService;

	/**
	 * 接口元数据接口
	 */
	@Autowired
	private MetaInterService metaInterService;

	/**
	 * 应用元数据接口
	 */
	@Autowired
	private MetaAppService metaAppService;

	/**
	 * <p>
	 * Description: 对接口提供获取元数据对象的基础数据
	 * </p>
	 * 
	 * @param type
	 *            元数据种类：table表；proc过程；kpi指标；inter接口；app应用
	 *            <p>
	 *            response: 成功：result.resultCode=0, result.resultMsg=“成功”,
	 *            result.resultInfo={该种类的全部元数据对象}, 失败：
	 *            result.resultCode=1, result.resultMsg=“参数错误”, result.resultInfo ={}
	 *            </p>
	 * @return JSON格式的Result
	 */
	@RequestMapping(value = "queryAll/{type}", produces = "application/json; charset=utf-8")
	@ResponseBody
	public Object queryAll(@PathVariable String type) {

		// The defaults describe success; only an unrecognised type overwrites them.
		String resultCode = "0";
		String resultMsg = "成功";
		// An unrecognised type leaves this empty list as resultInfo, so the caller still gets a
		// list.
		List resultInfo = new ArrayList();

		// Calling equalsIgnoreCase on the constant lets "TABLE" or "Table" match as well.
		if ("table".equalsIgnoreCase(type)) {
			resultInfo = metaTableService.findAllTable();
		} else if ("proc".equalsIgnoreCase(type)) {
			resultInfo = metaProcService.findAllProc();
		} else if ("kpi".equalsIgnoreCase(type)) {
			resultInfo = metaKpiService.findAllKpi();
		} else if ("inter".equalsIgnoreCase(type)) {
			resultInfo = metaInterService.findAllInter();
		} else if ("app".equalsIgnoreCase(type)) {
			resultInfo = metaAppService.findAllApp();
		} else {
			resultCode = "1";
			resultMsg = "参数错误";
		}

		return jsonHelper.write(new Result(resultCode, resultMsg, resultInfo));
	}

	/**
	 * <p>
	 * Description:对接口提供元数据对象数据的注册。当接口需要注册新的表、过程、接口、指标等数据时（xmlId不重复），
	 * 由接口进行调用；xmlId已存在的数据不做处理
	 * </p>
	 * 
	 * 请求参数type：元数据种类：table表；proc过程；kpi指标；inter接口；app应用
	 * 请求参数data：元数据上下文
	 *            <p>
	 *            response: 成功：result.resultCode=0, result.resultMsg=“成功”,
	 *            result.resultInfo={}, 失败：result.resultCode=1,
	 *            result.resultMsg=“参数错误”, result.resultInfo={}
	 *            </p>
	 * @param request
	 * @param response
	 * @return JSON格式的Result
	 */
	@RequestMapping(value = "register", produces = "application/json; charset=utf-8")
	@ResponseBody
	public Object register(HttpServletRequest request,
			HttpServletResponse response) {

		// Both values are request parameters; a missing type is null, matches no constant and
		// falls through to the error branch.
		String type = request.getParameter("type");
		String data = request.getParameter("data");

		String resultCode = "0";
		String resultMsg = "成功";

		if ("table".equalsIgnoreCase(type)) {

			MetaTableList metaTableList = jsonHelper.read(data,
					MetaTableList.class);
			List<MetaTable> tablelist = metaTableList.getMetaTableList();
			// Tables are handled one at a time, each new table being written before its columns,
			// while the other kinds are collected and saved in one batch.
			for (MetaTable metaTable : tablelist) {
				MetaTable tableInDb = metaTableService.findByXmlId(metaTable
						.getXmlId());

				//查询到需要注册的表(主键xmlId)不存在，则注册
				if (null == tableInDb) {
					// Columns are added only together with a new table, so an already registered
					// table keeps its columns untouched.
					metaTableService.addByMetaTable(metaTable);
					List<MetaColumn> columnList = metaTable.getMetaColumnList();
					metaColumnService.addByMetaColumnList(columnList);
				}
			}
		} else if ("proc".equalsIgnoreCase(type)) {

			MetaProcList metaProcList = jsonHelper.read(data,
					MetaProcList.class);
			List<MetaProc> proclist = metaProcList.getMetaProcList();
			// Only entries whose xmlId is not found are gathered here; for ids A, B, C with B
			// already stored, the batch is [A, C]. The list may be empty and is still passed to
			// the service.
			List<MetaProc> procList = new ArrayList<MetaProc>();
			for (MetaProc metaProc : proclist) {
				MetaProc procInDb = metaProcService.findByXmlId(metaProc
						.getXmlId());

				//查询到需要注册的过程(主键xmlId)不存在，则注册
				if (null == procInDb) {
					procList.add(metaProc);
				}
			}
			metaProcService.addByMetaProcList(procList);
		} else if ("kpi".equalsIgnoreCase(type)) {

			MetaKpiList metaKpiList = jsonHelper.read(data,
					MetaKpiList.class);
			List<MetaKpi> kpilist = metaKpiList.getMetaKpiList();
			List<MetaKpi> kpiList = new ArrayList<MetaKpi>();
			for (MetaKpi metaKpi : kpilist) {
				// Kpi, inter and app look up existing rows with findByKey on the xmlId, where
				// table and proc use findByXmlId.
				MetaKpi kpiInDb = metaKpiService.findByKey(metaKpi.getXmlId());
				//查询到需要注册的指标(主键xmlId)不存在，则注册
				if (null == kpiInDb) {
					kpiList.add(metaKpi);
				}
			}
			metaKpiService.addByMetaKpiList(kpiList);
		} else if ("inter".equalsIgnoreCase(type)) {

			MetaInterList metaInterList = jsonHelper.read(data,
					MetaInterList.class);
			List<MetaInter> interlist = metaInterList.getMetaInterList();
			List<MetaInter> interList = new ArrayList<MetaInter>();
			for (MetaInter metaInter : interlist) {
				MetaInter interInDb = metaInterService.findByKey(metaInter
						.getXmlId());
				//查询到需要注册的接口(主键xmlId)不存在，则注册
				if (null == interInDb) {
					interList.add(metaInter);
				}
			}
			metaInterService.addByMetaInterList(interList);
		} else if ("app".equalsIgnoreCase(type)) {

			MetaAppList metaAppList = jsonHelper.read(data,
					MetaAppList.class);
			List<MetaApp> applist = metaAppList.getMetaAppList();
			List<MetaApp> appList = new ArrayList<MetaApp>();
			for (MetaApp metaApp : applist) {
				MetaApp appInDb = metaAppService.findByKey(metaApp.getXmlId());
				//查询到需要注册的应用(主键xmlId)不存在，则注册
				if (null == appInDb) {
					appList.add(metaApp);
				}
			}
			metaAppService.addByMetaAppList(appList);
		} else {
			resultCode = "1";
			resultMsg = "参数错误";
		}

		// resultInfo is an empty list, and the code stays "0" even when every entry already
		// existed and nothing was added.
		return jsonHelper.write(new Result(resultCode, resultMsg,
				new ArrayList()));
	}

	/**
	 * <p>
	 * Description:元数据接口提供元数据对象数据更新。数据从接口发起，例如传入的ddl有变化时发起
	 * </p>
	 * 
	 * 请求参数type：元数据种类：table表；proc过程；kpi指标；inter接口；app应用
	 * 请求参数data：元数据上下文
	 *            <p>
	 *            response: 成功：result.resultCode=0, result.resultMsg=“成功”,
	 *            result.resultInfo={}, 失败：result.resultCode=1,
	 *            result.resultMsg=“参数错误”, result.resultInfo={}
	 *            </p>
	 * @param request
	 * @param response
	 * @return JSON格式的Result
	 */
	@RequestMapping(value = "update", produces = "application/json; charset=utf-8")
	@ResponseBody
	public Object update(HttpServletRequest request,
			HttpServletResponse response) {

		String type = request.getParameter("type");
		String data = request.getParameter("data");

		String resultCode = "0";
		String resultMsg = "成功";

		if ("table".equalsIgnoreCase(type)) {

			MetaTableList metaTableList = jsonHelper.read(data,
					MetaTableList.class);
			List<MetaTable> tablelist = metaTableList.getMetaTableList();
			for (MetaTable metaTable : tablelist) {
				// A table counts as existing only when both xmlId and teamCode match; tables that
				// match nothing are skipped without changing the result code.
				MetaTable tableInDb = metaTableService
						.findByXmlIdAndTeamCode(metaTable.getXmlId(),metaTable.getTeamCode());
				
				/**
				 *查询到需要更新的表结构（xmlId与teamCode）存在，则更新表及字段
				 *TODO 考虑改表名如何处理？
				 */
				if (null != tableInDb) {
					// The same add calls as in register run here, but only for rows already
					// present; how an existing row is overwritten is left to the services.
					metaTableService.addByMetaTable(metaTable);
					List<MetaColumn> columnList = metaTable.getMetaColumnList();
					metaColumnService.addByMetaColumnList(columnList);
				}
			}
		} else if ("proc".equalsIgnoreCase(type)) {

			// Unlike register, the non-table kinds do no existence check here: the whole parsed
			// list goes straight to the add call.
			MetaProcList metaProcList = jsonHelper.read(data,
					MetaProcList.class);
			metaProcService.addByMetaProcList(metaProcList.getMetaProcList());
		} else if ("kpi".equalsIgnoreCase(type)) {
			MetaKpiList metaKpiList = jsonHelper.read(data,
					MetaKpiList.class);
			metaKpiService.addByMetaKpiList(metaKpiList.getMetaKpiList());
		} else if ("inter".equalsIgnoreCase(type)) {

			MetaInterList metaInterList = jsonHelper.read(data,
					MetaInterList.class);
			metaInterService.addByMetaInterList(metaInterList
					.getMetaInterList());
		} else if ("app".equalsIgnoreCase(type)) {

			MetaAppList metaAppList = jsonHelper.read(data,
					MetaAppList.class);
			metaAppService.addByMetaAppList(metaAppList.getMetaAppList());
		} else {
			resultCode = "1";
			resultMsg = "参数错误";
		}

		return jsonHelper.write(new Result(resultCode, resultMsg,
				new ArrayList()));
	}

	/**
	 * <p>
	 * Description:对接口提供元数据
	 * </p>
	 * 
	 * 请求参数type：元数据种类：table表；proc过程；kpi指标；inter接口；app应用
	 * 请求参数teamCode：团队代码
	 * 请求参数ids：表或过程英文名，接口代码，指标代码，应用ID，以逗号分隔
	 *            <p>
	 *            response: 成功：result.resultCode=0, result.resultMsg=“成功”,
	 *            result.resultInfo={元数据对象列表，表对象MetaTable含字段对象MetaColumn列表}, 失败：
	 *            result.resultCode=1, result.resultMsg=“参数错误”,
	 *            result.resultInfo={}
	 *            </p>
	 * @param request
	 * @param response
	 * @return JSON格式的Result
	 */
	@RequestMapping(value = "query", produces = "application/json; charset=utf-8")
	@ResponseBody
	public Object query(HttpServletRequest request, HttpServletResponse response) {

		String type = request.getParameter("type");
		String teamCode = request.getParameter("teamCode");
		String ids = request.getParameter("ids");

		String resultCode = "0";
		String resultMsg = "成功";
		List resultInfo = new ArrayList();

		// ids is split before type is checked, so the ids parameter must be present for every
		// request. For example, "T1,T2" becomes the fixed-size list [T1, T2].
		List<String> xmlIdList=Arrays.asList(ids.split(","));
		if ("table".equalsIgnoreCase(type)) {
			// Tables are fetched one id at a time and filtered by teamCode. Ids with no match are
			// left out, so the result can be shorter than the id list.
			for(String xmlId:xmlIdList){
				MetaTable metaTable = metaTableService.findByXmlIdAndTeamCode(xmlId, teamCode);
				if(null!=metaTable){
				// Columns are looked up by xmlId alone and attached to the table object before it
				// is added to the result.
				List<MetaColumn> columnList = metaColumnService.findByXmlId(xmlId);
				metaTable.setMetaColumnList(columnList);
				resultInfo.add(metaTable);
				}
			}
		} else if ("proc".equalsIgnoreCase(type)) {
			// The non-table kinds ignore teamCode and pass the whole id list to one service call.
			resultInfo = metaProcService.findByXmlIdList(xmlIdList);
		} else if ("kpi".equalsIgnoreCase(type)) {
			// Kpi ids are treated as kpi codes here, matching deleteByKpiCodeList below.
			resultInfo = metaKpiService.findByKpiCodeList(xmlIdList);
		} else if ("inter".equalsIgnoreCase(type)) {
			resultInfo = metaInterService.findByXmlIdList(xmlIdList);
		} else if ("app".equalsIgnoreCase(type)) {
			resultInfo = metaAppService.findByXmlIdList(xmlIdList);
		} else {
			resultCode = "1";
			resultMsg = "参数错误";
		}

		return jsonHelper.write(new Result(resultCode, resultMsg, resultInfo));
	}

	/**
	 * <p>
	 * Description:元数据接口删除元数据对象数据。数据从接口发起
	 * </p>
	 * 
	 * @param type
	 *            元数据种类：table表；proc过程；kpi指标；inter接口；app应用
	 * @param ids
	 *            xmlid列表，以逗号分隔
	 * @return response: 成功：result.resultCode=0,result.resultMsg=“成功”， result.resultInfo={}
	 *         失败:result.resultCode=1, result.resultMsg=“失败:...不存在”或“参数错误”, result.resultInfo={}
	 */
	@RequestMapping(value = "delete/{type}/{ids}", produces = "application/json; charset=utf-8")
	@ResponseBody
	public Object delete(@PathVariable String type, @PathVariable String ids) {

		String resultCode = "0";
		String resultMsg = "成功";

		// ids comes from the path, so it is never null here; a comma-separated value yields one
		// entry per segment.
		List<String> xmlIdList=Arrays.asList(ids.split(","));
		if ("table".equalsIgnoreCase(type)) {
			// A non-empty string from notExistIds means some ids are missing; substring(1) drops
			// its first character. For a returned ",T9" the message reads "失败:T9不存在".
			String result = metaTableService.notExistIds(xmlIdList);
			if(!result.equals("")){
				resultCode = "1";
				resultMsg = "失败:"+result.substring(1)+"不存在";
			}else{
				// Deletion runs only when every id exists, so one missing id leaves all rows in
				// place.
				metaTableService.deleteByXmlIdList(xmlIdList);
			}
		} else if ("proc".equalsIgnoreCase(type)) {
			String result = metaProcService.notExistIds(xmlIdList);
			if(!result.equals("")){
				resultCode = "1";
				resultMsg = "失败:"+result.substring(1)+"不存在";
			}else{
				metaProcService.deleteByXmlIdList(xmlIdList);
			}
		} else if ("kpi".equalsIgnoreCase(type)) {
			String result = metaKpiService.notExistIds(xmlIdList);
			if(!result.equals("")){
				resultCode = "1";
				resultMsg = "失败:"+result.substring(1)+"不存在";
			}else{
				// Kpi entries are deleted by kpi code, the same key used by query.
				metaKpiService.deleteByKpiCodeList(xmlIdList);
			}
		} else if ("inter".equalsIgnoreCase(type)) {
			String result = metaInterService.notExistIds(xmlIdList);
			if(!result.equals("")){
				resultCode = "1";
				resultMsg = "失败:"+result.substring(1)+"不存在";
			}else{
				metaInterService.deleteByXmlIdList(xmlIdList);
			}
		} else if ("app".equalsIgnoreCase(type)) {
			String result = metaAppService.notExistIds(xmlIdList);
			if(!result.equals("")){
				resultCode = "1";
				resultMsg = "失败:"+result.substring(1)+"不存在";
			}else{
				metaAppService.deleteByXmlIdList(xmlIdList);
			}
		} else {
			resultCode = "1";
			resultMsg = "参数错误";
		}

		// Both success and failure return an empty resultInfo list, so callers must check
		// resultCode.
		return jsonHelper.write(new Result(resultCode, resultMsg,
				new ArrayList()));
	}
}
