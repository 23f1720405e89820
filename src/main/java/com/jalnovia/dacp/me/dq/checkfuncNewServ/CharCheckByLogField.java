/*
 * Runs a character check on one field of log data already held in objinfo under objdata, without
 * querying a database. handle parses field, condi and condiv from the rule's JSON rulecfg and
 * compares the first log record's field value using the string comparison helper. It writes the
 * outcome into the inherited rsmap with a prefixed remark, the row count and the metadata database
 * name. A missing or empty objdata gives an EXCEP result.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.check.DataCheck;
import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithString;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharCheckByLogField extends CheckFunNewAbstract{

    private static final Logger logger = LoggerFactory.getLogger(CharCheckByField.class);


    public CharCheckByLogField(Map<String,Object> objinfo,Map<String,Object> rule,Map<String,Object> rsmap) {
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
				
				String fields = String.valueOf(cfgobj.get("fields"));
				if(fields==null||fields.equals("null")||fields.equals("")){
					fields=field;
				}
					// Removes spaces, newlines and single quotes from the condition value before
					// it is compared.
					condiv = condiv.replaceAll(" ", "").replaceAll("\n", "").replaceAll("'", "");
	
					
					if (objinfo.get("objdata") == null)
					{
						rsmap.put("result", "EXCEP");
						rsmap.put("remark", "未获取到日志表数据");
						return rsmap;
					}else	
					{
					List<Map<String, Object>> rsList = (List<Map<String, Object>>) objinfo.get("objdata");
					if(rsList.size()>0)
					{				
					// only the first log record is checked
					Map<String, Object> para = rsList.get(0);
											
					// A field missing from the record turns into the text "null", and that text is
					// what gets compared.
					String value = String.valueOf(para.get(field));
					Map<String,Object>	rs = DealWithString.StringCompare(value, condi, condiv);
					
					
					// All helper keys are copied first, so the remark written next replaces the
					// helper's remark while embedding it.
					for (Entry<String, Object> entry : rs.entrySet()) {
						rsmap.put(entry.getKey(), entry.getValue());
					}
					if(String.valueOf(rs.get("result")).equals("OK"))
					{
						rsmap.put("remark", "[字符检查]通过,检查字段:"+field+","+rs.get("remark"));
					}
					else
					{
						rsmap.put("remark", "[字符检查]不通过,检查字段:"+field+","+rs.get("remark"));
					}
					// totalstic is the number of log rows loaded, even though only the first was
					// checked.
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
				rsmap.put("remark","配置错误,未获取到配置参数");
			}

        return rsmap;
	}
	
	
}
