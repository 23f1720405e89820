package com.jalnovia.dacp.dataex.platform;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.crypto.cipher.AesCipher;
import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiBodyPrivageVo;
import com.jalnovia.dacp.dataex.application.jobs.CacheAutoRefreshJob;
import com.jalnovia.dacp.web.SessionKeyConstants;
import com.jalnovia.dacp.web.models.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The API portal (dataex.platform): trial calls, catalogue, permits, developer console, certificates, menus,
 * and the call statistics and reports.
 */
public class ApiPortalTest extends AbstractAppTest {

	@Before
	public void defineApis() throws Exception {
		db.execute("create table if not exists t8_customer (id int, name varchar(32), city varchar(16))");
		db.update("delete from t8_customer");
		db.update("insert into t8_customer values (1,'ann','sh'),(2,'bob','sh'),(3,'cat','bj')");
		for (String table : new String[] { "dacp_dataex_api_step", "dacp_dataex_apiparam", "dacp_dataex_api", "dacp_dataex_api_permit" }) {
			db.update("delete from " + table + " where api_id like 'T8A%'");
		}
		db.update("replace into dacp_dataex_enum values ('API_CATEGORY', 'T8C', '客户数据')");
		db.update("replace into dacp_dataex_user (user_id, user_name) values ('tester', 'Tester')");
		db.update("replace into dacp_dataex_app (app_key, app_label, user_id) values ('T8K1', 'app 1', 'tester'), ('T8K2', 'app 2', 'tester')");
		db.update("insert into dacp_dataex_api (api_id, api_label, request_url, category, state, create_dt) values "
				+ "('T8A1', '客户查询', 't8/customers', 'T8C', '发布', '2026-01-01'), ('T8A2', '客户数', 't8/count', 'T8C', '发布', '2026-01-02'), "
				+ "('T8A3', '草稿', 't8/draft', 'T8C', '草稿', '2026-01-03')");
		db.update("insert into dacp_dataex_apiparam (id, api_id, param, required, range_type, range_value) values ('T8P1', 'T8A1', 'city', '是', '枚举', 'sh,bj')");
		db.update("insert into dacp_dataex_api_step (step_id, api_id, step_inst, pre_steps_id, next_steps_id, step_cfg_val) values "
				+ "('T8S1', 'T8A1', 'authVerify', null, 'T8S2', null), ('T8S2', 'T8A1', 'paramCheck', 'T8S1', 'T8S3', '{}'), "
				+ "('T8S3', 'T8A1', 'apiModel', 'T8S2', 'T8S4', '{\"API_DATABASE\":\"METADB\",\"API_SQL\":\"select id, name from t8_customer where city=''@P{city}''\"}'), "
				+ "('T8S4', 'T8A1', 'resultBodyEncode', 'T8S3', null, null)");
		BeanFactory.getBean(CacheAutoRefreshJob.class).refreshCache();
	}

	@Test
	public void trialCallRunsTheStepsButAuthVerifyForASignedInUser() throws Exception {
		mvc.perform(get("/apiTest/t8/customers").session(signedIn()).param("city", "sh").param("sql", "select * from @T{c} t order by id"))
				.andExpect(content().string("[{\"id\":1,\"name\":\"ann\"},{\"id\":2,\"name\":\"bob\"}]"));
		mvc.perform(get("/apiTest/t8/customers").session(signedIn()).param("city", "xx")).andExpect(jsonPath("$.error_code").value("20002"));
		mvc.perform(get("/apiTest/t8/customers").param("city", "sh")).andExpect(status().is3xxRedirection());
	}

	@Test
	public void catalogueListsThePublishedApisFoundByCategoryAndLabel() throws Exception {
		mvc.perform(get("/dataex/api_catalog").session(signedIn()).param("category", "T8C"))
				.andExpect(model().attribute("page", hasProperty("totalElements", is(2L))))
				.andExpect(content().string(containsString("/dataex/apiDetail/T8A1")));
		mvc.perform(get("/dataex/api_catalog").session(signedIn()).param("category", "T8C").param("apiName", "查询"))
				.andExpect(model().attribute("page", hasProperty("totalElements", is(1L))));
		mvc.perform(get("/dataex/apiDetail/T8A1").session(signedIn())).andExpect(content().string(containsString("类别: 客户数据")));
	}

