/*
 * Checks string lengths of one field: it turns condi and up to two bounds into a where clause on
 * length(field) that selects violating rows, counts all rows and violating rows with
 * DealWithSql.datastic, and returns the counts, the SQL and an OK, ERROR or EXCEP verdict in a
 * map.
 */
package com.jalnovia.dacp.me.dq.checkfuncForMulti;

import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithSql;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字符长度检查算法
 * 
 */
public class MultiValCharLenCheck {
	private static final Logger logger = LoggerFactory
	.getLogger(MultiValCharLenCheck.class);
	public static Map<String,Object> check(String dbname,String objsql,String field,String fields,String condi,String condiv){

		Map<String,Object> rsmap = new HashMap<String,Object>();
		
		// 比较值
		String v1 = "";
		String v2 = "";
		
		
		// Only the first two comma-separated values are used; with no comma v2 stays empty, so
		// interval conditions need two values.
		if (condiv.contains(",")) {
			String[] varry = condiv.split(",");
			v1 = varry[0];
			v2 = varry[1];
		} else {
			v1 = condiv;
		}
		
		String calv = "length("+field+")";
		String rssql = "select "+fields+" from ("+objsql+") x ";
		
		// {calv} is a placeholder replaced by length(field) once the clause is chosen, e.g. []
		// with 2,10 yields length(f)<'2' or length(f)>'10'.
		if (condi.equals("="))
			rssql = rssql + "where {calv}<>'"+v1+"'";

		if (condi.equals("<>"))
			rssql = rssql + "where {calv}='"+v1+"'";

		if (condi.equals(">"))
			rssql = rssql + "where {calv}<'"+v1+"' or {calv} ='"+v1+"'";

		if (condi.equals("<"))
			rssql = rssql + "where {calv}>'"+v1+"' or {calv}='"+v1+"'";

		if (condi.equals(">="))
			rssql = rssql + "where {calv}<'"+v1+"'";

		if (condi.equals("<="))
			rssql = rssql + "where {calv}>'"+v1+"'";

		if (condi.equals("[]"))
			rssql = rssql + "where {calv}<'"+v1+"' or {calv}>'"+v2+"'";

		if (condi.equals("()"))
			rssql = rssql + "where {calv}<'"+v1+"' or {calv}='"+v1+"' or {calv}>'"+v2+"' or {calv}='"+v2+"'";

		if (condi.equals("[)"))
			rssql = rssql + "where {calv}<'"+v1+"' or {calv}>'"+v2+"' or {calv}='"+v2+"'";

		if (condi.equals("(]"))
			rssql = rssql + "where {calv}<'"+v1+"' or {calv}='"+v1+"' or {calv}>'"+v2+"'";

		// null and not null test the field itself rather than its length, and a single space is
		// treated like null.
		if (condi.equals("null")) 
			rssql = rssql + "where " + field + " is not null and "+field+"<>' '";

		if (condi.equals("not null"))
			rssql = rssql + "where " + field + " is null or "+field+"=' '";
		
		rssql = rssql.replace("{calv}", calv);
		
		// 首先获取检查数据总记录数
		int total = DealWithSql.datastic(dbname,objsql);
		int err = DealWithSql.datastic(dbname,rssql);
		
		String extend_info = "条件:"+condi+",比较值域: "+condiv;
		
		// On failure extend_info carries the SQL instead of the condition; counts are stored as
		// integers, including -1.
		if(err==-1 || total == -1){
			rsmap.put("result", "EXCEP");
			rsmap.put("extend_info", "SQL:"+rssql);
			rsmap.put("remark", "sql执行报错");
		}
		else{
			if(err>0){
				rsmap.put("result", "ERROR");
				rsmap.put("remark", "[字符长度检查]不通过,检查字段:"+field+",检查记录数:"+total+",错误记录数:"+err);
				rsmap.put("extend_info", extend_info);
			}
			else{
				rsmap.put("result", "OK");
				rsmap.put("remark", "[字符长度检查]通过,检查字段:"+field+",检查记录数:"+total+",错误记录数:"+err);
				rsmap.put("extend_info", extend_info);
			}
		}
		rsmap.put("dbname", dbname);
		rsmap.put("result_sql", rssql);
		rsmap.put("errstic", err);
		rsmap.put("totalstic", total);
		
		return rsmap;

	}
}
