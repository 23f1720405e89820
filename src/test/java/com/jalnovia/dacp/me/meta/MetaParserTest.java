/*
 * Checks table and column lineage parsed by the program. Most cases seed procedure steps or pass
 * SQL as request parameters, call a /meta endpoint, and read the results from transdatamap
 * (tables) or transmap (columns). The call helper turns name/value pairs into a signed-in GET. The
 * procStep helper replaces all of a procedure's steps with one. tabLineage and colLineage format
 * rows as target<-source in sorted order. Parsed names come back upper-cased.
 */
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
 * Lineage parsing of me.meta: the new engine (/meta/parser/proc, /meta/parser/sql, the parserLog
 * task), the old console (/meta/parser?cmd=...), run-log loading, /meta/batchRefreshDBName and
 * /meta/startcheckrela. Procedures carry LINEAGE in their names.
 */
public class MetaParserTest extends AbstractAppTest {

	/**
	 * Both the new engine and the old console parse this statement, so both are held to the same
	 * lineage.
	 */
	private static final String ORDERS = "insert into dw.orders_d select o.id, o.amt from ods.orders o";

	/**
	 * Params alternate between name and value, so their count must be even.
	 */
	private ResultActions call(String url, String... params) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = get(url).session(signedIn());
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request);
	}

	/**
	 * Deleting every step of the procedure first leaves exactly one step, so reseeding is
	 * repeatable.
	 */
	private void procStep(String proc, int seq, String code, String sqlText) {
		db.update("delete from proc_step where proc_name=?", proc);
		db.update("insert into proc_step(proc_name,step_seq,step_code,sql_text) values(?,?,?,?)", proc, seq, code, sqlText);
	}

	/**
	 * Sorting by the joined string keeps list order stable for exact comparison.
	 */
	private List<String> tabLineage(String proc) {
		return db.queryForList("select concat(target,'<-',source) from transdatamap where transname=? order by 1", String.class, proc);
	}

	private List<String> colLineage(String proc) {
		return db.queryForList("select concat(targetdataname,'.',targetcolname,'<-',sourcedataname,'.',sourcecolname) from transmap"
				+ " where transname=? order by 1", String.class, proc);
	}

	@Test
	public void newEngineParsesAProcedureIntoTableAndColumnLineage() throws Exception {
		// The step payload carries the SQL and its source name. The alias o resolves to
		// ods.orders, giving one table row and one row per column.
		procStep("P_LINEAGE_ORDER", 1, "sql", "{\"sql\":\"" + ORDERS + "\",\"dsName\":\"DW\"}");
		call("/meta/parser/proc/P_LINEAGE_ORDER").andExpect(jsonPath("$.responseCode").value("200"));
		assertEquals(Arrays.asList("DW.ORDERS_D<-ODS.ORDERS"), tabLineage("P_LINEAGE_ORDER"));
		assertEquals(Arrays.asList("DW.ORDERS_D.AMT<-ODS.ORDERS.AMT", "DW.ORDERS_D.ID<-ODS.ORDERS.ID"), colLineage("P_LINEAGE_ORDER"));
	}

	@Test
	public void parsingAllProceduresTwiceKeepsOneRowPerRelation() throws Exception {
		procStep("P_LINEAGE_REPARSE_A", 1, "sql", "{\"sql\":\"insert into dw.reparse_a select x from ods.reparse_x\",\"dsName\":\"DW\"}");
		procStep("P_LINEAGE_REPARSE_B", 1, "sql", "{\"sql\":\"insert into dw.reparse_b select y from ods.reparse_y\",\"dsName\":\"DW\"}");
		// Parsing every procedure twice must not duplicate rows: each procedure still has exactly
		// one relation.
		call("/meta/parser/proc").andExpect(jsonPath("$.responseCode").value("200"));
		call("/meta/parser/proc").andExpect(jsonPath("$.responseCode").value("200"));
		assertEquals(Arrays.asList("DW.REPARSE_A<-ODS.REPARSE_X"), tabLineage("P_LINEAGE_REPARSE_A"));
		assertEquals(Arrays.asList("DW.REPARSE_B<-ODS.REPARSE_Y"), tabLineage("P_LINEAGE_REPARSE_B"));
	}

	@Test
	public void oneSqlAnswersItsRelationsEvenWithDotsInThePath() throws Exception {
		// The path variable holds a whole statement with dots. The answer lists each relation's
		// target and source.
		mvc.perform(get("/meta/parser/sql/mysql/{sql}", "insert into dw.path_target select a from ods.path_source").session(signedIn()))
				.andExpect(jsonPath("$.responseCode").value("200"))
				.andExpect(jsonPath("$.responseMessage[0].target").value("DW.PATH_TARGET"))
				.andExpect(jsonPath("$.responseMessage[0].source").value("ODS.PATH_SOURCE"));
	}

	@Test
	public void parserLogRunsAsATask() throws Exception {
		db.update("replace into dag_job_cfg values ('LINEAGE_LOG_JOB', 'com.jalnovia.dacp.me.meta.controller.MetaParserController', 'parserLog')");
		// in_sql yields the procedure name and its SQL text. The "DW:" prefix gives the
		// unqualified source table the schema DW, as the expected lineage shows.
		db.update("replace into dag_task_cfg values ('LINEAGE_LOG_TASK', 'parse log', 'LINEAGE_LOG_JOB', ?, '1')", "{\"parser_type\":\"log\",\"objname\":\"proc_name\","
				+ "\"sql_location\":\"sql_text\",\"in_sql\":\"select 'P_LINEAGE_TASK' proc_name, 'DW:insert into dw.task_log_d select k from task_log_src' sql_text\"}");
		call("/task/webservice/invoke/LINEAGE_LOG_TASK").andExpect(jsonPath("$.code").value("200"));
		assertEquals(Arrays.asList("DW.TASK_LOG_D<-DW.TASK_LOG_SRC"), tabLineage("P_LINEAGE_TASK"));
	}

	@Test
	public void parserActionRunsAsATaskBetweenNamedDataSources() throws Exception {
		procStep("P_LINEAGE_COPY", 1, "sql", "{\"sql\":\"insert into dw.copy_target select a from ods.copy_source\",\"dsName\":\"DW\"}");
		// Parsing first fills transdatamap with the row that the copy task then moves.
		call("/meta/parser/proc/P_LINEAGE_COPY").andExpect(jsonPath("$.responseCode").value("200"));
		com.jalnovia.dacp.jdbc.JdbcTemplate src = new com.jalnovia.dacp.jdbc.JdbcTemplate("TESTSRC");
		src.execute("create table if not exists copied_lineage (target varchar(256), source varchar(256))");
		db.update("replace into dag_job_cfg values ('LINEAGE_COPY_JOB', 'com.jalnovia.dacp.me.meta.parser.MainParser', 'ParserAction')");
		// The task reads lineage rows from the default database and writes them into a table of
		// the TESTSRC source.
		db.update("replace into dag_task_cfg values ('LINEAGE_COPY_TASK', 'copy lineage', 'LINEAGE_COPY_JOB', ?, '1')", "{\"dealtype\":\"transdata\",\"sourdb\":\"defaultDB\","
				+ "\"soursql\":\"select target, source from transdatamap where transname='P_LINEAGE_COPY'\",\"targetdb\":\"TESTSRC\","
				+ "\"targettab\":\"copied_lineage\",\"targetfield\":\"target,source\",\"replace\":\"y\"}");
		call("/task/webservice/invoke/LINEAGE_COPY_TASK").andExpect(jsonPath("$.code").value("200"));
		assertEquals(Arrays.asList("DW.COPY_TARGET<-ODS.COPY_SOURCE"), src.queryForList("select concat(target,'<-',source) from copied_lineage", String.class));
	}

	@Test
	public void failedCopyWithReplaceKeepsTheTargetRows() throws Exception {
		// A five-character column makes the 16-character value below fail on insert.
		db.execute("create table if not exists copied_short (v varchar(5))");
		db.update("delete from copied_short");
		db.update("insert into copied_short values ('old')");
		call("/meta/parser", "cmd", "parserAct", "dealtype", "transdata", "sourdb", "defaultDB", "targetdb", "defaultDB",
				"soursql", "select 'longer than five'", "targettab", "copied_short", "targetfield", "v", "replace", "y");
		// Even with replace set to y, the failed copy leaves the old row in place.
		assertEquals(Arrays.asList("old"), db.queryForList("select v from copied_short", String.class));
	}

	@Test
	public void oldConsoleParsesSqlThroughWithSubqueryAndUnion() throws Exception {
		call("/meta/parser", "cmd", "ParserSql", "procname", "P_LINEAGE_OLD", "sqltext", ORDERS).andExpect(content().string("ok"));
		assertEquals(Arrays.asList("DW.ORDERS_D<-ODS.ORDERS"), tabLineage("P_LINEAGE_OLD"));
		assertEquals(Arrays.asList("DW.ORDERS_D.AMT<-ODS.ORDERS.AMT", "DW.ORDERS_D.ID<-ODS.ORDERS.ID"), colLineage("P_LINEAGE_OLD"));

		// A CTE, a grouped subquery and a UNION ALL feed one insert. K comes from the ids of
		// mix_orders and mix_cash. V comes from summed mix_sales amounts and mix_cash amounts.
		call("/meta/parser", "cmd", "ParserSql", "procname", "P_LINEAGE_MIX", "sqltext", "insert into dw.mix_totals(k,v) with w as (select id, amt from ods.mix_orders)"
				+ " select w.id, s.total from w join (select cid, sum(amt) total from ods.mix_sales group by cid) s on w.id = s.cid"
				+ " union all select c.id, c.amt from ods.mix_cash c");
		assertEquals(Arrays.asList("DW.MIX_TOTALS<-ODS.MIX_CASH", "DW.MIX_TOTALS<-ODS.MIX_ORDERS", "DW.MIX_TOTALS<-ODS.MIX_SALES"), tabLineage("P_LINEAGE_MIX"));
		assertEquals(Arrays.asList("DW.MIX_TOTALS.K<-ODS.MIX_CASH.ID", "DW.MIX_TOTALS.K<-ODS.MIX_ORDERS.ID", "DW.MIX_TOTALS.V<-ODS.MIX_CASH.AMT",
				"DW.MIX_TOTALS.V<-ODS.MIX_SALES.AMT"), colLineage("P_LINEAGE_MIX"));
	}

	@Test
	public void regexFallbackFindsCommaSeparatedTablesAndFromWithoutWhere() throws Exception {
		db.update("delete from transdatamap_tmp where transname='P_LINEAGE_ZB'");
		// objdefsql returns one row whose second field holds two statements separated by a
		// semicolon. The comma join yields zb_a and zb_b, and the second statement, which has no
		// WHERE clause, yields zb_c.
		call("/meta/parser", "cmd", "parserAct", "dealtype", "zbparser", "dbtype", "mysql", "objdefsql",
				"select 'P_LINEAGE_ZB', 'insert into dw.zb_d(k) select a.k from ods.zb_a a, ods.zb_b b where a.k = b.k;insert into dw.zb_d(k) select k from ods.zb_c', null, '1'");
		assertEquals(Arrays.asList("DW.ZB_D<-ODS.ZB_A", "DW.ZB_D<-ODS.ZB_B", "DW.ZB_D<-ODS.ZB_C"),
				db.queryForList("select distinct concat(target,'<-',source) from transdatamap_tmp where transname='P_LINEAGE_ZB' order by 1", String.class));
	}

	@Test
	public void oldConsoleFormatsAndDescribesSql() throws Exception {
		// PrettySql upper-cases keywords and puts each clause on its own line.
		call("/meta/parser", "cmd", "PrettySql", "dbtype", "mysql", "sqltext", "select a,b from t where c=1")
				.andExpect(content().string("SELECT a,\n  b\nFROM t\nWHERE c = 1"));
		call("/meta/parser", "cmd", "SqlXML", "dbtype", "db2", "sqltext", "select a from t")
				.andExpect(content().string("<?xml version=\"1.0\" encoding=\"UTF-8\"?><sqlscript><selectSqlStatement text=\"SELECT a FROM t\">"
						+ "<resultColumn text=\"a\"><expression text=\"a\"></expression></resultColumn><join text=\"t\"></join><table text=\"t\">"
						+ "</table></selectSqlStatement></sqlscript>"));
		// The answer maps each table to the columns it uses, including the join columns. The JSON
		// is compared leniently, so key and element order do not matter.
		call("/meta/parser", "cmd", "parserSelectSql", "sqlText", "select o.id, c.name from ods.o o join ods.c c on o.cid = c.id limit 5")
				.andExpect(content().json("{\"ods.o\":[\"cid\",\"id\"],\"ods.c\":[\"id\",\"name\"]}"));
	}

	@Test
	public void runLogsLoadFromALocalFolderAndFromFtp() throws Exception {
		File folder = Files.createTempDirectory("qh-run-logs").toFile();
		// The file name carries the procedure and the cycle id, and the SQL sits between the [SQL]
		// markers.
		Files.write(new File(folder, "P_LINEAGE_QH_20240101.log").toPath(),
				"prog_name= P_LINEAGE_QH\n[SQL]\ninsert into dw.qh_log_d select b.x from ods.qh_log_src b\n[/SQL]\n".getBytes(StandardCharsets.UTF_8));
		// The folder is passed with a trailing separator. The parser class reads files in the
		// format written above.
		call("/meta/parser", "cmd", "parserAct", "dealtype", "getproclog", "localfile", folder.getPath() + File.separator,
				"parserclass", "sqlParser.ProcLogParserqh");
		// The row stores the procedure, the cycle id taken from the file name, and the SQL text.
		assertEquals(Arrays.asList("P_LINEAGE_QH/20240101/insert into dw.qh_log_d select b.x from ods.qh_log_src b"),
				db.queryForList("select concat(proc_name,'/',cycle_id,'/',sql_text) from proc_step_log_tmp", String.class));

		File log = new File(folder, "P_LINEAGE_FTP_20240102.log");
		// This log uses a different format, with one "execsql:" line per statement.
		Files.write(log.toPath(), "10:00 execsql: insert into dw.ftp_log_d select c.id from ods.ftp_log_src c\n".getBytes(StandardCharsets.UTF_8));
		FtpHelper ftp = FtpHelper.getFtpHelper();
		ftp.setConfig(new FtpHelperConfig("localhost", 21, "dacp", "dacp"));
		assertTrue(ftp.connect());
		ftp.upload(log, "/home/dacp/run-logs/P_LINEAGE_FTP_20240102.log");
		ftp.disconnect();
		// The endpoint downloads the uploaded log to localpath, stores its SQL as steps of the
		// named procedure, and parses their lineage.
		call("/meta/parser", "cmd", "parserAct", "dealtype", "parserproclog", "host", "localhost", "port", "21", "username", "dacp",
				"password", "dacp", "remotepath", "/home/dacp/run-logs/P_LINEAGE_FTP_20240102.log", "localpath", new File(folder, "down.log").getPath(),
				"procname", "P_LINEAGE_FTP").andExpect(content().string("ok"));
		assertEquals(Arrays.asList("insert into dw.ftp_log_d select c.id from ods.ftp_log_src c"),
				db.queryForList("select sql_text from proc_step where proc_name='P_LINEAGE_FTP'", String.class));
		assertEquals(Arrays.asList("DW.FTP_LOG_D<-ODS.FTP_LOG_SRC"), tabLineage("P_LINEAGE_FTP"));
	}

	@Test
	public void refreshesTheDatabaseNamesOfProcedureSteps() throws Exception {
		// A dataMigration step names its source and target data sources in its JSON.
		procStep("P_LINEAGE_MIG", 2, "dataMigration", "{\"sourceDs\":\"ODS\",\"targetDs\":\"DW\",\"migInTabname\":\"t\",\"migDataSql\":\"select 1\"}");
		call("/meta/batchRefreshDBName").andExpect(jsonPath("$.responseCode").value("200"));
		// The refresh writes both names into dbname, source first, then target.
		assertEquals("ODS,DW", db.queryForObject("select dbname from proc_step where proc_name='P_LINEAGE_MIG'", String.class));
	}

	@Test
	public void checksLineageChainsDownToTheirFirstSources() throws Exception {
		db.update("delete from transdatamap where transname like 'P_LINEAGE_CHK%'");
		// Two links form a chain: report from detail, and detail from origin.
		db.update("insert into transdatamap(transname,target,source) values ('P_LINEAGE_CHK1','RPT.CHAIN_REPORT','DW.CHAIN_DETAIL'),('P_LINEAGE_CHK2','DW.CHAIN_DETAIL','ODS.CHAIN_ORIGIN')");
		call("/meta/startcheckrela").andExpect(jsonPath("$.responseCode").value("200"));
		// The check follows the chain down to its first source and stores the whole path, starting
		// from the report, in relalist.
		assertEquals(Arrays.asList("[RPT.CHAIN_REPORT, DW.CHAIN_DETAIL, ODS.CHAIN_ORIGIN]"),
				db.queryForList("select distinct relalist from metaobj_rela where objname='RPT.CHAIN_REPORT'", String.class));
	}
}
