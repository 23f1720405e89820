/*
 * Exercises the data-quality checks end to end. Each case seeds check objects, rules or history
 * into the program's database, calls a /me/dq endpoint through MockMvc, and then reads the result
 * tables. The @Before method rebuilds the checked table before every case, so the rule outcomes
 * stay fixed: ages 30, 40 and 55, and one null name. The dqObject helper registers one check
 * object with numbered rules. The results helper turns key/value rows into a sorted map, so that
 * its toString can be compared as a single string.
 */
package com.jalnovia.dacp.me.dq;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithString;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Data-quality checks against the target source DQ_TARGET (a second MariaDB database, see test-data.sql):
 * table dq_user holds 3 rows, one without a name.
 */
public class DataQualityTest extends AbstractAppTest {

	/**
	 * The table is dropped and refilled before each case, so the counts do not depend on earlier
	 * cases.
	 */
	@Before
	public void targetTable() {
		JdbcTemplate target = new JdbcTemplate("DQ_TARGET");
		target.execute("drop table if exists dq_user");
		target.execute("create table dq_user (id int primary key, name varchar(32), age int)");
		target.update("insert into dq_user values (1,'Ann',30),(2,null,40),(3,'Bob',55)");
	}

	/**
	 * Rules are passed as pairs of funcid and rulecfg, so the varargs length must be even. Codes
	 * follow pair order: four arguments give R1 and R2. Earlier rules and result details are
	 * deleted first, so the assertions see only this run. The replace upserts the list row.
	 */
	private void dqObject(String xmlid, String... rules) {
		db.update("delete from dag_dq_rule where xmlid=?", xmlid);
		db.update("delete from dag_dq_rsdetail where xmlid=?", xmlid);
		db.update("replace into dag_dq_list (xmlid,cktype,metaname,objtype,objname,dbname,ifincre) values (?,'run','dq_user','TAB','dq_user','DQ_TARGET','N')", xmlid);
		for (int i = 0; i < rules.length; i += 2) {
			db.update("insert into dag_dq_rule (xmlid,rulecode,ruletype,funcid,rulecfg,state) values (?,?,'RULE',?,?,'A')",
					xmlid, "R" + (i / 2 + 1), rules[i], rules[i + 1]);
		}
	}

	/**
	 * Queries must alias their columns k and v. The TreeMap sorts by key, so toString order does
	 * not depend on row order. String.valueOf turns a null value into "null", and a duplicate key
	 * keeps the last row.
	 */
	private Map<String, String> results(String sql, Object... args) {
		Map<String, String> rs = new java.util.TreeMap<String, String>();
		for (Map<String, Object> row : db.queryForList(sql, args)) {
			rs.put(String.valueOf(row.get("k")), String.valueOf(row.get("v")));
		}
		return rs;
	}

	@Test
	public void dataCheckWritesPassingFailingAndBrokenRules() throws Exception {
		// The age range 0 to 150 holds for all rows (OK, 0 errors). The not-null name rule fails
		// on id 2 (ERROR, 1). The script counts 3 rows and sets ok. The missing column makes the
		// last rule EXCEP.
		dqObject("dqcheck_rules",
				"RangeCheckByField", "{\"field\":\"age\",\"condi\":\"[]\",\"condiv\":\"0,150\",\"fields\":\"id,age\"}",
				"CharCheckByField", "{\"field\":\"name\",\"condi\":\"not null\",\"fields\":\"id,name\"}",
				"JavaScriptCheck", "{\"jsbat\":\"var n = engine.getJsonArray('DQ_TARGET', 'select count(*) cnt from dq_user').get(0).get('cnt');"
						+ " var result = n == 3 ? 'ok' : 'error'; var remark = 'rows ' + n;\"}",
				"RangeCheckByField", "{\"field\":\"no_such_col\",\"condi\":\">\",\"condiv\":\"0\"}");
		// With interrupt N every rule runs, and the answer is 0 even though one rule failed.
		mvc.perform(get("/me/dq/datacheck").session(signedIn()).param("taskid", "20240115").param("xmlid", "dqcheck_rules").param("cktype", "run")
				.param("objtype", "TAB").param("interrupt", "N")).andExpect(content().string("0"));

		// An empty or null errstic becomes the text null, so a rule with no error count reads
		// "null".
		assertEquals("{R1=OK/0, R2=ERROR/1, R3=OK/null, R4=EXCEP/null}", results(
				"select rulecode k, concat(result,'/',coalesce(nullif(errstic,''),'null')) v from dag_dq_rsdetail where xmlid=? and op_time='20240115'", "dqcheck_rules").toString());
		Map<String, Object> summary = db.queryForMap("select * from dag_dq_rssummary where xmlid='dqcheck_rules' and op_time='20240115'");
		// Of 4 rules: 1 error, 2 ok and 1 exception, matching the details above.
		assertEquals("4 1 2 1", summary.get("rule_amount") + " " + summary.get("rule_err_amount") + " "
				+ summary.get("rule_ok_amount") + " " + summary.get("rule_excep_amount"));
	}

