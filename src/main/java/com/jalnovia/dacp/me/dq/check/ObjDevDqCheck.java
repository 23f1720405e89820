/*
 * Loads every rule row of one data object, runs the rules and writes each outcome back to the rule
 * table. The constructor queries the rows, and StartCheck then calls loadInit, runAllRule,
 * checkSumRule and updateResult in that order. loadInit splits the rows into AddPara parameter
 * definitions and ordinary rules. The parameters are evaluated at once into the shared CheckFun
 * variable pool. runAllRule then passes each ordinary rule to CheckFun after replacing $objname.
 * checkSumRule folds the A and B level outcomes into the R01 rule, and updateResult batch-updates
 * all loaded rows, parameter rows included.
 */
package com.jalnovia.dacp.me.dq.check;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFun;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;
import com.jalnovia.dacp.me.dq.checkfunc.MetaInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;

/*
 * 加载数据对象规则，并稽核结果写会规则表。
 */

public class ObjDevDqCheck {
	/**
	 * Built from objtype, it supplies the rule query, the rule table name and the key column used
	 * here.
	 */
	private MetaInfo metainfo = null;
	private CheckFun checkFun = new CheckFun();
	private String objname = "";
	/**
	 * Holds all rows from getObjRule, or null when objname is blank. loadInit splits it into
	 * ruleList and paramList, and updateResult writes back from it.
	 */
	private List<CheckRuleDef> dataList = null;
	private List<CheckRuleDef> ruleList = null; // 实际的数据规则（不包含参数规则）
	private List<CheckRuleDef> paramList = null; // 扩展参数的对象list,作为原始数据对待。

	private Logger logger = LoggerFactory.getLogger(ObjDevDqCheck.class);

	public ObjDevDqCheck(String objname, String objtype) {
		metainfo = new MetaInfo(objtype);
		this.objname = objname;

		dataList = getObjRule(objname, objtype);

	}

	// 加载并执行检查,执行配置的参数定义，执行所有规则，汇总能否校验状态，并更新。
	public void StartCheck() {
		this.loadInit();
		this.runAllRule();
		this.checkSumRule();
		this.updateResult();

	}

	// 加载和初始化
	public void loadInit() {

		// 1.进行参数和 规则的加载
		if (dataList != null) {
			// Both lists are rebuilt on each call, so calling loadInit twice does not duplicate
			// rules, although the parameters are evaluated again.
			ruleList = new ArrayList<CheckRuleDef>();
			paramList = new ArrayList<CheckRuleDef>();

			for (CheckRuleDef def : dataList) {
				// 1.1.增加处理参数定义(为子对象)
				if ("AddPara".equalsIgnoreCase(def.getFunc_id())) {
					String ruleDef = def.getRuledef();
					if (ruleDef == null || "".equals(ruleDef)) {
						continue;
					}
					// 替换脚本中的变量 ，如：$objname
					ruleDef = this.delaSqlText(ruleDef);

					String paras[] = ruleDef.split(";");

					if (paras.length < 2)
						continue;

					String paraName = paras[0];
					String paraDef = paras[1];
					// Missing trailing fields default to empty. For example, "p1;select 1" gives
					// paraName p1, paraDef "select 1", dbname "" and paratype "".
					String dbname = paras.length > 2 ? paras[2] : "";
					String paratype = paras.length > 3 ? paras[3] : ""; // String,date
					def.setStartTime(System.currentTimeMillis());
					// 参数是一个单一结果，将其放入checkfun的变量池中
					Map resultMap = checkFun.addPara(paraName, paraDef, dbname, paratype);
					def.setEndTime(System.currentTimeMillis());
					def.setChekResultMap(resultMap);
					paramList.add(def);
					// 1.2.构造规则
				} else {
					ruleList.add(def);

				}

			}

		}
		// Lets CheckFun resolve $objname from its pool. The AddPara definitions above got the
		// object name through delaSqlText instead.
		checkFun.paras.put("$objname", objname);

	}

	/*
	 * 加载对象的规则
	 */
	public List<CheckRuleDef> getObjRule(String procName, String type) {
		// Returns null rather than an empty list for a blank name, so loadInit, runAllRule and
		// updateResult then skip their work.
		if (procName == null || procName.trim().equals("")) {
			return null;
		}
		JdbcTemplate jdbcTemplate = new JdbcTemplate("");
		// The rule query is run with the object name as its only argument.
		String sql = metainfo.rulesql;

		// 用CheckRuleDefRowMapper映射查询结果。
		return jdbcTemplate.query(sql, new Object[] { procName }, new CheckRuleDefRowMapper());
	}

	public List<CheckRuleDef> getDataList() {
		return dataList;
	}

	// 执行所有规则。
	public void runAllRule() {
		if (ruleList == null)
			return;
		for (CheckRuleDef rule : ruleList) {
			try {

				// Level C rules are never run here. A failing rule only gets its end time stamped
				// and a debug log line, so one error does not stop the remaining rules.
				if ("C".equalsIgnoreCase(rule.getRulelevel()))
					continue;
				this.checkOneRule(rule);
			} catch (Exception e) {
				rule.setEndTime(System.currentTimeMillis());
				logger.debug(
						"执行规则出错!对象名称:" + rule.getObject_name() + ",规则编号:" + rule.getRulecode() + "," + e.getMessage());

			}
		}

	}

