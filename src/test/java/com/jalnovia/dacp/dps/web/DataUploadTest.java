/*
 * Uploads small CSV files through /dps/datapro/dataUpload and checks the rows in
 * dacp_hive.t_upload and the upload log. The @Before hook registers an sftp server TU1 and an ftp
 * server TUF, whose workdir is the timestamped ftpDir, and empties t_upload. upload sends a
 * multipart file plus the team, database, table, server, encoding and load mode. The first test
 * also reads the listing endpoints that supply users, servers, databases and the upload grid.
 */
package com.jalnovia.dacp.dps.web;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Data upload into the team Hive database hive_files (test-data.sql) through the team server, the
 * local SSH server (Hive command line stand-in) or FTP server.
 */
public class DataUploadTest extends AbstractAppTest {

	/**
	 * JUnit builds a new instance for each test, so each gets a fresh folder, and the file count
	 * checked after an FTP upload covers only that upload.
	 */
	private final String ftpDir = "/home/dacp/team-work/ftp" + System.currentTimeMillis();

	@Before
	public void servers() {
		db.update("replace into meta_team_server_list (server_id, server_code, team_code, server_ip, server_port, server_user, server_pwd,"
				+ " server_workdir, server_type) values ('SID_T11_U', 'TU1', 'T_FILES', '127.0.0.1', '22', 'dacp', 'dacp', '/home/dacp/team-work/tu', 'sftp'),"
				+ " ('SID_T11_F', 'TUF', 'T_FILES', '127.0.0.1', '21', 'dacp', 'dacp', ?, 'ftp')", ftpDir);
		db.update("delete from dacp_hive.t_upload");
	}

	/**
	 * Sends "overrite" as 1 on every call; these tests pass loadmode "0" with the sftp server and
	 * "1" with the ftp server.
	 */
	private ResultActions upload(byte[] content, String encoding, String server, String table, String loadmode) throws Exception {
		return mvc.perform(fileUpload("/dps/datapro/dataUpload").file(new MockMultipartFile("file", "up.csv", "text/plain", content))
				.session(signedIn()).param("teamCode", "T_FILES").param("runEnv", "md").param("username", "tester").param("dbname", "hive_files")
				.param("tablename", table).param("serverCode", server).param("encoding", encoding).param("overrite", "1").param("loadmode", loadmode));
	}

	@Test
	public void uploadsFileIntoHiveOverSsh() throws Exception {
		// Gives tester a Chinese display name and a dev role in T_FILES, which getInitData is
		// expected to list first.
		db.update("replace into metauser (username, usecnname) values ('tester', '测试员')");
		db.update("replace into meta_team_role_user (team_code, username, role_code) values ('T_FILES', 'tester', 'dev')");
		mvc.perform(get("/dps/datapro/getInitData").session(signedIn()).param("teamCode", "T_FILES"))
				.andExpect(jsonPath("$.userDatas[0].usecnname").value("测试员"));
		mvc.perform(get("/dps/datapro/getDbAndServerData").session(signedIn()).param("teamCode", "T_FILES"))
				.andExpect(jsonPath("$.serverDatas[*].server_code").value(hasItem("TU1")))
				.andExpect(jsonPath("$.dbDatas[*].dbname").value(contains("hive_files")));

		// The bytes are GBK and declared as GBK; reading back 甲 and 乙 shows the server decodes
		// with the given encoding.
		upload("1,甲\n2,乙\n".getBytes("GBK"), "GBK", "TU1", "t_upload", "0").andExpect(jsonPath("$.success").value(true));
		assertEquals(Arrays.asList("甲", "乙"), db.queryForList("select name from dacp_hive.t_upload order by id", String.class));
		// The grid row for this upload has file_ftp_dir set to workdir/teamCode/dataupload and
		// state "2" after a success.
		mvc.perform(get("/dps/datapro/getGridData").session(signedIn()).param("teamCode", "T_FILES").param("run_env", "md")
				.param("search_text", "t_upload").param("page", "1").param("rows", "50"))
				.andExpect(jsonPath("$.rows[?(@.file_ftp_dir=='/home/dacp/team-work/tu/T_FILES/dataupload')].state").value(hasItem("2")));
	}

	@Test
	public void failedLoadIsReportedAndLogged() throws Exception {
		// A missing table fails with the database's "doesn't exist" message in msg, and the log
		// row gets state "3".
		upload("1,a\n".getBytes("UTF-8"), "UTF-8", "TU1", "t_missing", "0").andExpect(jsonPath("$.success").value(false))
				.andExpect(jsonPath("$.msg").value(containsString("t_missing' doesn't exist")));
		assertEquals("3", db.queryForObject("select state from data_upload_log where tablename='t_missing' order by eff_date desc limit 1", String.class));
		// An unknown server code is refused with "未找到该团队服务器：TUX" (team server not found).
		upload("1,a\n".getBytes("UTF-8"), "UTF-8", "TUX", "t_upload", "0").andExpect(jsonPath("$.msg").value("未找到该团队服务器：TUX"));
	}

	@Test
	public void ftpUploadMakesItsFolderAndLoadsOverJdbc() throws Exception {
		upload("3,c\n".getBytes("UTF-8"), "UTF-8", "TUF", "t_upload", "1").andExpect(jsonPath("$.success").value(true));
		// ftpDir is never created by the test, so the upload has to make it and leave exactly one
		// file there.
		assertEquals(1, new File(ftpDir).list().length);
		// Only "c", because @Before emptied the table.
		assertEquals(Arrays.asList("c"), db.queryForList("select name from dacp_hive.t_upload", String.class));
	}
}
