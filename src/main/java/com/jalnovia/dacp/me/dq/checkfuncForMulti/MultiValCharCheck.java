/*
 * Runs a character-value rule against a query's rows: it wraps objsql in a query that selects the
 * rows breaking the condition, counts all rows and those rows through DealWithSql.datastic, and
 * returns the SQL, both counts as strings, and an OK, ERROR or EXCEP verdict in one map.
 */
package com.jalnovia.dacp.me.dq.checkfuncForMulti;

import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithSql;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字符检查算法：按比较条件生成查询错误记录的sql，统计检查记录数和错误记录数
 */
public class MultiValCharCheck {
	private static final Logger logger = LoggerFactory
			.getLogger(MultiValCharCheck.class);
	
	public static Map<String, Object> check(String dbname, String objsql, String field,String fields,String condi,String condiv) {

		Map<String, Object> rsmap = new HashMap<String, Object>();

		String result = "";
		String remark = "";
		String extend_info = "";

		String codeStr = "";// 除枚举以外条件值集合

		// Quotes each comma-separated value and, when condi contains like, wraps it in %, e.g.
		// condiv a,b with like gives '%a%','%b%'.
		String[] codeArry = condiv.split(",");
		for (int i = 0; i < codeArry.length; i++) {
			if (condi.indexOf("like")!=-1) {
				if (codeStr.equals(""))
					codeStr = "'%" + codeArry[i] + "%'";
				else
					codeStr = codeStr + ",'%" + codeArry[i] + "%'";
			} else {
				if (codeStr.equals(""))
					codeStr = "'" + codeArry[i] + "'";
				else
					codeStr = codeStr + ",'" + codeArry[i] + "'";
			}
		}
		
		String rssql="select "+fields+" from ("+objsql+") a ";

		if (condi.equals("="))
			rssql = rssql + " where " + field + " <> " + codeStr + "";

		if (condi.equals("<>"))
			rssql = rssql + " where " + field + " = " + codeStr + "";

		// Each comma between quoted values becomes another predicate: like with a,b selects rows
		// matching neither pattern, not like selects rows matching either.
		if (condi.equals("like"))
			rssql = rssql + " where (" + field + " not like " + codeStr.replace(",", " and " + field + " not like ") + ")";

		if (condi.equals("not like"))
			rssql = rssql + " where (" + field + " like " + codeStr.replace(",", " or " + field + " like ") + ")";

		if (condi.equals("in"))
			rssql = rssql + " where " + field + " not in (" + codeStr + ")";

		if (condi.equals("not in"))
			rssql = rssql + " where " + field + " in ( " + codeStr + ")";
		// A condi other than the listed ones adds no where clause, so every row counts as an
		// error.
		if (condi.equals("null"))
			rssql = rssql + " where " + field + " is not null and  " + field
					+ "<>' '";

		if (condi.equals("not null"))
			rssql = rssql + " where " + field + " is null or " + field
					+ "=' '";

		// 首先获取检查数据总记录数
		int total = DealWithSql.datastic(String.valueOf(dbname),String.valueOf(objsql));
		int err = DealWithSql.datastic(String.valueOf(dbname),rssql);
		
		// datastic returning -1 for either count marks the check EXCEP.
		if(err==-1 || total==-1){
			result = "EXCEP";
			extend_info =" sql执行报错";
			remark = "配置错误,rssql:"+rssql;
		}
		else{
			if (err > 0) {
				result = "ERROR";
				remark = "[字符检查]不通过,检查字段:" + field + ",检查记录数:" + total
						+ ",错误记录数:" + err;
			} else {
				result = "OK";
				remark = "[字符检查]通过,检查字段:" + field + ",检查记录数:" + total
				+ ",错误记录数:" + err;
			}
		}
		
		// extend_info is always replaced here with the condition, plus the compared values unless
		// condi is null or not null.
		if(condi.equals("null") || condi.equals("not null")){
			extend_info = "比较条件:" + condi;
		}else{
			extend_info = "比较条件:" + condi + ",比较内容:" + condiv;
		}
		
		rsmap.put("dbname", dbname);
		rsmap.put("result_sql", rssql);
		rsmap.put("errstic", String.valueOf(err));
		rsmap.put("totalstic",String.valueOf(total));
		rsmap.put("result", result);
		rsmap.put("remark", remark);
		rsmap.put("extend_info", extend_info);
		

		return rsmap;

	}
}
