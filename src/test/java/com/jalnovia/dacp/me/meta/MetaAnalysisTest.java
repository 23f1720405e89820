/*
 * Each test first deletes leftovers and then seeds its own rows under names marked TT16, so reruns
 * start from the same data. It calls an endpoint or task and reads the outcome back from the
 * result tables rather than the response body. Tasks go through the task helper, which configures
 * them and invokes them through the trigger.
 */
package com.jalnovia.dacp.me.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Model similarity, KPI relations, application take-offline, lineage depth and heat, and the
 * check and statistics tasks.
 */
public class MetaAnalysisTest extends AbstractAppTest {

	@Test
	public void tablesWithTheSameColumnsAreFullySimilar() throws Exception {
		// Two tables in a dbname of their own, each with one identical column, so their similarity
		// must come out as 1.0.
		db.update("delete from tablefile where dbname='SIM_TT16'");
		db.update("delete from column_val where xmlid in ('TT16S1','TT16S2')");
		db.update("insert into tablefile(xmlid,dataname,datacnname,dbname) values('TT16S1','A','甲','SIM_TT16'),('TT16S2','B','乙','SIM_TT16')");
		db.update("insert into column_val(xmlid,colname,colcnname,datatype,length,remark) values"
				+ "('TT16S1','ID','编号','INT','10',''),('TT16S2','ID','编号','INT','10','')");
		// The response is not checked here, because the result is read from dag_simi_model.
		mvc.perform(get("/meta/model/simi/analys").session(signedIn()).param("db_scope", "dbnames").param("val", "SIM_TT16"));
		Map<String, Object> simi = db.queryForMap("select * from dag_simi_model where dbname='SIM_TT16'");
		assertEquals(1.0, ((Number) simi.get("similarity")).doubleValue(), 0.001);
		String dtl = mvc.perform(get("/meta/model/simi/dtl").session(signedIn()).param("id", (String) simi.get("id")).param("dataname", "A"))
				.andReturn().getResponse().getContentAsString();
		assertTrue(dtl, dtl.contains("编号"));
		// The row is deleted before the task runs, so the count of 1 below comes from simiGen
		// alone.
		db.update("delete from dag_simi_model where dbname='SIM_TT16'");
		task("TT16SIM", "com.jalnovia.dacp.me.meta.dataanalysis.MetaModelAnalysis", "simiGen", "{\"db_scope\":\"dbnames\",\"val\":\"SIM_TT16\"}");
		assertEquals(1, (int) db.queryForObject("select count(*) from dag_simi_model where dbname='SIM_TT16'", Integer.class));
	}

	@Test
	public void kpiNamesakesAndScopesOfAComputedKpi() throws Exception {
		db.update("delete from dag_meta_zb where zb_code like 'KTT16%'");
		db.update("delete from kpi_scope_def where kpi_scope_code like 'S_TT16%'");
		// The two scope KPIs share the segment TT16收入. KTT16C is computed from them by the formula
		// (KTT16A+KTT16B)*2 in its tech_descr.
		db.update("insert into dag_meta_zb(xmlid,zb_code,zb_name,zb_type,zb_dim,zb_scope_code,segment,tech_descr,create_date) values"
				+ "('KTT16A','KTT16A','TT16收入出账','scope','TT16月','S_TT16A','TT16收入',null,'2024-01-01'),"
				+ "('KTT16B','KTT16B','TT16收入合计','scope','TT16日','S_TT16B','TT16收入',null,'2024-01-01'),"
				+ "('KTT16C','KTT16C','TT16总量','cal','TT16季',null,'TT16总量','(KTT16A+KTT16B)*2',null)");
		db.update("insert into kpi_scope_def values('S_TT16A','select 1'),('S_TT16B','select 2')");
		// The name analysis of KTT16A is expected to return two entries.
		mvc.perform(get("/meta/zb/simi/nameAnalysisByZbCode/KTT16A").session(signedIn())).andExpect(jsonPath("$.length()").value(2));
		// The process analysis of KTT16C is expected to resolve both KPIs of its formula, in
		// order, to their scope codes and scope SQL.
		mvc.perform(get("/meta/zb/simi/processAnalysisByZbCode/KTT16C").session(signedIn()))
				.andExpect(jsonPath("$[0].zb_scope_code").value("S_TT16A"))
				.andExpect(jsonPath("$[1].zb_scope_sql").value("select 2"));
	}