	@Test
	public void alarmOfAFailedRuleNamesTheObjectTheRuleAndTheResult() throws Exception {
		dqObject("dqcheck_alarm", "CharCheckByField", "{\"field\":\"name\",\"condi\":\"not null\"}");
		// Turns alarms on for the rule and points it at the template seeded below.
		db.update("update dag_dq_rule set alarmcfg='{\"IS_ALARM\":\"Y\",\"ALARM_LEVEL\":\"1\",\"ALARM_TEMPLATE\":\"dqcheck_alarm_tpl\"}' where xmlid='dqcheck_alarm'");
		db.update("replace into dag_dq_alarm_template values ('dqcheck_alarm_tpl', '${objname} rule ${rulecode}: ${result} (${errstic} rows)')");
		// Earlier alarms are removed, so queryForObject finds exactly one row.
		db.update("delete from dag_dq_alarm_result where objname='dqcheck_alarm'");
		mvc.perform(get("/me/dq/datacheck").session(signedIn()).param("taskid", "20240115").param("xmlid", "dqcheck_alarm").param("cktype", "run")
				.param("interrupt", "N"));
		// The template's objname placeholder is filled with the upper-cased table name, while the
		// stored objname column holds the check's xmlid.
		assertEquals("DQ_USER rule R1: ERROR (1 rows)", db.queryForObject("select alarm_content from dag_dq_alarm_result where objname='dqcheck_alarm'", String.class));
	}

	@Test
	public void interruptStopsAtTheFirstFailedRule() throws Exception {
		// R1 fails on the null name, while R2 (age below 100) passes for every row.
		dqObject("dqcheck_interrupt", "CharCheckByField", "{\"field\":\"name\",\"condi\":\"not null\"}",
				"RangeCheckByField", "{\"field\":\"age\",\"condi\":\"<\",\"condiv\":\"100\"}");
		// With interrupt Y the run stops after R1 and answers -1, so no R2 detail is written.
		mvc.perform(get("/me/dq/datacheck").session(signedIn()).param("taskid", "20240115").param("xmlid", "dqcheck_interrupt").param("cktype", "run")
				.param("interrupt", "Y")).andExpect(content().string("-1"));
		assertEquals("{R1=ERROR}", results("select rulecode k, result v from dag_dq_rsdetail where xmlid=?", "dqcheck_interrupt").toString());
		// The same object run again with interrupt N reaches R2 and answers 0.
		mvc.perform(get("/me/dq/datacheck").session(signedIn()).param("taskid", "20240115").param("xmlid", "dqcheck_interrupt").param("cktype", "run")
				.param("interrupt", "N")).andExpect(content().string("0"));
		assertEquals("{R1=ERROR, R2=OK}", results("select rulecode k, result v from dag_dq_rsdetail where xmlid=?", "dqcheck_interrupt").toString());
	}

	@Test
	public void dataCheckRunsAsATaskOfTheTrigger() throws Exception {
		dqObject("dqcheck_task", "CharCheckByField", "{\"field\":\"name\",\"condi\":\"not null\"}",
				"RangeCheckByField", "{\"field\":\"age\",\"condi\":\"[]\",\"condiv\":\"0,150\"}");
		// The job row maps a job id to the class and method to call. The task row's JSON supplies
		// op_time, so the details land under that period rather than the one used elsewhere.
		db.update("replace into dag_job_cfg values ('DQCHECK_JOB', 'com.jalnovia.dacp.me.dq.check.DataCheck', 'execute')");
		db.update("replace into dag_task_cfg values ('dqcheck_task', 'check dq_user', 'DQCHECK_JOB', ?, '1')",
				"{\"op_time\":\"20240116\",\"cktype\":\"run\",\"objtype\":\"TAB\"}");
		mvc.perform(get("/task/webservice/invoke/dqcheck_task").session(signedIn())).andExpect(jsonPath("$.code").value("200"));
		assertEquals("{R1=ERROR, R2=OK}", results("select rulecode k, result v from dag_dq_rsdetail where xmlid=? and op_time='20240116'", "dqcheck_task").toString());
	}

