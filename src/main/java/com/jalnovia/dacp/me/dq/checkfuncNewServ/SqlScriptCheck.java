/*
 * Runs a configured SQL script and treats the count DealWithSql.datastic returns for it as the
 * number of offending records: -1 means the script failed, a positive count fails the check and
 * zero passes it. handle reads the rule's JSON config and writes result, counters, remark and the
 * script into the shared rsmap.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithSql;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlScriptCheck extends CheckFunNewAbstract {

	private static final Logger logger = LoggerFactory.getLogger(SqlScriptCheck.class);
	
	public SqlScriptCheck(Map<String, Object> objinfo, Map<String, Object> rule, Map<String, Object> rsmap) {
		super(objinfo, rule, rsmap);
	}

	@Override
	public Map<String, Object> handle() {
		String dbname =  String.valueOf(objinfo.get("dbname"));	
		Map<String, Object> cfgobj = new HashMap<String, Object>(); //规则配置对象
			
		// The config is parsed only when present; a missing rule config ends the check with EXCEP.
		if(rule.isEmpty()||rule.get("rulecfg")==null)
        {
			 rsmap.put("result","EXCEP");
			 rsmap.put("remark","配置错误");			
			 return rsmap;
        }else{
        	cfgobj = (Map<String, Object>) JsonHelper.getInstance().read((String)rule.get("rulecfg"));
        }
		
		String sqlbat = "";				
		// Without sqlbat, an empty script is passed to datastic.
		if(cfgobj.get("sqlbat") != null){
			sqlbat = String.valueOf(cfgobj.get("sqlbat"));	
		}	
		
		// The config's dbname wins; otherwise the object's database is used.
		String _dbname = String.valueOf(cfgobj.get("dbname"));
		if(_dbname == null || _dbname.equals("null") || _dbname.equals("")){
			_dbname = dbname;
		}		
		
		int err = DealWithSql.datastic(_dbname, sqlbat);
		rsmap.put("dbname",_dbname);
		// On -1 no errstic is set, so rsmap carries only EXCEP, the script and the message.
		if(err==-1){
			rsmap.put("result", "EXCEP");
			rsmap.put("result_sql",sqlbat);
			rsmap.put("extend_info","sql脚本执行报错");
			rsmap.put("remark","配置错误");
		}else if (err>0){
			rsmap.put("errstic",err);
			rsmap.put("result","ERROR");
			rsmap.put("result_sql",sqlbat);
			rsmap.put("remark","通过SQL条件检查出"+err+"条记录");
		}else{
			rsmap.put("errstic",err);
			rsmap.put("result","OK");
			rsmap.put("result_sql",sqlbat);
			rsmap.put("remark","检查通过");
		}
		return rsmap;
	}

}
