/*
 * Runs a character-length check over a field of the rows a query selects. handle takes the
 * database name and query from objinfo and reads field, fields, condi and condiv from the rule's
 * JSON rulecfg. It then delegates to the multi-value length check and merges every key that check
 * returns into the inherited rsmap.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.checkfuncForMulti.MultiValCharLenCheck;
import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CharLenCheckByField  extends CheckFunNewAbstract{

    private static final Logger logger = LoggerFactory.getLogger(CharLenCheckByField.class);


    public CharLenCheckByField(Map<String,Object> objinfo,Map<String,Object> rule,Map<String,Object> rsmap) {
		super(objinfo,rule,rsmap);
    }


	@Override
	public Map<String, Object> handle() {
			String dbname = String.valueOf(objinfo.get("dbname"));
			String objsql = String.valueOf(objinfo.get("objsql"));
			String rulecfg = String.valueOf(rule.get("rulecfg"));
			Map<String, Object> cfgobj = new HashMap<String, Object>();

			if (rulecfg != null) {
				cfgobj = (Map<String, Object>) JsonHelper.getInstance().read(
						rulecfg);
				String field = String.valueOf(cfgobj.get("field"));
				String condi = String.valueOf(cfgobj.get("condi"));
				String condiv = String.valueOf(cfgobj.get("condiv"));
				
				String fields = String.valueOf(cfgobj.get("fields"));
				// fields falls back to field when it is empty or when the config lacks it, which
				// String.valueOf reports as "null".
				if(fields==null||fields.equals("null")||fields.equals("")){
					fields=field;
				}
				
				// Stripping spaces, newlines and single quotes turns "' 3 , 10 '" into "3,10".
				condiv = condiv.replaceAll(" ", "").replaceAll("\n", "").replaceAll("'", "");
				Map<String, Object> rs;				
					rs = MultiValCharLenCheck.check(dbname,objsql,field,fields,condi,condiv);
					for (Entry<String, Object> entry : rs.entrySet()) {
						rsmap.put(entry.getKey(), entry.getValue());
					}
				
			} else {
				rsmap.put("result", "EXCEP");
				rsmap.put("remark", "配置错误");
			}

        return rsmap;
	}

}
