/*
 * Seeds a small income model and checks the fluctuation analysis of /olapcheck. The model has two
 * days of amounts by area, registered with a time dimension, an indicator and one plain dimension.
 * The tests read the summary and per-member rows the analysis writes, then fetch them back through
 * /olapquery in both of its request shapes. The setup runs before each test and clears earlier
 * results, so each run starts from the same state.
 */
package com.jalnovia.dacp.stat.olapcheck;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class OlapCheckControllerTest extends AbstractAppTest {

	@Before
	public void model() {
		db.execute("create table if not exists t_olap_income (optime varchar(8), area varchar(8), amt decimal(12,2))");
		db.update("delete from t_olap_income");
		// On 20240130 the amounts are A 100, B 50 and C 30, a total of 180. On 20240131 they are A
		// 120, B 40 and D 10, a total of 170. C disappears and D appears.
		db.update("insert into t_olap_income values ('20240130','A',100), ('20240130','B',50), ('20240130','C',30), "
				+ "('20240131','A',120), ('20240131','B',40), ('20240131','D',10)");
		// REPLACE keeps the single model row idempotent. The attribute types mark optime as the
		// time dimension, amt as the indicator and area as a dimension.
		db.update("replace into busi_modellist values ('M_INCOME', '收入', 't_olap_income')");
		db.update("delete from busi_modelattr where modelcode='M_INCOME'");
		db.update("insert into busi_modelattr (modelcode, attrcode, datatype, attrtype) values ('M_INCOME', 'optime', 'string', '维度-时间'), "
				+ "('M_INCOME', 'amt', 'decimal', '指标'), ('M_INCOME', 'area', 'string', '维度')");
		db.update("delete from minder_olapdim_chkinfo where olapcode='M_INCOME'");
		db.update("delete from minder_olapdim_chkdetail where olapcode='M_INCOME'");
	}

	@Test
	public void analysesTheFluctuationOfAnIndicatorAndAnswersQueriesOnIt() throws Exception {
		// No compare day is passed, yet the assertions measure against 20240130, so the previous
		// day is used.
		mvc.perform(get("/olapcheck").session(signedIn()).param("olapcode", "M_INCOME").param("optime", "20240131"))
				.andExpect(content().string("finish"));
		Map<String, Object> sum = db.queryForMap("select val, pval, drate from minder_olapdim_chkdetail where olapcode='M_INCOME' and dimcode='sum'");
		assertEquals(170.0, sum.get("val"));
		// The change rate is (170 - 180) / 180, which equals -10/180.
		assertEquals(-10 / 180.0, (Double) sum.get("drate"), 1e-9);
		Map<String, Object> area = db.queryForMap("select * from minder_olapdim_chkinfo where olapcode='M_INCOME' and dimcode='area'");
		// Four members (A, B, C and D) across both days, with D's 10 taken as a share of today's
		// 170 and C's 30 as a share of yesterday's 180.
		assertEquals(4, area.get("membernum"));
		assertEquals(10 / 170.0, (Double) area.get("addmember_valrate"), 1e-9);
		assertEquals(30 / 180.0, (Double) area.get("delmember_valrate"), 1e-9);
		// A rose the most, by 20, and C fell the most, by 30 to nothing.
		assertEquals("A", area.get("firstincrease_code"));
		assertEquals(2, area.get("firstincrease_rateindex"));
		assertEquals("C", area.get("firstdecline_code"));
		assertEquals(1, area.get("firstdecline_rateindex"));

		// With an explicit compare day the reply is "finished", not the "finish" of the run above.
		mvc.perform(get("/olapcheck").session(signedIn()).param("olapcode", "M_INCOME").param("optime", "20240131").param("comparetime", "20240130"))
				.andExpect(content().string("finished"));

		// The body can be an object with a paras list. A map entry returns the single row as an
		// object under its paraname.
		mvc.perform(get("/olapquery").session(signedIn()).param("json",
				"{\"paras\":[{\"paraname\":\"sum\",\"paratype\":\"map\",\"sql\":\"select val from minder_olapdim_chkdetail where olapcode='M_INCOME' and dimcode='sum'\"}]}"))
				.andExpect(jsonPath("$.root[0].sum.val").value(170.0));
		// A bare array is also accepted. An array entry returns all rows, sorted by itemcode as A,
		// B, C and D, so index 2 is the dropped C and index 3 is the new D.
		mvc.perform(get("/olapquery").session(signedIn()).param("json",
				"[{\"paraname\":\"items\",\"paratype\":\"array\",\"sql\":\"select itemcode, isnew from minder_olapdim_chkdetail where olapcode='M_INCOME' and dimcode='area' order by itemcode\"}]"))
				.andExpect(jsonPath("$.root[0].items[2].isnew").value("del"))
				.andExpect(jsonPath("$.root[0].items[3].isnew").value("add"));
	}

	@Test
	public void aDayWithoutDataGivesEmptyDimensions() throws Exception {
		mvc.perform(get("/olapcheck").session(signedIn()).param("olapcode", "M_INCOME").param("optime", "20230101"))
				.andExpect(content().string("finish"));
		// For a day with no rows the sum is still written, as 0.
		assertEquals(0.0, db.queryForObject("select val from minder_olapdim_chkdetail where olapcode='M_INCOME' and dimcode='sum'", Double.class), 0);
	}
}