	@Test
	public void templateRulesCheckOneObjectAndSpreadToAll() throws Exception {
		// Earlier metadata rows are cleared, so the two objects below are the only ones with these
		// ids.
		db.update("delete from tablefile where xmlid like 'dqcheck_%'");
		db.update("insert into tablefile (xmlid,dataname,datacnname,dbname,level_val,topiccode,cycletype) values"
				+ " ('dqcheck_tab1','DQCHECK_USER_D','用户','DQ_TARGET','DW','DQCHECK_TOPIC','D'), ('dqcheck_tab2','DQCHECK_USER_M',null,'DQ_TARGET','ODS','DQCHECK_TOPIC','D')");
		db.update("replace into metaobj (xmlid,objtype,objname,dbname,topiccode,cycletype) values"
				+ " ('dqcheck_tab1','TAB','DQCHECK_USER_D','DQ_TARGET','DQCHECK_TOPIC','D'), ('dqcheck_tab2','TAB','DQCHECK_USER_M','DQ_TARGET','DQCHECK_TOPIC','D')");
		// Clears earlier generated check objects, so the single-row lookup of the generated xmlid
		// finds exactly one row.
		db.update("delete from dag_dq_list where metaid like 'dqcheck_tab%'");
		// The template is a check object of cfgtype MODEL. Its rules check the object's own
		// metadata fields, not table data.
		db.update("replace into dag_dq_list (xmlid,cktype,objtype,objname,cfgtype) values ('dqcheck_tpl','dev','TAB','template','MODEL')");
		db.update("delete from dag_dq_rule where xmlid='dqcheck_tpl'");
		db.update("insert into dag_dq_rule (xmlid,rulecode,ruletype,funcid,rulecfg,state) values"
				+ " ('dqcheck_tpl','T1','RULE','CharCheckByField','{\"field\":\"datacnname\",\"condi\":\"not null\"}','A'),"
				+ " ('dqcheck_tpl','T2','RULE','CharCheckByField','{\"field\":\"level_val\",\"condi\":\"in\",\"condiv\":\"ODS,DWD\"}','A')");
		db.update("delete from dag_dq_modelper where modelid='dqcheck_tpl'");
		// Scopes the template to table objects of this check type, source, topic and cycle, which
		// both seeded objects share.
		db.update("insert into dag_dq_modelper (modelid,objtype,cktype,dbname,topiccode,cycletype) values ('dqcheck_tpl','TAB','dev','DQ_TARGET','DQCHECK_TOPIC','D')");

		// The first object has a Chinese name (T1 OK), but its level DW is not in ODS,DWD (T2
		// ERROR). Because a rule failed, rs is -1.
		String rs = mvc.perform(get("/me/dq/doCkAsModel").session(signedIn()).param("objtype", "TAB").param("cktype", "dev")
				.param("metaid", "dqcheck_tab1").param("rskey", "tablefile")).andReturn().getResponse().getContentAsString();
		// The endpoint creates the object's check entry under a new xmlid, so the test reads that
		// xmlid back instead of fixing it.
		String xmlid = db.queryForObject("select xmlid from dag_dq_list where metaid='dqcheck_tab1'", String.class);
		assertEquals("{\"rs\":\"-1\",\"xmlid\":\"" + xmlid + "\"}", rs);
		assertEquals("{T1=OK, T2=ERROR}", results("select rulecode k, result v from dag_dq_rsdetail where xmlid=?", xmlid).toString());
		// no object of that id: no check runs, and the answer is no success
		mvc.perform(get("/me/dq/doCkAsModel").session(signedIn()).param("objtype", "TAB").param("cktype", "dev")
				.param("metaid", "dqcheck_none").param("rskey", "tablefile")).andExpect(content().string("{\"rs\":\"-1\",\"xmlid\":\"\"}"));

		// The SQL picks both seeded objects, and the answer is how many got the template's rules.
		mvc.perform(get("/me/dq/synRuleToAll").session(signedIn()).param("modelxmlid", "dqcheck_tpl").param("objtype", "TAB").param("cktype", "dev")
				.param("sql", "select xmlid, dataname values1, dbname from tablefile where xmlid like 'dqcheck_tab%'"))
				.andExpect(content().string("2"));
		// Each object ends with both template rules, T1 and T2.
		assertEquals("{DQCHECK_USER_D=2, DQCHECK_USER_M=2}", results("select l.objname k, count(*) v from dag_dq_list l join dag_dq_rule r"
				+ " on r.xmlid=l.xmlid where l.metaid like 'dqcheck_tab%' group by l.objname").toString());
	}

