/*
 * Maps one row of a rule query result into a CheckRuleDef, copying each column into it through its
 * setter by column name. For ScopeCheck rows that have ruledef, minval and maxval, it then
 * rebuilds ruledef so that the range bounds travel inside it as semicolon-separated fields.
 */
package com.jalnovia.dacp.me.dq.check;

import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CheckRuleDefRowMapper implements RowMapper {
	public CheckRuleDef mapRow(ResultSet rst, int rownum) throws SQLException {
		CheckRuleDef def = new CheckRuleDef();
		def.setObject_name(rst.getString("object_name"));
		def.setRulecode(rst.getString("Rulecode"));
		def.setParentcode(rst.getString("Parentcode"));
		def.setRuletype(rst.getString("ruletype"));
		def.setFunc_id(rst.getString("func_id"));
		def.setFunc_name(rst.getString("func_name"));
		def.setRulename(rst.getString("rulename"));
		def.setRulelevel(rst.getString("rulelevel"));
		def.setChkdb(rst.getString("chkdb"));
		def.setRuledef(rst.getString("ruledef"));
		def.setChkcycle(rst.getString("chkcycle"));
		def.setChkdate(rst.getString("chkdate"));
		def.setChktime(rst.getString("chktime"));
		def.setResult(rst.getString("chkresult"));
		def.setRemark(rst.getString("remark"));
		def.setMinval(rst.getString("minval"));
		def.setMaxval(rst.getString("maxval"));
		def.setAlarmdef(rst.getString("alarmdef"));

		// 范围类函数，使用扩展字段定义函数的最大和最小值范围。直接全部赋值。
		if (("ScopeCheck".equalsIgnoreCase(rst.getString("func_id")))
				&& (rst.getString("minval") != null && rst.getString("maxval") != null)
				&& (rst.getString("ruledef") != null)) {
			// Only the part before the first semicolon is kept, and everything after it is
			// replaced by the bounds.
			String ruledefArray[] = rst.getString("ruledef").split(";");
			String ruledef = ruledefArray[0];
			if ("ruleifdate".equalsIgnoreCase(rst.getString("ruletype")) && ruledef.indexOf("-") >= 0) {
				ruledef = ruledef.substring(0, ruledef.lastIndexOf("-"));
			}
			// Example: ruledef "d-x;old", ruletype ruleifdate, minval "0" and maxval "9" give
			// "d;0;9", because the text from the last hyphen on is dropped; with any other
			// ruletype the result is "d-x;0;9".
			def.setRuledef(ruledef + ";" + rst.getString("minval") + ";" + rst.getString("maxval"));
		}

		return def;
	}
}
