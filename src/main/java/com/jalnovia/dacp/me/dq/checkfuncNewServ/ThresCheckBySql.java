/*
 * Runs a configured SQL query and checks the first column of its result against a min/max
 * threshold, writing the outcome into rsmap. The rulecfg JSON gives sql, min, max and an optional
 * dbname, which falls back to the object's dbname. A single row is checked here with
 * DealWithNumber.ScopeCheck, can get an alarm level, and is recorded through
 * DealWithExtension.setScopeVal. With more rows, MultiValRangeCheck.check runs the query again
 * with a condition built from the bounds that are set, and its entries are copied into rsmap. Each
 * configuration or data problem ends with result EXCEP and a remark.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.checkfuncForMulti.MultiValRangeCheck;
import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithExtension;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithNumber;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithSql;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用sql结果集的第一个字段做阀值检查,单条记录直接判断是否处于[min,max],多条记录交由多值范围检查处理
 */
public class ThresCheckBySql extends CheckFunNewAbstract {
	private static final Logger logger = LoggerFactory.getLogger(RangeCheckByField.class);
	
	/**
	 * The three maps go to the base class, and handle() reads them as objinfo, rule and rsmap.
	 */
	public ThresCheckBySql(Map<String, Object> objinfo, Map<String, Object> rule, Map<String, Object> rsmap) {
		super(objinfo, rule, rsmap);
	}

