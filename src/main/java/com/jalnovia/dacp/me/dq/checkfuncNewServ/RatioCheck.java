/*
 * Computes the relative change between a current value and a prior-period value, each fetched by a
 * configured SQL statement, and grades it against min/max thresholds. handle parses the rule's
 * JSON config and runs both queries on the configured or object database. It rounds the change to
 * four decimals, passes the bound check to DealWithNumber.ScopeCheck and optional alarm grading to
 * alarmDefCheck, and fills the shared rsmap with result, remark, counters and datavalue. A
 * non-EXCEP outcome is also recorded through DealWithExtension.setScopeVal.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithExtension;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithNumber;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RatioCheck extends CheckFunNewAbstract {
	
	private static final Logger logger = LoggerFactory.getLogger(RatioCheck.class);
	
	public RatioCheck(Map<String, Object> objinfo, Map<String, Object> rule, Map<String, Object> rsmap) {
		super(objinfo, rule, rsmap);
	}

	@Override
	public Map<String, Object> handle() {
		String xmlid = String.valueOf(objinfo.get("xmlid"));
		String metaid =  String.valueOf(objinfo.get("metaid"));				
		String op_time =  String.valueOf(objinfo.get("op_time"));
		String dbname =  String.valueOf(objinfo.get("dbname"));	
		
		String rulecode = String.valueOf(rule.get("rulecode"));
		String rulecfg = String.valueOf(rule.get("rulecfg"));
				
		Map<String, Object> cfgobj = new HashMap<String, Object>(); //规则配置对象
				
		// A missing config is reported as EXCEP before any parsing or query is attempted.
		if(rule.isEmpty()||rule.get("rulecfg")==null)
        {
			rsmap.put("result","EXCEP");
			rsmap.put("remark","配置错误");			
			return rsmap;
        }
		
		cfgobj = (Map<String, Object>) JsonHelper.getInstance().read(rulecfg);
		
		
		
				
		String now_val = String.valueOf(cfgobj.get("now_val"));
		String last_val = String.valueOf(cfgobj.get("last_val"));
		
		// A config-level op_time overrides the object's; the text "null" counts as absent because
		// String.valueOf turns a missing key into that text.
		String _op_time = String.valueOf(cfgobj.get("op_time"));
		if (_op_time != null && !_op_time.equals("") && !_op_time.equals("null")) {
			op_time = _op_time;
		}

		// Queries run on the config's dbname when set, otherwise on the object's database.
		String _dbname = String.valueOf(cfgobj.get("dbname"));
		if (_dbname == null || _dbname.equals("null") || _dbname.equals("")) {
			_dbname = dbname;
		}
		
		double ntotal = 0;
		double ltotal = 0; 
		
		String val1 = "";
		String val2 = "";
		
		
		if(now_val != null && !now_val.equals("")){
			val1 = DealWithExtension.getValBySql(_dbname, now_val);
			// getValBySql returns "-1" when the result is not exactly one row or is empty; the
			// check stops with EXCEP and puts the offending SQL in extend_info.
			if(val1.equals("-1")){
				rsmap.put("result", "EXCEP");
				rsmap.put("remark", "SQL结果不是一条记录或无数据");
				rsmap.put("extend_info", "SQL:" + now_val);
				return rsmap;
			}else{
				ntotal = Double.valueOf(val1);
			}
		}
		
		if(last_val != null && !last_val.equals("")){
			val2 = DealWithExtension.getValBySql(_dbname, last_val);
			if(val2.equals("-1")){
				rsmap.put("result", "EXCEP");
				rsmap.put("remark", "SQL结果不是一条记录或无数据");
				rsmap.put("extend_info", "SQL:" + last_val);
				return rsmap;
			}else{
				ltotal = Double.valueOf(val2);
			}
		}
		
		
		// Only a positive prior value is used as the divisor; zero or negative goes to the EXCEP
		// branch below, so no division by zero occurs.
		if(ltotal>0){
			// Relative change rounded to four decimals: now 101.23456 and last 100 give 0.0123456,
			// times 10000 is 123.456, which rounds to 123, so 0.0123.
			double prop = Math.round((ntotal-ltotal)/ltotal*10000)/10000.0;
			// datavalue is set here so it is present even if the threshold config turns out
			// invalid.
			rsmap.put("datavalue", prop);
			Map<String, Object> _rs = new HashMap<String, Object>();
			if(cfgobj.get("min") != null && cfgobj.get("max") != null){
				_rs = DealWithNumber.ScopeCheck(String.valueOf(prop), String.valueOf(cfgobj.get("min")), String.valueOf(cfgobj.get("max")));
				// 判断预警级别
                String alarmCfg = String.valueOf(rule.get("alarmcfg"));
                Map<String, Object> alarmCfgobj = (Map<String, Object>) JsonHelper.getInstance().read(alarmCfg);//预警配置对象

                String is_alarm = alarmCfgobj == null ? null : (String) alarmCfgobj.get("IS_ALARM");            // 是否预警(Y/N)

                String alarmRange = alarmCfgobj == null ? null : (String) alarmCfgobj.get("ALARM_RANGE");    // 预警阈值
                // Alarm grading runs only when IS_ALARM is exactly "Y", and only in this branch,
                // because it parses both min and max as doubles.
                if("Y".equals(is_alarm)){
                	String alarmLevel = DealWithNumber.alarmDefCheck(prop,Double.parseDouble(String.valueOf(cfgobj.get("min"))),Double.parseDouble(String.valueOf(cfgobj.get("max"))),alarmRange);
                	rsmap.put("alarmLevel", alarmLevel);
                }
				//增加预警判断结束
			}else if(cfgobj.get("min") != null && cfgobj.get("max") == null){
				// With one bound missing, ScopeCheck receives null for it and no alarm level is
				// computed.
				_rs = DealWithNumber.ScopeCheck(String.valueOf(prop), String.valueOf(cfgobj.get("min")), null);
			}else if(cfgobj.get("min") == null && cfgobj.get("max") != null){
				_rs = DealWithNumber.ScopeCheck(String.valueOf(prop), null, String.valueOf(cfgobj.get("max")));
			}else{
				rsmap.put("result","EXCEP");
				rsmap.put("remark","配置异常,未正确配置阀值");	
				return rsmap;
			}
				
			if(String.valueOf(_rs.get("result")).equals("OK")){
				rsmap.put("remark","[同/环比检查]通过,"+_rs.get("remark"));
			}else{
				rsmap.put("remark","[同/环比检查]不通过,"+_rs.get("remark"));
			}	
			rsmap.put("dbname",_dbname);
			rsmap.put("datavalue",prop);
			rsmap.put("result",_rs.get("result"));						
			rsmap.put("extend_info",_rs.get("extend_info"));		
			// Each ratio check counts as one item; errstic is 1 only when ScopeCheck reports
			// ERROR.
			rsmap.put("totalstic", "1");
			if(String.valueOf(_rs.get("result")).equalsIgnoreCase("ERROR")){
				rsmap.put("errstic", "1");
			}else{
				rsmap.put("errstic", "0");
			}
			// The value is stored only for a non-null, non-EXCEP result, with the bounds passed as
			// text.
			if(_rs.get("result") != null && !String.valueOf(_rs.get("result")).equalsIgnoreCase("EXCEP")){
				DealWithExtension.setScopeVal(op_time, xmlid, metaid, rulecode, String.valueOf(Double.valueOf(prop)), String.valueOf(cfgobj.get("min")), String .valueOf(cfgobj.get("max")), String.valueOf( _rs.get("result")));
			}
		}else{
			rsmap.put("result","EXCEP");
			rsmap.put("remark","上/同期值为0");
			rsmap.put("extend_info","数据库:"+_dbname+",上/同期计算SQL:"+last_val);
			logger.info("上/同期值为0 ,数据库:"+_dbname+",本期计算SQL:"+now_val+",上/同期计算SQL:"+last_val);
		}
		return rsmap;
	}
}