	@Test
	public void devCheckRunsOldEngineRulesAndSumsThemUp() throws Exception {
		db.update("delete from dq_tab_rule where dataname='DQCHECK_OLD_USER'");
		// R01 is a root row with two child rules. The doubled quotes are SQL escapes inside the
		// script text.
		db.update("insert into dq_tab_rule (dataname,rulecode,ruletype,func_id,rulelevel,ruledef) values"
				+ " ('DQCHECK_OLD_USER','R01','root',null,'A',null),"
				+ " ('DQCHECK_OLD_USER','R01-01','rule','SqlBatCheck','A','DQ_TARGET;dq_user;name is null;id;dq_err'),"
				+ " ('DQCHECK_OLD_USER','R01-02','rule','ScriptCheck','B',"
				+ "'var n = engine.getJsonArray(''DQ_TARGET'', ''select count(*) cnt from dq_user'').get(0).get(''cnt''); var result = n > 0 ? ''ok'' : ''error''; var remark = ''rows '' + n;')");
		// The child SqlBatCheck finds the null name and errs. The script counts 3 rows, so it is
		// ok and its remark becomes "rows 3". The root takes error.
		mvc.perform(get("/me/dq/devcheck").session(signedIn()).param("objname", "DQCHECK_OLD_USER").param("objtype", "tab")).andExpect(content().string("finish"));
		assertEquals("{R01=error, R01-01=error, R01-02=ok}",
				results("select rulecode k, chkresult v from dq_tab_rule where dataname='DQCHECK_OLD_USER'").toString());
		assertEquals("rows 3", db.queryForObject("select chkremark from dq_tab_rule where dataname='DQCHECK_OLD_USER' and rulecode='R01-02'", String.class));
	}

	@Test
	public void runCheckWritesThePeriodsResults() throws Exception {
		db.update("delete from dag_dq_rowsmary where tab_name='DQCHECK_OLD_USER'");
		// Seeds a row count of 3 for the period, which the ScopeCheck query below reads back.
		db.update("insert into dag_dq_rowsmary values ('20240115','DQ_TARGET','DQCHECK_OLD_USER',3)");
		db.update("delete from dq_tab_rule_result where dataname='DQCHECK_OLD_USER'");
		// The $objname and $taskid placeholders are filled from the request. The count of 3 falls
		// outside the bounds 5 and 10, so R02-02 errs. No age exceeds 150, so R02-01 is ok.
		db.update("insert into dq_tab_rule_result (dataname,op_time,rulecode,ruletype,func_id,rulelevel,ruledef,minval,maxval) values"
				+ " ('DQCHECK_OLD_USER','20240115','R02','root',null,'A',null,null,null),"
				+ " ('DQCHECK_OLD_USER','20240115','R02-01','rule','SqlBatCheck','A','DQ_TARGET;dq_user;age > 150;id;dq_err',null,null),"
				+ " ('DQCHECK_OLD_USER','20240115','R02-02','rule','ScopeCheck','B','select tab_rownum from dag_dq_rowsmary where tab_name=''$objname'' and op_time=''$taskid''','5','10')");
		mvc.perform(get("/me/dq/runcheck").session(signedIn()).param("objname", "DQCHECK_OLD_USER").param("objtype", "TAB").param("taskid", "20240115"))
				.andExpect(content().string("finish"));
		// The root stays ok here even though its level-B child errs.
		assertEquals("{R02=ok, R02-01=ok, R02-02=error}",
				results("select rulecode k, chkresult v from dq_tab_rule_result where dataname='DQCHECK_OLD_USER' and op_time='20240115'").toString());
	}