	/**
	 * Returns silently when the rule, its ruledef or its func_id is null or empty; in those cases
	 * no start or end time is set.
	 */
	public void checkOneRule(CheckRuleDef rule) throws Exception {
		if (rule == null)
			return;

		if (rule.getRuledef() == null || "".equals(rule.getRuledef()))
			return;
		// 函数为空，不执行， 间接以为该规则为子规则。（本函数也用于执行该类子规则）
		if (rule.getFunc_id() == null || "".equals(rule.getFunc_id()))
			return;
		System.out.println("元数据质量检测,对象=" + this.objname + "共有规则:" + this.ruleList.size() + ",编号:" + rule.getRulecode()
				+ ",名称:" + rule.getRulename());

		rule.setStartTime(System.currentTimeMillis());

		// 替换脚本中的变量 ，如：$objname
		String ruledef = rule.getRuledef();
		ruledef = this.delaSqlText(ruledef);

		// 1.执行校验
		Map<String, String> checkResultMap = checkFun.StartCheck(rule.getFunc_id(), ruledef, rule.getAlarmdef(), rule);
		// Besides the result and remark printed below, this map is what updateResult writes back.
		rule.setChekResultMap(checkResultMap);

		System.out.println("元数据质量检测,对象=" + this.objname + ",编号:" + rule.getRulecode() + ",结果:" + checkResultMap.get("result")
				+ "," + checkResultMap.get("remark"));
		rule.setEndTime(System.currentTimeMillis());

	}

	// 检查完所有规则后，汇总规则结果并写入主规则。
	private void checkSumRule() {
		// Stays null when no rule has code R01; the summary is then computed but stored nowhere.
		CheckRuleDef rootRule = null;

		String opresult = "ok";
		String opremark = "全部通过";
		int sumRule = 0; // A/B级别总数
		int a_ruleSum = 0; // A级别总规则数
		int a_ruleErr = 0; // A级别错误总数
		int notPass = 0; // 警告规则结果

		// 遍历所有规则，

		for (CheckRuleDef rule : ruleList) {
			// 记录主规则
			if ("R01".equals(rule.getRulecode())) {
				rootRule = rule;
			}

			// 这里的所有规则，不包括C子规则（子规则也不执行），逻辑规则和日期规则。
			if (!"rule".equalsIgnoreCase(rule.getRuletype()) || "ruleifdate".equalsIgnoreCase(rule.getRuletype())
					|| "ruleifrule".equalsIgnoreCase(rule.getRuletype())
					|| (rule.getFunc_id() == null || "".equals(rule.getFunc_id()))) {
				// Only rules whose ruletype is rule and that name a function are counted.
				continue;
			}

			if (!"C".equals(rule.getRulelevel())) {
				sumRule = sumRule + 1;

			}

			if ("A".equals(rule.getRulelevel()) && !"ok".equals(rule.getResult())) {
				a_ruleErr = a_ruleErr + 1;

			}
			// B规则警告
			if ("B".equals(rule.getRulelevel()) && !"ok".equals(rule.getResult()))
				notPass = notPass + 1;

		}

		// An A failure outranks B failures. For example, with three counted rules where one A rule
		// and one B rule are not ok, the result is error and the remark counts 1 failed important
		// rule. If only the B rule failed, the result is alert, and with no failures ok stays.
		if (notPass > 0 || a_ruleErr > 0) {
			if (a_ruleErr > 0) {
				opresult = "error";
				opremark = "共检查规则:" + sumRule + ",其中重要的规则有：" + a_ruleErr + "个没有通过";
			} else {
				opresult = "alert";
				opremark = "共检查规则:" + sumRule + ",重要的规则全部通过,有存在:" + notPass + "条没通过";
			}
		}

		if (rootRule != null) {
			// Both times are stamped now, so the chktime written for R01 is the summary time.
			rootRule.setStartTime(System.currentTimeMillis());

			Map chekResultMap = new HashMap();
			chekResultMap.put("result", opresult);
			chekResultMap.put("remark", opremark);
			rootRule.setChekResultMap(chekResultMap);
			rootRule.setEndTime(System.currentTimeMillis());

		}

	}

	// 更新结果
	public void updateResult() {
		// 1.更新
		if (dataList != null) {
			final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JdbcTemplate jdbcTemplate = new JdbcTemplate("");
			String update_sql = "update " + metainfo.ruletab + " set chkresult=?,chkremark=?,chktime=? "
					+ "where " + metainfo.keyfield + "=? and rulecode=?";
			// Runs one statement per dataList entry, including parameter rows and rules that were
			// skipped.
			jdbcTemplate.batchUpdate(update_sql, new BatchPreparedStatementSetter() {
				public int getBatchSize() {
					return dataList.size();
				}

				public void setValues(PreparedStatement ps, int index) throws SQLException {
					CheckRuleDef def = dataList.get(index);

					Map<String, String> map = def.getChekResultMap();
					// Parameters are bound only when the entry has a result map.
					if (map != null) {
						// A remark longer than 500 characters is cut to its first 500 characters
						// plus "....", 504 in all.
						String remark = map.get("remark");
						if (remark != null && remark.length() > 500)
							remark = remark.substring(0, 500) + "....";

						ps.setString(1, map.get("result"));
						ps.setString(2, remark);
						// chktime is the rule's end time, formatted as yyyy-MM-dd HH:mm:ss.
						ps.setString(3, sf.format(Long.valueOf(def.getEndTime())));
						ps.setString(4, def.getObject_name());
						ps.setString(5, def.getRulecode());
					}
				}

			});

		}

	}

	// 替换sql文本中的$objname
	private String delaSqlText(String insql) {

		// Replaces every literal $objname; for example, "where t='$objname'" with objname T1
		// becomes "where t='T1'".
		return insql.replace("$objname", this.objname);
	}

}
