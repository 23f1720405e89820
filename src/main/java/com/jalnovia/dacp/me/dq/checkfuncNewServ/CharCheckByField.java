/*
 * Runs a character check over a field of the rows a query selects. handle reads the database name
 * and query from objinfo and parses field, fields, condi and condiv from the JSON in the rule's
 * rulecfg. It then normalizes condiv, hands everything to the multi-value character check and
 * merges every key that check returns into the inherited rsmap.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.checkfuncForMulti.MultiValCharCheck;
import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharCheckByField extends CheckFunNewAbstract{

    private static final Logger logger = LoggerFactory.getLogger(CharCheckByField.class);


    public CharCheckByField(Map<String,Object> objinfo,Map<String,Object> rule,Map<String,Object> rsmap) {
		super(objinfo,rule,rsmap);
    }


	@Override
	public Map<String, Object> handle() {
			String dbname = String.valueOf(objinfo.get("dbname"));
			String objsql = String.valueOf(objinfo.get("objsql"));
			String rulecfg = String.valueOf(rule.get("rulecfg"));
			Map<String,Object> cfgobj = new HashMap<String,Object>();
			
			if (rulecfg != null)
			{
				cfgobj = (Map<String, Object>) JsonHelper.getInstance().read(rulecfg);
				String field = String.valueOf(cfgobj.get("field"));
				String condi = String.valueOf(cfgobj.get("condi"));
				String condiv = String.valueOf(cfgobj.get("condiv"));
				
				// When the config has no fields entry (String.valueOf turns null into "null") or
				// it is empty, the single field is used instead.
				String fields = String.valueOf(cfgobj.get("fields"));
				if(fields==null||fields.equals("null")||fields.equals("")){
					fields=field;
				}
					// Strips spaces, newlines and single quotes, so "'a', 'b'" becomes "a,b".
					condiv = condiv.replaceAll(" ", "").replaceAll("\n", "").replaceAll("'", "");
					Map<String, Object> rs;
					rs = MultiValCharCheck.check(dbname,objsql,field,fields,condi,condiv);
					for (Entry<String, Object> entry : rs.entrySet()) {
						rsmap.put(entry.getKey(), entry.getValue());
					}
			}		
			else
			{
				rsmap.put("result","EXCEP");
				rsmap.put("remark","配置错误");
			}

        return rsmap;
	}

}
