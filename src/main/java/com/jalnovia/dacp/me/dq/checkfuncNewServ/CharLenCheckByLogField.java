/*
 * Checks field lengths in loaded log data and offers two further checks that use the same
 * inherited objinfo, rule and rsmap. handle compares the text length of the first log record's
 * field with a numeric condition. checkWithData compares a literal, or the scalar result of a
 * query, as a number. checkWithLog runs a string comparison over every log record and passes a min
 * and max to the scope setter.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.check.DataCheck;
import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithExtension;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithNumber;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithSql;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithString;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharLenCheckByLogField  extends CheckFunNewAbstract{

    private static final Logger logger = LoggerFactory.getLogger(CharLenCheckByField.class);


    public CharLenCheckByLogField(Map<String,Object> objinfo,Map<String,Object> rule,Map<String,Object> rsmap) {
		super(objinfo,rule,rsmap);
    }


	@Override
	public Map<String, Object> handle() { 
			String rulecfg = String.valueOf(rule.get("rulecfg"));
			Map<String,Object> cfgobj = new HashMap<String,Object>();
			
			if (rulecfg != null)
			{
				cfgobj = (Map<String, Object>) JsonHelper.getInstance().read(rulecfg);
				String field = String.valueOf(cfgobj.get("field"));
				String condi = String.valueOf(cfgobj.get("condi"));
				String condiv = String.valueOf(cfgobj.get("condiv"));

					// Condition values lose spaces, newlines and single quotes, so "'2, 8'"
					// becomes "2,8".
					condiv = condiv.replaceAll(" ", "").replaceAll("\n", "").replaceAll("'", "");
	
					
					if (objinfo.get("objdata") == null)
					{
						rsmap.put("result", "EXCEP");
						rsmap.put("remark", "未获取到日志表数据");
						return rsmap;
					}
					else	
					{
					List<Map<String, Object>> rsList = (List<Map<String, Object>>) objinfo.get("objdata");
					if(rsList.size()>0)
					{				
					// only the first log record is checked
					Map<String, Object> para = rsList.get(0);
											
					// A missing field becomes the text "null", so its length of 4 is what gets
					// compared.
					String val = String.valueOf(para.get(field));
					// The length is passed as decimal text; for example, "hello" gives "5".
					Map<String,Object> rs = DealWithNumber.NumberCompare(String.valueOf(val.length()), condi, condiv);
					
					for (Entry<String, Object> entry : rs.entrySet()) {
						rsmap.put(entry.getKey(), entry.getValue());
					}
				
					// Builds the detail part of the remark from the raw value, the condition and
					// the range; that remark replaces the helper's remark copied above.
					String extend_info = "数据:"+val+",条件:"+condi+",长度值域: "+condiv;
					if(String.valueOf(rs.get("result")).equals("OK"))
					{
						rsmap.put("remark", "[字符长度检查]通过,检查字段:"+field+","+extend_info+",条件成立");
					}
					else
					{
						rsmap.put("remark", "[字符长度检查]不通过,检查字段:"+field+","+extend_info+",条件不成立");
					}
					
					rsmap.put("totalstic", rsList.size());
					rsmap.put("dbname",DataCheck.METADB);
					}
					else
					{
						rsmap.put("result", "EXCEP");
						rsmap.put("remark", "未获取到日志表数据");
					}
					}
			}		
			else
			{
				rsmap.put("result","EXCEP");
				rsmap.put("remark","配置错误");
			}

        	return rsmap;
	}
	
	/**
	 * Compares data itself, not its length, using the number comparison helper. Text that contains
	 * both "select" and "from", in any case, is run as a query and replaced by its result. A list,
	 * map or null result ends the check as EXCEP. Only result, remark and extend_info are written.
	 */
	public Map<String, Object> checkWithData(String data, String condi, String condiv)
	{
		String _dbname = DataCheck.METADB;
		// Queries run against the object's own database only when cktype is "run"; any other type
		// uses the metadata database.
		if (objinfo.get("cktype").equals("run"))
			_dbname = String.valueOf(objinfo.get("dbname"));
		
		String val = data;
		if (data.toLowerCase().contains("select") && data.toLowerCase().contains("from"))
		{
			Object obj = DealWithSql.getSqlRs(_dbname, data);
			if (!(obj instanceof List) && !(obj instanceof Map) && (obj != null))
			{
				val = String.valueOf(obj);
			}
			else
			{
				rsmap.put("result", "EXCEP");
				rsmap.put("remark","配置错误:返回结果集不是一条记录,sql:"+data);
				return rsmap;
			}
		}
		Map<String,Object> rs = DealWithNumber.NumberCompare(val, condi, condiv);
		rsmap.put("result", rs.get("result"));
		rsmap.put("remark", rs.get("remark"));
		rsmap.put("extend_info", rs.get("extend_info"));
		return rsmap;
	}
	
	/**
	 * Compares each log record's field using the string comparison helper and overwrites result,
	 * remark and extend_info every time, so the last record's outcome remains; an empty list
	 * leaves rsmap untouched. A record is passed to DealWithExtension.setScopeVal with its value,
	 * result and the two parts of condiv as min and max only if its result is non-null and not
	 * EXCEP and condiv contains a comma. For example, "1,9" gives min "1" and max "9".
	 */
	public Map<String, Object> checkWithLog(String field,String condi, String condiv)
	{
		String xmlid = String.valueOf(objinfo.get("xmlid"));
		String metaid = String.valueOf(objinfo.get("metaid"));
		String op_time = String.valueOf(objinfo.get("op_time"));
		String rulecode = String.valueOf(rule.get("rulecode"));
		
		if (objinfo.get("objdata") == null)
		{
			rsmap.put("result", "EXCEP");
			rsmap.put("remark", "未获取到日志表数据");
			return rsmap;
		}
		else	
		{
			List<Map<String, Object>> rsList = (List<Map<String, Object>>) objinfo.get("objdata");
			for(Map<String, Object> para : rsList)
			{
				//设置rsmap
				String val = String.valueOf(para.get(field));
				Map<String,Object> rs = DealWithString.StringCompare(val, condi, condiv);				
				rsmap.put("result", rs.get("result"));
				rsmap.put("remark", rs.get("remark"));
				rsmap.put("extend_info", rs.get("extend_info"));
				
				if (rsmap.get("result") != null&& !String.valueOf(rsmap.get("result")).equalsIgnoreCase("EXCEP")) {
						
						String min="",max="";
						if(condiv.contains(","))
						{
							String []varry=condiv.split(",");
							min=varry[0];
							max=varry[1];
							DealWithExtension.setScopeVal(op_time, xmlid, metaid,
									rulecode, val, min,max,
									String.valueOf(rsmap.get("result")));
								
						}
					}			
				}
			}
		return rsmap;
	}
	

}
