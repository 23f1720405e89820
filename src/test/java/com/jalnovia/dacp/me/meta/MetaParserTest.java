package com.jalnovia.dacp.me.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.util.file.ftp.FtpHelper;
import com.jalnovia.dacp.util.file.ftp.FtpHelperConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Lineage parsing of 023_meta: the new engine (/meta/parser/proc, /meta/parser/sql, the parserLog
 * task), the old console (/meta/parser?cmd=...), run-log loading, /meta/batchRefreshDBName and
 * /meta/startcheckrela. Procedures and tables carry I15 in their names.
 */
public class MetaParserTest extends AbstractAppTest {

	private static final String ORDERS = "insert into dw.orders_d select o.id, o.amt from ods.orders o";

	private ResultActions call(String url, String... params) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = get(url).session(signedIn());
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request);
	}

	private void procStep(String proc, int seq, String code, String sqlText) {
		db.update("delete from proc_step where proc_name=?", proc);
		db.update("insert into proc_step(proc_name,step_seq,step_code,sql_text) values(?,?,?,?)", proc, seq, code, sqlText);
	}

	private List<String> tabLineage(String proc) {
		return db.queryForList("select concat(target,'<-',source) from transdatamap where transname=? order by 1", String.class, proc);
	}

	private List<String> colLineage(String proc) {
		return db.queryForList("select concat(targetdataname,'.',targetcolname,'<-',sourcedataname,'.',sourcecolname) from transmap"
				+ " where transname=? order by 1", String.class, proc);
	}

	@Test
	public void newEngineParsesAProcedureIntoTableAndColumnLineage() throws Exception {
		procStep("P_I15_ORDER", 1, "sql", "{\"sql\":\"" + ORDERS + "\",\"dsName\":\"DW\"}");
		call("/meta/parser/proc/P_I15_ORDER").andExpect(jsonPath("$.responseCode").value("200"));
		assertEquals(Arrays.asList("DW.ORDERS_D<-ODS.ORDERS"), tabLineage("P_I15_ORDER"));
		assertEquals(Arrays.asList("DW.ORDERS_D.AMT<-ODS.ORDERS.AMT", "DW.ORDERS_D.ID<-ODS.ORDERS.ID"), colLineage("P_I15_ORDER"));
	}

	@Test
	public void parsingAllProceduresTwiceKeepsOneRowPerRelation() throws Exception {
		procStep("P_I15_A", 1, "sql", "{\"sql\":\"insert into dw.i15_a select x from ods.i15_x\",\"dsName\":\"DW\"}");
		procStep("P_I15_B", 1, "sql", "{\"sql\":\"insert into dw.i15_b select y from ods.i15_y\",\"dsName\":\"DW\"}");
		call("/meta/parser/proc").andExpect(jsonPath("$.responseCode").value("200"));
		call("/meta/parser/proc").andExpect(jsonPath("$.responseCode").value("200"));
		assertEquals(Arrays.asList("DW.I15_A<-ODS.I15_X"), tabLineage("P_I15_A"));
		assertEquals(Arrays.asList("DW.I15_B<-ODS.I15_Y"), tabLineage("P_I15_B"));
	}

	@Test
	public void oneSqlAnswersItsRelationsEvenWithDotsInThePath() throws Exception {
		mvc.perform(get("/meta/parser/sql/mysql/{sql}", "insert into dw.i15_s select a from ods.i15_t").session(signedIn()))
				.andExpect(jsonPath("$.responseCode").value("200"))
				.andExpect(jsonPath("$.responseMessage[0].target").value("DW.I15_S"))
				.andExpect(jsonPath("$.responseMessage[0].source").value("ODS.I15_T"));
	}

	@Test
	public void parserLogRunsAsATask() throws Exception {
		db.update("replace into dag_job_cfg values ('I15_J1', 'com.jalnovia.dacp.me.meta.controller.MetaParserController', 'parserLog')");
		db.update("replace into dag_task_cfg values ('I15_T1', 'parse log', 'I15_J1', ?, '1')", "{\"parser_type\":\"log\",\"objname\":\"proc_name\","
				+ "\"sql_location\":\"sql_text\",\"in_sql\":\"select 'P_I15_TASK' proc_name, 'DW:insert into dw.i15_k select k from i15_src' sql_text\"}");
		call("/task/webservice/invoke/I15_T1").andExpect(jsonPath("$.code").value("200"));
		assertEquals(Arrays.asList("DW.I15_K<-DW.I15_SRC"), tabLineage("P_I15_TASK"));
	}

	@Test
	public void parserActionRunsAsATaskBetweenNamedDataSources() throws Exception {
		procStep("P_I15_COPY", 1, "sql", "{\"sql\":\"insert into dw.i15_c2 select a from ods.i15_c1\",\"dsName\":\"DW\"}");
		call("/meta/parser/proc/P_I15_COPY").andExpect(jsonPath("$.responseCode").value("200"));
		com.jalnovia.dacp.jdbc.JdbcTemplate src = new com.jalnovia.dacp.jdbc.JdbcTemplate("TESTSRC");
		src.execute("create table if not exists i15_copy (target varchar(256), source varchar(256))");
		db.update("replace into dag_job_cfg values ('I15_J2', 'com.jalnovia.dacp.me.meta.parser.MainParser', 'ParserAction')");
		db.update("replace into dag_task_cfg values ('I15_T2', 'copy lineage', 'I15_J2', ?, '1')", "{\"dealtype\":\"transdata\",\"sourdb\":\"defaultDB\","
				+ "\"soursql\":\"select target, source from transdatamap where transname='P_I15_COPY'\",\"targetdb\":\"TESTSRC\","
				+ "\"targettab\":\"i15_copy\",\"targetfield\":\"target,source\",\"replace\":\"y\"}");
		call("/task/webservice/invoke/I15_T2").andExpect(jsonPath("$.code").value("200"));
		assertEquals(Arrays.asList("DW.I15_C2<-ODS.I15_C1"), src.queryForList("select concat(target,'<-',source) from i15_copy", String.class));
	}

	@Test
	public void oldConsoleParsesSqlThroughWithSubqueryAndUnion() throws Exception {
		call("/meta/parser", "cmd", "ParserSql", "procname", "P_I15_OLD", "sqltext", ORDERS).andExpect(content().string("ok"));
		assertEquals(Arrays.asList("DW.ORDERS_D<-ODS.ORDERS"), tabLineage("P_I15_OLD"));
		assertEquals(Arrays.asList("DW.ORDERS_D.AMT<-ODS.ORDERS.AMT", "DW.ORDERS_D.ID<-ODS.ORDERS.ID"), colLineage("P_I15_OLD"));

		call("/meta/parser", "cmd", "ParserSql", "procname", "P_I15_MIX", "sqltext", "insert into dw.i15_u(k,v) with w as (select id, amt from ods.i15_o)"
				+ " select w.id, s.total from w join (select cid, sum(amt) total from ods.i15_s group by cid) s on w.id = s.cid"
				+ " union all select c.id, c.amt from ods.i15_c c");
		assertEquals(Arrays.asList("DW.I15_U<-ODS.I15_C", "DW.I15_U<-ODS.I15_O", "DW.I15_U<-ODS.I15_S"), tabLineage("P_I15_MIX"));
		assertEquals(Arrays.asList("DW.I15_U.K<-ODS.I15_C.ID", "DW.I15_U.K<-ODS.I15_O.ID", "DW.I15_U.V<-ODS.I15_C.AMT",
				"DW.I15_U.V<-ODS.I15_S.AMT"), colLineage("P_I15_MIX"));
	}

	@Test
	public void oldConsoleFormatsAndDescribesSql() throws Exception {
		call("/meta/parser", "cmd", "PrettySql", "dbtype", "mysql", "sqltext", "select a,b from t where c=1")
				.andExpect(content().string("SELECT a,\n  b\nFROM t\nWHERE c = 1"));
		call("/meta/parser", "cmd", "SqlXML", "dbtype", "db2", "sqltext", "select a from t")
				.andExpect(content().string("<?xml version=\"1.0\" encoding=\"UTF-8\"?><sqlscript><selectSqlStatement text=\"SELECT a FROM t\">"
						+ "<resultColumn text=\"a\"><expression text=\"a\"></expression></resultColumn><join text=\"t\"></join><table text=\"t\">"
						+ "</table></selectSqlStatement></sqlscript>"));
		call("/meta/parser", "cmd", "parserSelectSql", "sqlText", "select o.id, c.name from ods.o o join ods.c c on o.cid = c.id limit 5")
				.andExpect(content().json("{\"ods.o\":[\"cid\",\"id\"],\"ods.c\":[\"id\",\"name\"]}"));
	}

	@Test
	public void runLogsLoadFromALocalFolderAndFromFtp() throws Exception {
		File folder = Files.createTempDirectory("i15qh").toFile();
		Files.write(new File(folder, "P_I15_QH_20240101.log").toPath(),
				"prog_name= P_I15_QH\n[SQL]\ninsert into dw.i15_q select b.x from ods.i15_b b\n[/SQL]\n".getBytes(StandardCharsets.UTF_8));
		call("/meta/parser", "cmd", "parserAct", "dealtype", "getproclog", "localfile", folder.getPath() + File.separator,
				"parserclass", "sqlParser.ProcLogParserqh");
		assertEquals(Arrays.asList("P_I15_QH/20240101/insert into dw.i15_q select b.x from ods.i15_b b"),
				db.queryForList("select concat(proc_name,'/',cycle_id,'/',sql_text) from proc_step_log_tmp", String.class));

		File log = new File(folder, "P_I15_FTP_20240102.log");
		Files.write(log.toPath(), "10:00 execsql: insert into dw.i15_f select c.id from ods.i15_g c\n".getBytes(StandardCharsets.UTF_8));
		FtpHelper ftp = FtpHelper.getFtpHelper();
		ftp.setConfig(new FtpHelperConfig("localhost", 21, "dacp", "dacp"));
		assertTrue(ftp.connect());
		ftp.upload(log, "/home/dacp/run-logs/P_I15_FTP_20240102.log");
		ftp.disconnect();
		call("/meta/parser", "cmd", "parserAct", "dealtype", "parserproclog", "host", "localhost", "port", "21", "username", "dacp",
				"password", "dacp", "remotepath", "/home/dacp/run-logs/P_I15_FTP_20240102.log", "localpath", new File(folder, "down.log").getPath(),
				"procname", "P_I15_FTP").andExpect(content().string("ok"));
		assertEquals(Arrays.asList("insert into dw.i15_f select c.id from ods.i15_g c"),
				db.queryForList("select sql_text from proc_step where proc_name='P_I15_FTP'", String.class));
		assertEquals(Arrays.asList("DW.I15_F<-ODS.I15_G"), tabLineage("P_I15_FTP"));
	}

	@Test
	public void refreshesTheDatabaseNamesOfProcedureSteps() throws Exception {
		procStep("P_I15_MIG", 2, "dataMigration", "{\"sourceDs\":\"ODS\",\"targetDs\":\"DW\",\"migInTabname\":\"t\",\"migDataSql\":\"select 1\"}");
		call("/meta/batchRefreshDBName").andExpect(jsonPath("$.responseCode").value("200"));
		assertEquals("ODS,DW", db.queryForObject("select dbname from proc_step where proc_name='P_I15_MIG'", String.class));
	}

	@Test
	public void checksLineageChainsDownToTheirFirstSources() throws Exception {
		db.update("delete from transdatamap where transname like 'P_I15_CHK%'");
		db.update("insert into transdatamap(transname,target,source) values ('P_I15_CHK1','RPT.I15_R','DW.I15_D'),('P_I15_CHK2','DW.I15_D','ODS.I15_O')");
		call("/meta/startcheckrela").andExpect(jsonPath("$.responseCode").value("200"));
		assertEquals(Arrays.asList("[RPT.I15_R, DW.I15_D, ODS.I15_O]"),
				db.queryForList("select distinct relalist from metaobj_rela where objname='RPT.I15_R'", String.class));
	}
}