	@Test
	public void permitsAreAppliedForAndRevoked() throws Exception {
		mvc.perform(get("/dataex/authPrivage").session(signedIn()).param("apiId", "T8A1").param("appKeys", "T8K1", "T8K2"))
				.andExpect(jsonPath("$.code").value("0000"));
		mvc.perform(get("/dataex/getPrivage").session(signedIn()).param("apiId", "T8A1"))
				.andExpect(jsonPath("$.result").value(allOf(containsString("T8K1,"), containsString("T8K2,"))));
		mvc.perform(get("/dataex/api_catalog").session(signedIn()).param("category", "T8C")).andExpect(content().string(containsString("已申请")));
		mvc.perform(get("/dataex/unauthPrivage").session(signedIn()).param("apiId", "T8A1")).andExpect(jsonPath("$.code").value("0000"));
		mvc.perform(get("/dataex/getPrivage").session(signedIn()).param("apiId", "T8A1")).andExpect(jsonPath("$.result").value(""));
	}

	@Test
	public void developerConsoleRegistersAUserAndAnUpdateKeepsTheDate() throws Exception {
		db.update("delete from dacp_dataex_user where user_id = 'T8U'");
		MockHttpSession session = signedIn();
		mvc.perform(get("/dataex/dev_console/console_app_reg").session(session)).andExpect(status().isOk());
		mvc.perform(get("/dataex/dev_console/console_user_reg").session(session)).andExpect(content().string(containsString("data-aes-key")));
		String key = (String) session.getAttribute("aesKey");
		mvc.perform(post("/dataex/dev_console/user_reg").session(session).param("user_id", "T8U").param("user_name", "u8")
				.param("user_pwd", AesCipher.encrypt("pw8", key)).param("method", "add")).andExpect(content().string("success"));
		assertEquals(DesCipher.encrypt("pw8"), db.queryForObject("select user_pwd from dacp_dataex_user where user_id = 'T8U'", String.class));
		mvc.perform(get("/dataex/dev_console/console_user_reg_info").session(session)).andExpect(content().string(containsString("update")));
		mvc.perform(post("/dataex/dev_console/user_reg").session(session).param("user_id", "T8U").param("user_name", "u8b")
				.param("user_pwd", AesCipher.encrypt("pw8", key)).param("method", "update")).andExpect(content().string("success"));
		Map<String, Object> user = db.queryForMap("select user_name, create_dt from dacp_dataex_user where user_id = 'T8U'");
		assertEquals("u8b", user.get("user_name"));
		assertNotNull(user.get("create_dt"));
		mvc.perform(get("/dataex/dev_console/pwdEncrypt").session(session).param("pwd", "pw8")).andExpect(content().string(DesCipher.encrypt("pw8")));
	}

	@Test
	public void refreshSelfReloadsTheBodyPermitsWithoutDoublingThem() throws Exception {
		db.update("delete from dacp_dataex_apibody_permit where api_id = 'T8A1'");
		db.update("insert into dacp_dataex_apibody_permit (id, api_id, field) values ('T8B1', 'T8A1', 'id'), ('T8B2', 'T8A1', 'name')");
		for (int refresh = 0; refresh < 2; refresh++) {
			mvc.perform(get("/dataex/dev_console/refreshSelf").session(signedIn()).param("cache", "/DACP/DATAEX/CACHE/DACP_DATAEX_APIBODY_PRIVAGE"))
					.andExpect(content().string("success"));
			Thread.sleep(1000);
		}
		DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
		DataExApiBodyPrivageVo vo = cacheManager.<String, DataExApiBodyPrivageVo>getCache("DACP_DATAEX_APIBODY_PRIVAGE").get("T8A1");
		assertEquals(2, vo.getApiBodyPrivages().size());
	}