	@Override
	public Map<String, Object> handle() {
		String xmlid = String.valueOf(objinfo.get("xmlid"));
		String metaid = String.valueOf(objinfo.get("metaid"));
		String op_time = String.valueOf(objinfo.get("op_time"));
		String rulecode = String.valueOf(rule.get("rulecode"));
		String dbname = String.valueOf(objinfo.get("dbname"));
		
		// String.valueOf turns a missing key into the text "null", so the checks below test for
		// "null" as well as the empty string.
		String rulecfg = String.valueOf(rule.get("rulecfg"));
		
		Map<String, Object> cfgobj = new HashMap<>();
		if(rule != null){
			cfgobj = (Map<String, Object>) JsonHelper.getInstance().read(rulecfg);
			String sql = String.valueOf(cfgobj.get("sql"));
			String _dbname = String.valueOf(cfgobj.get("dbname"));
			String min = String.valueOf(cfgobj.get("min"));
			String max = String.valueOf(cfgobj.get("max"));
			
			if(_dbname == null || _dbname.equals("null") || _dbname.equals("")){
				_dbname = dbname;
			}
			// Only checks that both keywords appear somewhere in the text, ignoring case; "SELECT
			// a FROM t" passes.
			if(sql.toLowerCase().contains("select") && sql.toLowerCase().contains("from")){
				List<Map<String, Object>> rsList = DealWithSql.getSqlList(_dbname, sql);
				String field = "";
				// An empty result returns early, so datavalue and the record counts are not set.
				if(rsList.size() <= 0){
					rsmap.put("result", "EXCEP");
					rsmap.put("remark", "未查询到数据,SQL:" + sql);
					return rsmap;
				}else{
					//返回記錄數大於等於一条
					String[] fieldsA = getFieldNames(rsList.get(0));
					// Only the first column, in the order getFieldNames gives for the first row,
					// is checked.
					field = fieldsA[0];
					
					int err = 0;
					int total = rsList.size();
					String result = "OK";
					String remark = "";
					String extend_info = "";
					
					//只有一条记录时
					String firstV = "";
					String firstR = "";
					String firstI = "";
					
					// With exactly one row the loop runs once, so total is 1 and err ends as 0 or
					// 1.
					if(rsList.size() == 1){
						for(int i=0 ; i<rsList.size() ; i++){
							Map<String, Object> row = rsList.get(i);
							String value = String.valueOf(row.get(field));
							Map<String, Object> _rs = new HashMap<>();
							if(!min.equals("") && !min.equals("null") && !max.equals("") && !max.equals("null")){
								_rs = DealWithNumber.ScopeCheck(String.valueOf(value), min, max);
								String alarmCfg = String.valueOf(rule.get("alarmcfg"));
								Map<String, Object> alarmCfgobj = (Map) JsonHelper.getInstance().read(alarmCfg);
								String is_alarm = alarmCfgobj == null ? null : (String)alarmCfgobj.get("IS_ALARM");
								String alarmRange = alarmCfgobj == null ? null : (String)alarmCfgobj.get("ALARM_RANGE");
								// The alarm level is computed only when alarmcfg has IS_ALARM "Y";
								// Double.parseDouble throws NumberFormatException if value, min or
								// max is not numeric text.
								if("Y".equals(is_alarm)){
									String alarmLevel = DealWithNumber.alarmDefCheck(Double.parseDouble(value), Double.parseDouble(min), Double.parseDouble(max), alarmRange);
									rsmap.put("alarmLevel", alarmLevel);
								}
							}else if(!min.equals("") && !min.equals("null") && (max.equals("") || max.equals("null"))){
								_rs = DealWithNumber.ScopeCheck(String.valueOf(value), min, null);
							}else if((min.equals("") || min.equals("null")) && !max.equals("") && !max.equals("null")){
								_rs = DealWithNumber.ScopeCheck(String.valueOf(value), null, max);
							}else{
								rsmap.put("result", "EXCEP");
								rsmap.put("remark", "配置异常,未正确配置阀值");
								return rsmap;
							}
							
							if(String.valueOf(_rs.get("result")).equalsIgnoreCase("ERROR")){
								 err++;
							}
							
							// Keeps the value, a pass/fail remark naming the field, and
							// extend_info of the single row for the result map.
							if(i == 0){
								firstV = value;
								if(String.valueOf(_rs.get("result")).equalsIgnoreCase("OK")){
									firstR = "[阀值检查]通过"+",检查字段:" + field + "," + _rs.get("remark");
								}else{
									firstR = "[阀值检查]不通过"+",检查字段:" + field + "," + _rs.get("remark");
								}
								firstI = String.valueOf(_rs.get("extend_info"));
							}
						}
						
						extend_info = firstI;
						
						if(err > 0){
							result = "ERROR";
							remark = "[阀值检查]不通过,检查记录数:" + total + ",错误记录数:" + err;
						}else{
							result = "OK";
							remark = "[阀值检查]通过,检查记录数:" + total + ",错误记录数:" + err;
						}
						
						// This is always true here, so the count remark set above is replaced by
						// the row's own remark, and setScopeVal stores the value with its bounds
						// and the result.
						if(rsList.size() == 1){
							remark = firstR;
							rsmap.put("datavalue", firstV);
							DealWithExtension.setScopeVal(op_time, xmlid, metaid, rulecode, firstV, min, max, result);
						}
						
						//设定结果集
						rsmap.put("dbname", _dbname);
						rsmap.put("result_sql", sql);
						rsmap.put("totalstic", total);
						rsmap.put("errstic", err);
						rsmap.put("result", result);
						rsmap.put("remark", remark);
						rsmap.put("extend_info", extend_info);

					}else{
						//返回的记录数大于一条
						String condi = "";
						String condiv = "";
						// Condition codes for the multi-row check: both bounds give "[]" with
						// "min,max" (min 10, max 20 gives "10,20"), only min gives ">=", only max
						// gives "<=".
						if(!min.equals("") && !min.equals("null") && !max.equals("") && !max.equals("null")){
							condi = "[]";
							condiv = min + "," + max;
						}else if(!min.equals("") && !min.equals("null") && (max.equals("") || max.equals("null"))){
							condi = ">=";
							condiv = min;
						}else if((min.equals("") || min.equals("null")) && !max.equals("") && !max.equals("null")){
							condi = "<=";
							condiv = max;
						}else{
							rsmap.put("result", "EXCEP");
							rsmap.put("remark", "配置错误,未正确配置阀值");
							return rsmap;
						}
						
						Map<String, Object> rs = MultiValRangeCheck.check(_dbname, sql, field, field, condi, condiv);
						// Entries from the multi-row check overwrite any keys already in rsmap.
						for(Map.Entry<String, Object> entry : rs.entrySet()){
							rsmap.put(entry.getKey(), entry.getValue());
						}
					}	
				}
			}else{
				//SQL语句不规范
				rsmap.put("result", "EXCEP");
				rsmap.put("remark", "配置错误,SQL参数不是SQL查询语句");
			}
		}else{
			//未获取到规则定义
			rsmap.put("result", "EXCEP");
			rsmap.put("remark", "配置错误,未获取到配置参数");
		}
		return rsmap;
	}

}
