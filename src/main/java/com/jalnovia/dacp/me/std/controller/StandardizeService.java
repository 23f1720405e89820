package com.jalnovia.dacp.me.std.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.std.standardize.StandardizeAutoGen;
import com.jalnovia.dacp.me.std.standardize.StandardizeCheck;
import com.jalnovia.dacp.me.std.standardize.StandardizeCreate;
import com.jalnovia.dacp.me.std.standardize.StandardizeNaming;
import com.jalnovia.dacp.util.JsonHelper;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("std/")
@Controller
public class StandardizeService{

	JsonHelper jsonHelper = JsonHelper.getInstance();

	private static Logger LOG = LoggerFactory.getLogger(StandardizeService.class);
	/**
	 * Created once per controller instance; Spring controllers are singletons by default, so this
	 * template and stdCheck below serve every request concurrently.
	 */
	JdbcTemplate jdbcTemplate = new JdbcTemplate();
	StandardizeCheck stdCheck = new StandardizeCheck();
    StandardizeAutoGen sAutoGen = StandardizeAutoGen.getInstance();




	/**
	 * 初始化表/字段分词词
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("initStdDict")
	@ResponseBody
	public Object initStdDict(HttpServletRequest request, HttpServletResponse response) throws IOException{
		Output out = new Output();
		try{
			// segmentTableName does all the work; any exception is logged by message only, without
			// the stack trace, and reported as code 999.
			StandardizeCreate sc = new StandardizeCreate();
			sc.segmentTableName();
			out.setCode("200");
			out.setMessage("操作成功");
		}catch (Exception e) {
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("操作异常");
			out.setMessage("生成标准库异常，请查看日志！");
		}
		return out;
	}


	/**
	 * 稽核指定表
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("/check/{xmlid}/{dbName}/{tableName}")
	@ResponseBody
	public Object check(
			@PathVariable("xmlid")String xmlid,
			@PathVariable("dbName")String dbName,
			@PathVariable("tableName")String tableName,
			HttpServletRequest request, HttpServletResponse response) throws IOException{
		Output out = new Output();
		Map map = new HashMap();
		try {
			// check returns the audit map, and its checkReport list decides where it is stored: a
			// non-empty list holds findings saved through saveCheckResult, while a null or empty
			// list is only recorded through saveCheckLog. Dictionary tips are saved either way.
			map = stdCheck.check(xmlid,dbName,tableName);
			List list = (List)map.get("checkReport");
			if (list != null && !list.isEmpty()){
				stdCheck.saveCheckResult(map);
			} else {
				stdCheck.saveCheckLog(map);
			}
			stdCheck.saveDictionaryTips(map);
			out.setResult(map);
		} catch (Exception e) {
			// Failures from check or any save step end here, so part of a report may already be
			// stored when the caller sees code 999.
			LOG.error("稽核异常，请查看日志:" + e.getMessage());
			out.setCode("999");
			out.setError("程序异常，请查看日志");
			out.setMessage("操作失败");
		}

		return out;
	}

	/**
	 * 批量稽核tablefile中的全部表
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("/batchCheck")
	@ResponseBody
	public Object batchCheck(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int i = 0;
		Map res = new HashMap();
		Output output = new Output();
		try {
			// Both result tables are emptied before the loop, so after a full run they hold only
			// this batch's findings; if an exception stops the loop, results for the tables
			// already checked stay saved and the rest are missing.
			String delSql = "delete from std_table_result";
			String delColumnSql = "delete from std_table_column_result";
			jdbcTemplate.execute(delSql);
			jdbcTemplate.execute(delColumnSql);

			StringBuffer sql = new StringBuffer();
			// DISTINCT gives one check per XMLID, DATANAME and DBNAME combination; WHERE 1=1 adds
			// no filter.
			sql.append("SELECT DISTINCT XMLID,DATANAME,DBNAME FROM tablefile a WHERE 1=1 ");

			List list = jdbcTemplate.queryForList(sql.toString());
			for (Object o : list) {
				Map map = (Map) o;
				// Argument order follows check(xmlid, dbName, tableName): DBNAME goes second and
				// DATANAME third.
				Map m = stdCheck.check(stdCheck.getMapKey(map, "XMLID"), stdCheck.getMapKey(map, "DBNAME"), stdCheck.getMapKey(map, "DATANAME"));
				List list1 = (List) m.get("checkReport");
				if(list1 != null && !list1.isEmpty()) {
					stdCheck.saveCheckResult(m);
				} else {
					stdCheck.saveCheckLog(m);
				}
				stdCheck.saveDictionaryTips(m);
				// i counts tables fully processed, so with three rows in tablefile a clean run
				// returns count 3.
				i++;
			}
			res.put("count", i);
			res.put("detail", "详细结果请参见稽核报告");
			output.setResult(res);
		} catch (Exception e) {
			LOG.error("稽核异常，请查看日志:" + e.getMessage());
			output.setCode("999");
			output.setError("程序异常，请查看日志");
			output.setMessage("操作失败");
		}
		return output;

	}

	/**
	 * 判断输入的名称，返回是否符合规范
	 * @param in
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="/names", method=RequestMethod.POST)
	@ResponseBody
	public Object namings(@RequestBody Input in) throws IOException {
		StandardizeNaming sds = new StandardizeNaming();
		Output out = new Output();
		// Only tab and col do any work; zb and any other or null type return out as built by the
		// Output constructor.
		String type = in.getType();
		if("tab".equals(type)){
			sds.getTabName(in,out);
		}else if("col".equals(type)){
			sds.getColName(in,out);
		}else if("zb".equals(type)){
		}
		return out;
	}


	/**
	 * 统计某个指定指标的相似度
	 * @param doc
	 * @param refer
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("/checkSimi/{doc}/{refer}")
	@ResponseBody
	public Object checkKPIName(
			@PathVariable("doc")String doc,
			@PathVariable("refer")String refer,
			HttpServletRequest request, HttpServletResponse response) throws IOException {

		Output output = new Output();
		try {
			StandardizeCheck sdc = new StandardizeCheck();
			// doc and refer come from URL path segments, so a value containing a slash cannot
			// reach this handler as one variable.
			Map map = sdc.checkSimilar(doc, refer);
			output.setResult(map);
		}catch (Exception ex) {
			ex.printStackTrace();
			output.setCode("999");
			output.setError("程序异常，请查看日志");
			output.setMessage("操作失败");
		}
		return output;
	}
	/**
	 * 统计某个指定指标的被包含的相似指标
	 * @param doc
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	@RequestMapping("/checkKpiName/{doc}")
	@ResponseBody
	public Object checkKpiName(
			@PathVariable("doc")String doc,
			HttpServletRequest request, HttpServletResponse response) throws IOException {

		Output output = new Output();
		try {
			StandardizeCheck sdc = new StandardizeCheck();
			// The fixed 0.75 is the same value checkKpiNameAfter passes, so both endpoints check a
			// single KPI name the same way.
			Map map = sdc.checkKpiSimilar(doc, 0.75);
			output.setResult(map);
		}catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace();
			output.setCode("999");
			output.setError("程序异常，请查看日志");
			output.setMessage("操作失败");
		}
		return output;
	}

	/**
	 * 指标名事后稽核
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping(value = "/checkKpiNameAfter")
	public void checkKpiNameAfter(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// No @ResponseBody and no try/catch: the JSON is written by hand to the response writer
		// below, and a database or check failure propagates to Spring's error handling instead of
		// producing an Output.
		Map map = new HashMap();
		map.put("type", "指标名事后稽核");

		StandardizeCheck sdc = new StandardizeCheck();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT distinct ZB_NAME from stat_zb_def ");
		// Every distinct KPI name in stat_zb_def is checked in turn, so running time and response
		// size grow with that table.
		List<String> zbList = jdbcTemplate.queryForList(sql.toString(), String.class);

		List mapList = new ArrayList();

		for (int i=0; i<zbList.size(); i++) {
			String doc = zbList.get(i);
			List fuzzyList = new ArrayList();
			Map m = sdc.checkKpiSimilar(doc, 0.75);
			// Each result is saved before it is added to the response, so results already saved
			// stay stored if a later name throws.
			sdc.saveCheckKpiSimilar(m);
			mapList.add(m);
			System.out.println("正在稽核指标:" + i);
		}
		map.put("result", mapList);
		Writer out = response.getWriter();
		// The body is a newline followed by the JSON of the map with its type and result keys; the
		// writer is closed here, so nothing more can be written to the response.
		out.append("\n").append(jsonHelper.write(map));
		out.flush();
		out.close();
	}
	
	/** 自动生成字段名行业词典
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
    @RequestMapping("/fieldDic/autoGen")
	@ResponseBody
	public Object autoGen(
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		Output out = new Output();
		try {
			// A non-empty filter table means rows from an earlier generation are still there, so
			// generation is refused with code 200 and cols 0 instead of an error.
			String sql = "select count(*) as CNT from std_field_dictionary_filter";
			Map cntMap = jdbcTemplate.queryForMap(sql);
			// count(*) is read as a Long; a driver returning another numeric type would make this
			// cast throw and end in the catch block.
			long cnt = (Long)cntMap.get("CNT");
			if(cnt>0){
				out.setCode("200");
				out.setMessage("当前有自动生成的记录正在处理，无法再自动生成！");
				Map result = new HashMap();
				result.put("cols",0);
				out.setResult(result);
			}else{
				// The count autoGenForColname returns is passed back to the caller under cols.
				int size = sAutoGen.autoGenForColname();
				out.setCode("200");
				out.setMessage("生成字段行业词典哭操作成功");
				Map result = new HashMap();
				result.put("cols",size);
				out.setResult(result);
			}
		}catch (Exception e) {
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("操作异常");
			out.setMessage("生成字段行业词典库异常，请查看日志！");
		}
		return out;
	}
    
    /** 移入历史表
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
    @RequestMapping("/fieldDic/moveToHis")
	@ResponseBody
	public Object moveToHis(
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		Output out = new Output();
		try {
			// The count moveToHis returns is passed back under cols, in the same Output shape
			// autoGen uses.
			int size = sAutoGen.moveToHis();
			out.setCode("200");
			out.setMessage("移入历史表成功");
			Map result = new HashMap();
			result.put("cols",size);
			out.setResult(result);
		}catch (Exception e) {
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("操作异常");
			out.setMessage("移入历史表失败，请查看日志！");
		}
		return out;
	}
    
    /** 字段分词全部保留/全部字段行业词典入库
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
    @RequestMapping("/fieldDic/autoGen/allToOperation")
	@ResponseBody
	public Object autoGenAllToKeeped(
			@RequestParam("type")String type,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		Output out = new Output();
		try {
			//全部保留
			if("all_to_keeped".equals(type)){
				String updateSql = "";
				// Marks as kept (state_val 0 to 1) each row whose names are unambiguous: no row
				// with a different XMLID shares its col_enname or its col_cnname. Example: rows
				// under XMLID 1 and 2 both named cust_id stay at 0, while a row whose names appear
				// under no other XMLID becomes 1. The padding spaces only keep the concatenated
				// fragments apart.
				updateSql += "UPDATE                                                                     ";
				updateSql += "  std_field_dictionary_filter                                              ";
				updateSql += "SET state_val = '1'                                                        ";
				updateSql += "WHERE 1 = 1                                                                ";
				updateSql += "  AND NOT EXISTS                                                           ";
				updateSql += "  (SELECT                                                                  ";
				updateSql += "    1                                                                      ";
				updateSql += "  FROM                                                                     ";
				updateSql += "    (SELECT xmlid AS xmlid_cmpr,col_enname AS col_enname_cmpr,             ";
				updateSql += "    col_cnname AS col_cnname_cmpr FROM std_field_dictionary_filter) t      ";
				updateSql += "  WHERE XMLID != t.XMLID_CMPR                                              ";
				updateSql += "    AND (                                                                  ";
				updateSql += "      col_enname = t.col_enname_cmpr                                       ";
				updateSql += "      OR col_cnname = t.col_cnname_cmpr                                    ";
				updateSql += "    ))                                                                     ";
				// This condition sits outside the NOT EXISTS subquery, so only rows still in state
				// 0 are updated.
				updateSql += "  AND state_val = '0'                                                      ";
				
				
				long recordNum = jdbcTemplate.update(updateSql);
				
				out.setCode("200");
				out.setMessage("全部保留操作成功!无歧义词组中共有" + recordNum +"条状态为【初始生成】的记录被保留！");
			}
			
			//全部保留字段行业词典入库
			if("allkeeped_to_dict".equals(type)){
				String insertSql = "";
				insertSql += "INSERT INTO std_field_dictionary(xmlid,col_enname,col_cnname,data_src,creater,create_date,state_val,remark)";
				// Copies every kept row into std_field_dictionary with state_val '1', carrying its
				// other columns over unchanged.
				insertSql += " SELECT xmlid,col_enname,col_cnname,data_src,creater,create_date,'1',remark from std_field_dictionary_filter WHERE state_val = '1'";
				
				String updateSql = "update std_field_dictionary_filter set state_val = '3' where state_val = '1'";
				
				// The insert must run before the update, because the update moves the same rows
				// from state 1 to 3 and running it first would leave nothing to copy. recordNum is
				// the insert's row count.
				long recordNum = jdbcTemplate.update(insertSql);
				jdbcTemplate.update(updateSql);
				
				out.setCode("200");
				out.setMessage("全部入库操作成功!已保留词组中共有" + recordNum +"条记录入库！");
			}
			
		}catch (Exception e) {
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("操作异常");
			out.setMessage("系统错误，请查看日志！");
		}
		return out;
	}
    
    /** 获取编辑字段分词词组时在sql中写的条件
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
    @RequestMapping("/fieldDic/autoGen/getWordGroup")
	@ResponseBody
	public Object getWordGroup(
			@RequestParam("col_enname")String colEnname,
			@RequestParam("col_cnname")String colCnname,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		Output out = new Output();
		try {
			// The condition text is built by getWordGroupSqlCond from the two names and returned
			// as a plain string result.
			String result = sAutoGen.getWordGroupSqlCond(colEnname, colCnname);
			out.setCode("200");
			out.setMessage("查询成功");
			out.setResult(result);
		}catch (Exception e) {
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("查询失败");
			out.setMessage("查询失败，请联系系统管理员！");
		}
		return out;
	}
    
    /** 验证中英文名是否存在
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
    @RequestMapping("/field_dic/isNameExist")
	@ResponseBody
	public Object isNameExist(
			@RequestParam("xmlid")String xmlid,
			@RequestParam("col_enname")String colEnname,
			@RequestParam("col_cnname")String colCnname,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		Output out = new Output();
		try {
			// Counts dictionary rows owned by another XMLID, so an entry being edited never
			// conflicts with itself. Blank or missing names add no condition, and added conditions
			// are joined by AND: with both names given only rows matching both count, and with
			// neither, every row of another XMLID counts.
			String sql = "select count(*) as cnt from std_field_dictionary where XMLID != ? ";
			List<Object> params = new ArrayList<Object>();
			params.add(xmlid);
			if(colEnname != null && !"".equals(colEnname)){
				sql += " and COL_ENNAME=?";
				params.add(colEnname);
			}
			if(colCnname != null && !"".equals(colCnname)){
				sql += " and COL_CNNAME = ?";
				params.add(colCnname);
			}
			Map sqlResult = jdbcTemplate.queryForMap(sql, params.toArray());
			out.setCode("200");
			out.setMessage("查询成功");
			Map result = new HashMap();
			// The count is read under the key CNT, cast to Long and returned as recNums.
			result.put("recNums", (Long)sqlResult.get("CNT"));
			out.setResult(result);
		}catch (Exception e) {
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("查询失败");
			out.setMessage("查询失败，请联系系统管理员！");
		}
		return out;
	}
    
    /** 验证中英文名是否存在
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
    @RequestMapping("/atom_dic/isNameExist")
	@ResponseBody
	public Object isAtomNameExist(
			@RequestParam("xmlid")String xmlid,
			@RequestParam("enword")String enword,
			@RequestParam("cnword")String cnword,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		Output out = new Output();
		try {
			// Same rule as isNameExist, applied to std_dictionary with ENWORD and CNWORD: rows of
			// the given XMLID are excluded, and blank words add no condition.
			String sql = "select count(*) as cnt from std_dictionary where XMLID != ? ";
			List<Object> params = new ArrayList<Object>();
			params.add(xmlid);
			if(enword != null && !"".equals(enword)){
				sql += " and ENWORD=?";
				params.add(enword);
			}
			if(cnword != null && !"".equals(cnword)){
				sql += " and CNWORD = ?";
				params.add(cnword);
			}
			Map sqlResult = jdbcTemplate.queryForMap(sql, params.toArray());
			out.setCode("200");
			out.setMessage("查询成功");
			Map result = new HashMap();
			result.put("recNums", (Long)sqlResult.get("CNT"));
			out.setResult(result);
		}catch (Exception e) {
			LOG.error(e.getMessage());
			out.setCode("999");
			out.setError("查询失败");
			out.setMessage("查询失败，请联系系统管理员！");
		}
		return out;
	}



	/**
	 * 表命名合规稽核
	 * @return
	 */
	public Map checkDataName(String dataName, String layer) {
		Map map = new HashMap();
		// indexOf equal to 0 means dataName starts with the layer plus an underscore: with layer
		// ODS, ODS_USER gives result 1 and DW_ODS_USER gives 0. A null dataName throws
		// NullPointerException, and a null layer looks for the prefix null_.
		if (dataName.indexOf(layer + "_") == 0){
			map.put("result", "1");
			map.put("detail", "表名前缀符合标准化规范");
		} else {
			map.put("result", "0");
			map.put("detail", "表名前缀不符合标准化规范，标准化前缀是：" + layer + "");
		}
		return map;

	}

	/**
	 * 表中文命名的分词减除
	 * @param dataName
	 * @param dataCNName
	 * @return
	 */
	public Map checkDataCNName(String dataName, String dataCNName) {
		Map map = new HashMap();
		// The HashMap created above is replaced by the map wordSegmentMatch returns, which is
		// passed back unchanged.
		map = stdCheck.wordSegmentMatch(dataName,dataCNName);
		return map;
	}






}