	@Test
	public void clientCertificateIsMadeOnceForAUser() throws Exception {
		String user = "t8cer" + System.currentTimeMillis();
		mvc.perform(get("/dataex/getClientCer").session(signedIn()).param("user", user).param("pwd", "secret8"))
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.url").value("download/" + user + ".zip"));
		// the link, relative to the job's URL, fetches the zip
		byte[] zip = mvc.perform(get("/dataex/download/" + user + ".zip").session(signedIn())).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsByteArray();
		ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip));
		assertEquals(user + ".p12", entries.getNextEntry().getName());
		mvc.perform(get("/dataex/getClientCer").session(signedIn()).param("user", user).param("pwd", "secret8"))
				.andExpect(jsonPath("$.message").value("用户名重复，请重新输入！"));
		new File("/tmp/dacp/static/dataex/download", user + ".zip").delete();
	}

	@Test
	public void menuHoldsTheActiveModelsOfTheUsersGroupAndTheOtherPagesShow() throws Exception {
		db.update("delete from metamodel where modelcode like 'T8M%'");
		db.update("insert into metamodel (modelcode, modelname, url, seq, state) values "
				+ "('T8M1', 'store', '/dataex/store', 1, '1'), ('T8M2', 'off', '/x', 2, '0'), ('T8M3', 'catalog', '/dataex/api_catalog', 3, '1')");
		db.update("replace into metagroupuser values ('T8G', 'T8OP')");
		db.update("replace into metapermission values ('T8G', 'T8M1'), ('T8G', 'T8M2')");
		MockHttpSession session = new MockHttpSession();
		session.setAttribute(SessionKeyConstants.USER, new User("T8OP", "operator"));
		mvc.perform(get("/dataex/operation").session(session))
				.andExpect(model().attribute("menu", allOf(containsString("T8M1"), not(containsString("T8M2")), not(containsString("T8M3")))));
		MockHttpSession withoutGroup = new MockHttpSession();
		withoutGroup.setAttribute(SessionKeyConstants.USER, new User("T8NOGROUP", "no group"));
		mvc.perform(get("/dataex/operation").session(withoutGroup)).andExpect(model().attribute("menu", "[]"));
		mvc.perform(get("/dataex/dataex/reports/summary").session(session)).andExpect(content().string(containsString("商品总数: 150")));
		mvc.perform(get("/dataex/mgrMenu").session(session)).andExpect(status().isOk());
		mvc.perform(get("/dataex").session(session)).andExpect(content().string(containsString("href=\"/dataex/api_catalog\"")));
	}

	@Test
	public void statisticsSumTheLoggedCallsOfTheLastHourAndDayOnce() throws Exception {
		long hour = System.currentTimeMillis() - 3600 * 1000L;
		String daily = "dacp_dataex_cdr_" + new SimpleDateFormat("yyyyMMdd").format(hour);
		String month = "dacp_dataex_cdr_" + new SimpleDateFormat("yyyyMM").format(hour);
		db.execute("create table if not exists " + daily + " like dacp_dataex_cdr");
		// the install makes the current month's table; in a month's first hour the hour that ended lies in the month before
		if (!month.endsWith(new SimpleDateFormat("yyyyMM").format(System.currentTimeMillis()))) {
			db.execute("create table if not exists " + month + " like dacp_dataex_cdr_sum");
		}
		db.update("delete from " + daily + " where api_id = 'T8A1'");
		Timestamp at = new Timestamp(hour);
		db.update("insert into " + daily + " (APP_KEY, api_id, ERR_CODE, RESP_TIME, CHARGING_TIMES, create_dt) values "
				+ "('T8K1', 'T8A1', 0, 10, 2, ?), ('T8K1', 'T8A1', 20002, 30, 0, ?), ('T8K1', 'T8A1', 0, 20, 2, ?)", at, at, at);
		for (int run = 0; run < 2; run++) {
			mvc.perform(get("/quartz/startAtOnce/DataExCdrMonthJob").session(signedIn())).andExpect(content().string("DataExCdrMonthJob success"));
		}
		Map<String, Object> row = db.queryForMap("select * from " + month + " where api_id = 'T8A1' and time_id = ?",
				new SimpleDateFormat("yyyyMMddHH").format(hour));
		assertEquals(3, row.get("req_times"));
		assertEquals(1, row.get("acc_err_times"));
		assertEquals(4, row.get("charging_times"));
		assertEquals(30L, row.get("max_resp_time"));

		long day = System.currentTimeMillis() - 24 * 3600 * 1000L;
		String dayId = new SimpleDateFormat("yyyyMMdd").format(day);
		String dayMonth = "dacp_dataex_cdr_" + new SimpleDateFormat("yyyyMM").format(day);
		db.execute("create table if not exists " + dayMonth + " like dacp_dataex_cdr_sum");
		db.update("delete from " + dayMonth + " where api_id = 'T8A1' and time_id like '" + dayId + "%'");
		db.update("insert into " + dayMonth + " (time_id, app_key, api_id, req_times, acc_err_times, biz_err_times, charging_times) values "
				+ "(?, 'T8K1', 'T8A1', 3, 1, 0, 4), (?, 'T8K1', 'T8A1', 2, 0, 0, 2)", dayId + "01", dayId + "02");
		for (int run = 0; run < 2; run++) {
			mvc.perform(get("/quartz/startAtOnce/DataExCdrSumJob").session(signedIn())).andExpect(content().string("DataExCdrSumJob success"));
		}
		row = db.queryForMap("select * from dacp_dataex_cdr_sum where api_id = 'T8A1' and time_id = ?", dayId);
		assertEquals(5, row.get("req_times"));
		assertEquals(6, row.get("charging_times"));
		mvc.perform(get("/quartz/startAtOnce/NoSuchJob").session(signedIn())).andExpect(content().string("NoSuchJob error"));
	}

	@Test
	public void callReportsOfYesterdayAndLastMonthAreWrittenToTheFtpServer() throws Exception {
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - 24 * 3600 * 1000L);
		db.execute("create table if not exists dacp_dataex_cdr_" + yesterday + " like dacp_dataex_cdr");
		db.update("delete from dacp_dataex_cdr_" + yesterday + " where api_id like 'T8A%'");
		db.update("insert into dacp_dataex_cdr_" + yesterday + " (APP_KEY, api_id, CHARGING_TIMES) values ('T8K1', 'T8A1', 2), ('T8K1', 'T8A1', 3), ('T8K2', 'T8A2', 1)");
		Calendar cal = Calendar.getInstance();
		String thisMonth = new SimpleDateFormat("yyyyMM").format(cal.getTime());
		cal.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyyMM").format(cal.getTime());
		db.execute("create table if not exists dacp_dataex_cdr_" + lastMonth + " like dacp_dataex_cdr_sum");
		db.update("delete from dacp_dataex_cdr_" + lastMonth + " where api_id like 'T8A%'");
		db.update("insert into dacp_dataex_cdr_" + lastMonth + " (time_id, app_key, api_id, charging_times) values (?, 'T8K1', 'T8A1', 5)", lastMonth + "0110");
		db.update("replace into dacp_dataex_api_unit_price values ('T8A1', 0.5, 0.06, 10)");
		db.update("update dacp_dataex_app set app_id = 'APP8', app_name = 'app eight' where app_key = 'T8K1'");
		FTPClient ftp = new FTPClient();
		ftp.connect("localhost");
		ftp.login("dacp", "dacp");
		ftp.makeDirectory("/home/dacp/call-reports");
		ftp.deleteFile("/home/dacp/call-reports/" + yesterday + ".txt");
		ftp.deleteFile("/home/dacp/call-reports/" + thisMonth + ".txt");
		mvc.perform(get("/quartz/startAtOnce/CdrLogUpdateFtpJob").session(signedIn())).andExpect(content().string("CdrLogUpdateFtpJob success"));
		mvc.perform(get("/quartz/startAtOnce/CdrLog2UpdateFtpJob").session(signedIn())).andExpect(content().string("CdrLog2UpdateFtpJob success"));
		ByteArrayOutputStream daily = new ByteArrayOutputStream();
		ftp.retrieveFile("/home/dacp/call-reports/" + yesterday + ".txt", daily);
		ByteArrayOutputStream monthly = new ByteArrayOutputStream();
		ftp.retrieveFile("/home/dacp/call-reports/" + thisMonth + ".txt", monthly);
		ftp.disconnect();
		assertEquals(yesterday + "\tT8A1\t5\n" + yesterday + "\tT8A2\t1\n", daily.toString());
		assertEquals(lastMonth + "\tT8A1\tapp eight\tAPP8\t5\tT8C\n", monthly.toString());
	}
}