	@Test
	public void namingCheckComparesNamePartsWithTheObjectsInfo() throws Exception {
		db.update("delete from tablefile where xmlid like 'dqcheck_%'");
		// The two names differ only in the trailing letter, and both objects store the same cycle
		// value.
		db.update("insert into tablefile (xmlid,dataname,level_val,cycletype) values ('dqcheck_name_d','DW_DQCHECKUSER_D','DW','日'), ('dqcheck_name_m','DW_DQCHECKUSER_M','DW','日')");
		db.update("replace into meta_object_naming_std values ('DQCHECK_NAMING','_','tablefile','dataname')");
		db.update("delete from meta_object_naming_std_detail where std_code='DQCHECK_NAMING'");
		// Row 0 lists level pairs separated by '|'. The cycle row's SQL yields a code and its
		// stored name for D and M.
		db.update("insert into meta_object_naming_std_detail (std_code,std_seq,rela_column,column_name,naming_val) values"
				+ " ('DQCHECK_NAMING',0,'level_val','层次','ODS,ODS|DW,DW'),"
				+ " ('DQCHECK_NAMING',99,'cycletype','周期','select ''D'' name, ''日'' cnname from dual union all select ''M'', ''月'' from dual')");
		// DW matches the level, and D maps to the cycle stored for the object, so the check
		// passes.
		mvc.perform(get("/me/dq/namingcheck").session(signedIn()).param("stdcode", "DQCHECK_NAMING").param("objname", "DW_DQCHECKUSER_D"))
				.andExpect(content().string("{result=ok, remark=检查通过}"));
		// M maps to the other cycle name, so the check reports the cycle as mismatched.
		mvc.perform(get("/me/dq/namingcheck").session(signedIn()).param("stdcode", "DQCHECK_NAMING").param("objname", "DW_DQCHECKUSER_M"))
				.andExpect(content().string("{result=error, remark=对象命名中周期与其基本信息不匹配}"));
	}

	@Test
	public void knowledgeLearnsBaselineFromHistory() throws Exception {
		db.update("delete from dag_dq_rowsmary where tab_name='DQCHECK_BASELINE'");
		// Ten daily counts that rise steadily from 100 to 146.
		int[] rows = { 100, 104, 109, 113, 120, 124, 131, 135, 140, 146 };
		String[] days = { "20240125", "20240126", "20240127", "20240128", "20240129", "20240130", "20240131", "20240201", "20240202", "20240203" };
		for (int i = 0; i < rows.length; i++) {
			db.update("insert into dag_dq_rowsmary values (?,'DQ_TARGET','DQCHECK_BASELINE',?)", days[i], rows[i]);
		}
		// knowMapList links the tab_rownum field to rule R02-01, and sqltext supplies the history
		// points.
		mvc.perform(get("/me/dq/know").session(signedIn()).param("objtype", "TAB").param("knowMapList", "[{\"field\":\"tab_rownum\",\"rulecode\":\"R02-01\"}]")
				.param("sqltext", "select tab_name objname, op_time, tab_rownum from dag_dq_rowsmary where tab_name='DQCHECK_BASELINE'"));
		List<Map<String, Object>> know = db.queryForList("select * from dq_knowledge where objname='DQCHECK_BASELINE'");
		assertEquals(1, know.size());
		Map<String, Object> k = know.get(0);
		// a steady rise over ten days shows no monthly cycle
		assertEquals("100.0 140.0 9 1 20240125 20240203 无明显周期", k.get("v_min") + " " + k.get("v_max") + " " + k.get("pointnum") + " "
				+ k.get("exceptpointnum") + " " + k.get("startid") + " " + k.get("endid") + " " + k.get("linecycle"));
		assertEquals("最小二乘法", k.get("linetype"));
		assertEquals("", k.get("monexceptfun2"));
	}

	@Test
	public void inFindsAValueAtTheStartOfTheList() {
		// OK is the first entry of the list and matches. FAIL is absent, so the result is ERROR.
		assertEquals("OK", DealWithString.StringCompare("OK", "in", "OK,WARN").get("result"));
		assertEquals("ERROR", DealWithString.StringCompare("FAIL", "in", "OK,WARN").get("result"));
	}
}
