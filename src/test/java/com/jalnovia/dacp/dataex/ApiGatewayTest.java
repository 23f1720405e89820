package com.jalnovia.dacp.dataex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExAppVo;
import com.jalnovia.dacp.dataex.application.jobs.CacheAutoRefreshJob;
import com.jalnovia.dacp.dataex.application.jobs.HdfsLogSaveJob;
import com.jalnovia.dacp.dataex.application.services.DataExCdrTableName;
import com.jalnovia.dacp.dataex.application.utils.hdfs.HDFSOp;
import com.jalnovia.dacp.dataex.application.utils.hdfs.HdfsConf;
import com.jalnovia.dacp.util.JsonHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.Cookie;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The API gateway (dataex.application): routed calls through the steps, the cache refresh over ZooKeeper, the
 * call log, the FTP upload proxy and the load-balancer probe.
 */
public class ApiGatewayTest extends AbstractAppTest {

	private static final String FTP_DIR = "/home/dacp/api-files";

	@Before
	public void defineApis() throws Exception {
		db.execute("create table if not exists t_gateway_user (id int, name varchar(32), org varchar(8))");
		db.update("delete from t_gateway_user");
		db.update("insert into t_gateway_user values (1,'ann','10'),(2,'bob','10'),(3,'cat','20')");
		db.update("delete from dacp_dataex_api_step where api_id like 'T7%'");
		db.update("delete from dacp_dataex_apiparam where api_id like 'T7%'");
		db.update("delete from dacp_dataex_api where api_id like 'T7%'");
		db.update("replace into dacp_dataex_user (user_id, user_name, user_pwd) values ('T7U', 'tester', 'uX4xRq3/aX8=')");
		db.update("replace into dacp_dataex_app (app_key, user_id) values ('T7K', 'T7U')");
		db.update("insert into dacp_dataex_api (api_id, request_url) values ('T7A', '/t7/users'), ('T7F', 't7/file')");
		db.update("insert into dacp_dataex_apiparam (id, api_id, param, required, range_type, range_value) values ('T7P', 'T7A', 'org', '是', '枚举', '10,20')");
		db.update("insert into dacp_dataex_api_step (step_id, api_id, step_inst, pre_steps_id, next_steps_id, step_cfg_val) values "
				+ "('T7S4', 'T7A', 'resultBodyEncode', 'T7S3', null, null), ('T7S1', 'T7A', 'authVerify', null, 'T7S2', null), "
				+ "('T7S2', 'T7A', 'paramCheck', 'T7S1', 'T7S3', '{}'), "
				+ "('T7S3', 'T7A', 'apiModel', 'T7S2', 'T7S4', '{\"API_DATABASE\":\"METADB\",\"API_SQL\":\"select id, name from t_gateway_user where org=@P{org}\"}'), "
				+ "('T7F1', 'T7F', 'authVerify', null, 'T7F2', null), ('T7F2', 'T7F', 'fileProxy', 'T7F1', null, '{\"servaddr\":\"ftp://dacp:dacp@localhost/api-files/\"}')");
		BeanFactory.getBean(CacheAutoRefreshJob.class).refreshCache();
	}

	private String token() throws Exception {
		String body = mvc.perform(get("/api/auth").param("userId", "T7U").param("pwd", "dacp")).andReturn().getResponse().getContentAsString();
		return (String) JsonHelper.getInstance().read(body, Map.class).get("token");
	}

	private FTPClient ftp() throws Exception {
		FTPClient ftp = new FTPClient();
		ftp.connect("localhost");
		ftp.login("dacp", "dacp");
		ftp.makeDirectory(FTP_DIR);
		return ftp;
	}

	private void putFtpFile() throws Exception {
		FTPClient ftp = ftp();
		ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
		ftp.storeFile(FTP_DIR + "/t7.txt", new ByteArrayInputStream("a\nb\n".getBytes()));
		ftp.disconnect();
	}

	@Test
	public void callWithAppKeyAndTokenAnswersModelRowsAndFtpFile() throws Exception {
		String token = token();
		mvc.perform(get("/api/t7/users").param("appKey", "T7K").param("token", token).param("org", "10")
				.param("sql", "select * from @T{u} t order by id"))
				.andExpect(header().string("x-dacp-OpenApiId", "T7A"))
				.andExpect(content().string("[{\"id\":1,\"name\":\"ann\"},{\"id\":2,\"name\":\"bob\"}]"));
		// callers on the IP whitelist are known by the app's user, who must hold the app's key
		DataExAppVo app = BeanFactory.getBean(DataExCacheManager.class).<String, DataExAppVo>getCache("DACP_DATAEX_APP").get("T7K");
		assertTrue(app.getUser().getAppKeys().contains("T7K"));

		putFtpFile();
		mvc.perform(get("/api/t7/file").param("appKey", "T7K").param("token", token).param("filePath", "t7.txt"))
				.andExpect(header().string("x-dacp-charging_times", "2"))
				.andExpect(header().string("Content-Disposition", "attachment; filename=\"t7.txt\""))
				.andExpect(content().string("a\nb\n"));
	}

