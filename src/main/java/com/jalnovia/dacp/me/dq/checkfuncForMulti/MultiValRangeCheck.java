/*
 * Checks numeric values of one field against a comparison or interval: check builds SQL selecting
 * rows outside the allowed set, counts all rows and those rows with DealWithSql.datastic, and
 * reports OK, ERROR or EXCEP with the counts in a map.
 */
package com.jalnovia.dacp.me.dq.checkfuncForMulti;

import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithSql;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数值检查算法
 * 
 * 
 */
public class MultiValRangeCheck {
	private static final Logger logger = LoggerFactory
	.getLogger(MultiValRangeCheck.class);
	
	
	/**
	 * 按比较条件和值域生成查询错误记录的sql，统计检查记录数和错误记录数
	 */
	
	public static Map<String,Object> check(String dbname,String objsql,String field,String fields,String condi,String condiv){

		Map<String,Object> rsmap = new HashMap<String,Object>();		
		// 比较值
		String v1 = "";
		String v2 = "";

		// v1 is the lower or only bound and v2 the upper; both are spliced into the SQL unquoted
		// as numbers.
		if (condiv.contains(",")) {
			String[] varry = condiv.split(",");
			v1 = varry[0];
			v2 = varry[1];
		} else {
			v1 = condiv;
		}
		
		// Default description, replaced for null, not null and when the SQL fails.
		rsmap.put("extend_info", "比较条件:"+condi+",比较值域:"+condiv);

		String rssql = "select "+fields+" from ("+objsql+") a ";

		// Each branch selects the complement of the allowed set and, apart from null and not null,
		// also flags empty and null values, e.g. [) with 10,20 allows 10 ≤ value < 20 and flags
		// values below 10, equal to 20 or above.
		if (condi.equals(">")) 
			rssql = rssql + " where " + field + " < " + v1 + " or "+field+"="+v1+" or "+field+"='' or "+field+" is null";

		else if (condi.equals("<"))
			rssql = rssql + " where " + field + " > " + v1 + " or "+field+"="+v1+" or "+field+"='' or "+field+" is null";

		else if (condi.equals(">=")) 
			rssql = rssql + " where " + field + " < " + v1 + " or "+field+"='' or "+field+" is null";

		else if (condi.equals("<=")) 
			rssql = rssql + " where " + field + " > " + v1 + " or "+field+"='' or "+field+" is null";

		else if (condi.equals("=")) 
			rssql = rssql + " where " + field + " > " + v1 + " or "+field+" < "+v1+" or "+field+"='' or "+field+" is null";

		else if (condi.equals("[)"))
			rssql = rssql + " where " + field + " < " + v1  + " or "+field+" = "+v2+" or "+field+" > "+v2+" or "+field+"='' or "+field+" is null";

		else if (condi.equals("(]"))
			rssql = rssql + " where " + field + " < " + v1  + " or "+field+" = "+v1+" or "+field+" > "+v2+" or "+field+"='' or "+field+" is null";

		else if (condi.equals("()"))
			rssql = rssql + " where  not ("+field+"<"+v2+" and "+field+">"+v1+" and "+field+" is not null and "+field+"<>'')";

		else if (condi.equals("[]")) 
			rssql = rssql + " where " + field + " < " + v1 + " or "+field+" > "+v2+" or "+field+"='' or "+field+" is null";

		else if ((condi.equals("null"))) {
			// The null rule inverts the usual check: rows holding any value other than a single
			// space are errors.
			rssql = rssql + " where " + field + " is not null and " + field + " <> ' '";
			rsmap.put("extend_info", "值域:is null");
		}
		
		else if ((condi.equals("not null"))) {
			rssql = rssql + " where " + field + " is null or " + field + "=' '";
			rsmap.put("extend_info", "值域:is not null");
		}
		
		else {
			rsmap.put("result", "EXCEP");
			rsmap.put("remark","配置错误");
		}

		// 首先获取检查数据总记录数
		int total = DealWithSql.datastic(dbname,objsql);
		int err = DealWithSql.datastic(dbname,rssql);
		
		rsmap.put("dbname", dbname);
		
		// Only the error count is tested for -1; on that path result_sql and both counts are left
		// out of the map.
		if(err==-1){
			rsmap.put("result", "EXCEP");
			rsmap.put("extend_info", "SQL:"+rssql);
			rsmap.put("remark", "sql执行报错");
		}
		else{
			rsmap.put("result_sql", rssql);
			rsmap.put("errstic", err);
			rsmap.put("totalstic", total);
			if(err>0){
				rsmap.put("result_sql", rssql);
				rsmap.put("result", "ERROR");
				rsmap.put("remark", "[数值检查]不通过,检查字段:"+field+",检查记录数:"+total+",错误记录数:"+err);
			}
			else{
				rsmap.put("result", "OK");
				rsmap.put("remark", "[数值检查]通过,检查字段:"+field+",检查记录数:"+total+",错误记录数:"+err);
				rsmap.put("errstic", 0);
			}
		}
		return rsmap;

	}
}