	@Test
	public void applicationModelsAndLineageStatistics() throws Exception {
		db.update("delete from transdatamap where transname like 'P_TT16%'");
		db.update("delete from dacp_app_info where appcode='APP_TT16A'");
		db.update("delete from app_source_analys where appcode='APP_TT16A'");
		// The lineage runs from A to B, then from B to both C and D. The application uses A and B.
		db.update("insert into transdatamap(transname,source,target) values('P_TT16A','TT16.A','TT16.B'),('P_TT16B','TT16.B','TT16.C'),('P_TT16C','TT16.B','TT16.D')");
		db.update("insert into dacp_app_info values('APP_TT16A','报表','TT16.A,TT16.B','')");
		mvc.perform(get("/applife/analys").session(signedIn()).param("appcode", "APP_TT16A"));
		Map<String, Object> offline = new HashMap<String, Object>();
		// Source names come back without the TT16. prefix, so the rows are keyed by A and B.
		for (Map<String, Object> row : db.queryForList("select source_name,permitoffline from app_source_analys where appcode='APP_TT16A'")) {
			offline.put((String) row.get("source_name"), row.get("permitoffline"));
		}
		// A is expected to be allowed offline (Y) and B not (N).
		assertEquals("Y", offline.get("A"));
		assertEquals("N", offline.get("B"));

		// Starts the depth and heat analysis. A is expected to have one ETL step and two
		// downstream base steps. B, which is in three lineage rows (target of one, source of two),
		// is expected to have a heat of 3.
		mvc.perform(get("/dataanalysis/starttask").session(signedIn())).andExpect(jsonPath("$.responseCode").value("200"));
		Map<String, Object> depth = db.queryForMap("select * from tabactive where dataname='TT16.A'");
		assertEquals(1, depth.get("d_etltimes"));
		assertEquals(2, depth.get("d_base1times"));
		assertEquals(3, (int) db.queryForObject("select times from tabactive_heat_degree where dataname='TT16.B'", Integer.class));
	}

	@Test
	public void applicationModelMadeByADottedProcedureGoesOnUpstream() throws Exception {
		db.update("delete from transdatamap where transname in ('DB.P_TT16X','P_TT16Y')");
		db.update("delete from dacp_app_info where appcode='APP_TT16X'");
		// The first procedure name carries the prefix DB. and makes XM, which the application
		// uses. Its upstream table XS must still be judged removable, so the dot must not stop the
		// walk upstream.
		db.update("insert into transdatamap(transname,source,target) values('DB.P_TT16X','TT16.XS','TT16.XM'),('P_TT16Y','TT16.XM','TT16.XT')");
		db.update("insert into dacp_app_info values('APP_TT16X','报表','TT16.XM','')");
		mvc.perform(get("/applife/analys").session(signedIn()).param("appcode", "APP_TT16X"));
		assertEquals("Y", db.queryForObject("select permitoffline from app_source_analys where appcode='APP_TT16X' and source_name='XS'", String.class));
	}

	@Test
	public void isolatedTablesAndCollectionStatisticsTasks() throws Exception {
		db.update("delete from tablefile where dbname='STAT_TT16'");
		db.update("delete from dag_clt_version where xmlid='CTT16'");
		db.update("delete from tableall_cj where collectno='CTT16'");
		// ALONE is the only table of its dbname, and the check task is expected to list it in
		// dag_check_isolate.
		db.update("insert into tablefile(xmlid,dataname,dbname,level_val,rownum_val) values('TT16I','ALONE','STAT_TT16','ODS',7)");
		// The collection's operatetime gives the day under which the collection statistics are
		// filed, read back below as optime in compact form.
		db.update("insert into dag_clt_version(xmlid,dbname,operatetime,islatest) values('CTT16','STAT_TT16','2024-01-05 10:00:00','yes')");
		db.update("insert into tableall_cj(xmlid,dbname,modeltab,dataname,rownum_val,collectno) values('x','STAT_TT16','ALONE','ALONE',7,'CTT16')");
		task("TT16CHK", "com.jalnovia.dacp.me.meta.check.CheckService", "start", "{\"cycle\":\"day\"}");
		assertEquals("ALONE", db.queryForObject("select dataname from dag_check_isolate where xmlid='TT16I'", String.class));
		String stat = "com.jalnovia.dacp.me.meta.analysis.DataAnalysisService";
		task("TT16MOD", stat, "analysisModel", "{\"cycle\":\"day\"}");
		Map<String, Object> view = db.queryForMap("select * from dag_meta_view where dbname='STAT_TT16'");
		// The model statistics are expected to take level and row count from the tablefile row:
		// ODS and 7.
		assertEquals("ODS", view.get("level_val"));
		assertEquals(7.0, ((Number) view.get("record_num")).doubleValue(), 0);
		task("TT16ANA", stat, "analysis", "{\"collectNo\":\"CTT16\",\"cycle\":\"day\"}");
		assertEquals(1, (int) db.queryForObject("select table_num from dag_meta_table_indicator where dbname='STAT_TT16' and optime='20240105'", Integer.class));
		// The examine task is only checked for a 200 answer inside the helper.
		task("TT16EXA", "com.jalnovia.dacp.me.meta.examine.ExamineService", "start", "{\"dbName\":\"STAT_TT16\"}");
	}

	/** Configures the task id as class.method(params) and runs it as the task trigger does. */
	private void task(String id, String clazz, String method, String params) throws Exception {
		// replace into makes reruns overwrite the job and task of the same id. The id also serves
		// as task name and job id.
		db.update("replace into dag_job_cfg(xmlid,clazz,method) values(?,?,?)", id, clazz, method);
		db.update("replace into dag_task_cfg(xmlid,taskname,jobid,params) values(?,?,?,?)", id, id, id, params);
		// Each call fails the test unless the trigger answers code 200.
		mvc.perform(get("/task/webservice/invoke/" + id).session(signedIn())).andExpect(jsonPath("$.code").value("200"));
	}
}