	@Test
	public void callsFailingTheStepsAreRefusedWithTheirCodes() throws Exception {
		String token = token();
		mvc.perform(get("/api/t7/users").param("appKey", "T7K").param("org", "10"))
				.andExpect(jsonPath("$.error_code").value("10101"));
		mvc.perform(get("/api/t7/users").param("appKey", "OTHER").param("token", token).param("org", "10"))
				.andExpect(jsonPath("$.error_code").value("10105"));
		mvc.perform(get("/api/t7/users").param("appKey", "T7K").param("token", token).param("org", "30"))
				.andExpect(jsonPath("$.error_code").value("20002"));
		mvc.perform(get("/api/t7/file").param("appKey", "T7K").param("token", token).param("filePath", "../h.txt"))
				.andExpect(jsonPath("$.error_code").value("10202"));
		mvc.perform(get("/api/t7/none")).andExpect(jsonPath("$.error_code").value("10103"));
		mvc.perform(get("/api/auth").param("userId", "T7U").param("pwd", "wrong"))
				.andExpect(jsonPath("$.error_code").value("10102"));
	}

	@Test
	public void zooKeeperNodeChangeReloadsTheApiCache() throws Exception {
		db.update("insert into dacp_dataex_api (api_id, request_url) values ('T7N', '/t7/new')");
		db.update("delete from dacp_dataex_api where api_id='T7F'");
		final CountDownLatch connected = new CountDownLatch(1);
		ZooKeeper zk = new ZooKeeper(Configuration.getInstance().getProperty("dacp.refresh.zookeeper.connect"), 30000, e -> {
			if (e.getState() == Watcher.Event.KeeperState.SyncConnected) {
				connected.countDown();
			}
		});
		connected.await(10, TimeUnit.SECONDS);
		// the portal's refresh (ZkOperator.setData) creates the node when absent, else writes it
		String node = "/DACP/DATAEX/CACHE/DACP_DATAEX_API";
		boolean created = zk.exists(node, false) == null;
		if (created) {
			zk.create(node, "refresh".getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		} else {
			zk.setData(node, "refresh".getBytes(), -1);
		}
		try {
			DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
			for (int i = 0; i < 50 && cacheManager.getCache("DACP_DATAEX_API").get("t7/new") == null; i++) {
				Thread.sleep(100);
			}
			assertNotNull(cacheManager.getCache("DACP_DATAEX_API").get("t7/new"));
			// a deleted API leaves the cache under its id and its URL
			assertNull(cacheManager.getCache("DACP_DATAEX_API").get("T7F"));
			assertNull(cacheManager.getCache("DACP_DATAEX_API").get("t7/file"));
		} finally {
			if (created) {
				zk.delete(node, -1);
			}
			zk.close();
		}
	}

	@Test
	public void callThroughTheFilterIsLoggedToTheDailyTableAndToHdfs() throws Exception {
		putFtpFile();
		String token = token();
		String table = DataExCdrTableName.getInstance().getLogTableName();
		Path file = new Path(Configuration.getInstance().getProperty("com.jalnovia.dacp.mq.listeners.hdfsLogPath")
				+ "/dacp_dataex_cdr_" + DataExCdrTableName.getInstance().getCurrentDate() + "_127.0.0.1-80.bz2");
		FileSystem fs = HdfsConf.getFileSystem(HdfsConf.getInstance().getHdfsConf());
		fs.delete(file, false);

		mvc.perform(get("/api/t7/file").param("appKey", "T7K").param("token", token).param("filePath", "t7.txt")
				.header("x-dacp-trace_log", "true"));
		List<Map<String, Object>> rows = null;
		for (int i = 0; i < 50 && (rows == null || rows.isEmpty()); i++) {
			Thread.sleep(100);
			rows = db.queryForList("select USER_ID, api_id, CHARGING_TIMES, ERR_CODE from " + table + " where TOKEN = ?", token);
		}
		assertEquals("T7U", rows.get(0).get("USER_ID"));
		assertEquals("T7F", rows.get(0).get("api_id"));
		assertEquals(2, rows.get(0).get("CHARGING_TIMES"));
		assertEquals(0, rows.get(0).get("ERR_CODE"));

		BeanFactory.getBean(HdfsLogSaveJob.class).saveHdfsLog();
		assertTrue(HDFSOp.getDataBzip(HdfsConf.getInstance().getHdfsConf(), fs, file).contains("GET /api/t7/file?"));
		assertTrue(HDFSOp.getDataBzip(HdfsConf.getInstance().getHdfsConf(), fs, file).contains(token));
		fs.close();
	}

	@Test
	public void ftpUploadProxyStoresTheFileUnderTheToken() throws Exception {
		ftp().disconnect();
		String body = mvc.perform(fileUpload("/proxy/ftpUpload/T7A").file(new MockMultipartFile("file", "up.txt", null, "up".getBytes()))
				.param("acfToken", "t7up").param("newFileNameFlag", "1").cookie(new Cookie("dacp_user", "T7U")))
				.andExpect(jsonPath("$.resultFlag").value(true)).andReturn().getResponse().getContentAsString();
		FTPClient ftp = ftp();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ftp.retrieveFile(FTP_DIR + "/t7up/" + JsonHelper.getInstance().read(body, Map.class).get("fileName"), out);
		ftp.disconnect();
		assertEquals("up", out.toString());
	}

	@Test
	public void loadBalancerProbeAnswersOkAndTheCallerAddress() throws Exception {
		mvc.perform(get("/api/health")).andExpect(content().string("ok"));
		mvc.perform(get("/api/ip")).andExpect(content().string("127.0.0.1"));
	}
}
