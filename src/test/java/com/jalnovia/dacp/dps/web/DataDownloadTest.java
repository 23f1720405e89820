package com.jalnovia.dacp.dps.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * A table of the team Hive database hive_files exported over the local SSH server (Hive command line
 * stand-in) to another team server, or compressed to the 4A host (its user list in stubs/dps).
 */
public class DataDownloadTest extends AbstractAppTest {

	@Before
	public void data() {
		// replace into lets reruns insert the same server_id values without a duplicate-key error.
		db.update("replace into meta_team_server_list (server_id, server_code, team_code, server_ip, server_port, server_user, server_pwd,"
				+ " server_workdir, server_type) values ('SID_T11_D1', 'TD1', 'T_FILES', '127.0.0.1', '22', 'dacp', 'dacp', '/home/dacp/team-work/td1', 'sftp'),"
				+ " ('SID_T11_D2', 'TD2', 'T_FILES', '127.0.0.1', '22', 'dacp', 'dacp', '/home/dacp/team-work/td2', 'sftp')");
		db.update("delete from dacp_hive.t_export");
		db.update("insert into dacp_hive.t_export values (1, 'a'), (2, 'b'), (3, 'c')");
	}

	/**
	 * whereStr is raw SQL text carrying its own keyword, e.g. "where id > 1" or " limit 2"; the
	 * target server is always TD2.
	 */
	private ResultActions export(String url, String server, String where) throws Exception {
		return mvc.perform(post(url).session(signedIn()).param("teamCode", "T_FILES").param("runEnv", "md").param("username", "tester")
				.param("dbname", "hive_files").param("tablename", "t_export").param("serverCode", server).param("targetServerCode", "TD2")
				.param("whereStr", where));
	}

	/**
	 * The newest row by eff_date; the tests read type "1" for the server export and "2" for the 4A
	 * export.
	 */
	private Map<String, Object> lastLog(String type) {
		return db.queryForMap("select * from data_download_log where server_code='TD1' and type=? order by eff_date desc limit 1", type);
	}

	@Test
	public void exportsTableToServerAnd4A() throws Exception {
		export("/dps/datapro/dataDownload", "TD1", "where id > 1").andExpect(jsonPath("$.success").value(true));
		Map<String, Object> log = lastLog("1");
		assertEquals("3", log.get("state"));
		// "where id > 1" keeps rows 2 and 3, written tab-separated with one line each in UTF-8 at
		// target_dir/file_name.
		assertEquals("2\tb\n3\tc\n", new String(Files.readAllBytes(new File(log.get("target_dir") + "/" + log.get("file_name")).toPath()), "UTF-8"));

		export("/dps/datapro/dataDownloadTo4A", "TD1", " limit 2").andExpect(jsonPath("$.success").value(true));
		log = lastLog("2");
		assertEquals("3", log.get("state"));
		// The 4A file lands in the requesting user's big-data-platform folder, named as a .tar.gz
		// archive.
		assertTrue(new File("/home/dacp/4a-host/tester/big-data-platform/" + log.get("file_name")).isFile());
		assertTrue(log.get("file_name").toString().endsWith(".tar.gz"));
	}

	@Test
	public void refusesEmptyExportAndUnknownServer() throws Exception {
		// No matching rows gives "数据量为0，拒绝下载" (data volume is 0, download refused); an unknown
		// server code gives "未找到该团队服务器：TDX" (team server not found).
		export("/dps/datapro/dataDownload", "TD1", "where id > 100").andExpect(jsonPath("$.msg").value("数据量为0，拒绝下载"));
		export("/dps/datapro/dataDownload", "TDX", "").andExpect(jsonPath("$.msg").value("未找到该团队服务器：TDX"));
	}
}
