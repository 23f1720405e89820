/*
 * Exercises the team file manager against local folders under /tmp/dacp and two sftp team servers
 * on 127.0.0.1. TM1 has res_type 0 and workdir /home/dacp/team-work; TM2 has res_type 1 and its
 * own tm2 folder. Each test uses a file name made unique by the clock, so files left by earlier
 * runs do not clash. Several requests append a marker such as "treeview" or "fileDownLoad" to a
 * path or server id parameter. Results are checked on disk, in tbl_file_upload and in
 * meta_team_file_log.
 */
package com.jalnovia.dacp.dps.web;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The team file manager: local folders, and team servers on the local SSH server.
 */
public class TeamFileManagerTest extends AbstractAppTest {

	/**
	 * Built per test instance, so every test method gets its own name.
	 */
	private final String name = "f" + System.currentTimeMillis() + ".txt";

	@Before
	public void servers() {
		db.update("replace into meta_team_server_list (server_id, server_code, team_code, server_ip, server_port, server_user, server_pwd,"
				+ " server_workdir, server_type, res_type) values ('SID_FILES_M1', 'TM1', 'T_FILES', '127.0.0.1', '22', 'dacp', 'dacp', '/home/dacp/team-work', 'sftp', '0'),"
				+ " ('SID_FILES_M2', 'TM2', 'T_FILES', '127.0.0.1', '22', 'dacp', 'dacp', '/home/dacp/team-work/tm2', 'sftp', '1')");
	}

	@Test
	public void publishesListsAndDeletesOnServer() throws Exception {
		// The file lands in TM1's workdir under the team code; tbl_file_upload records state "3"
		// and a local and a remote success message joined by CRLF.
		mvc.perform(fileUpload("/dps/datapro/uploadAndPublish").file(new MockMultipartFile("file", name, "text/plain", "hello".getBytes()))
				.session(signedIn()).param("serverType", "sftp").param("serverId", "SID_FILES_M1").param("teamCode", "T_FILES").param("runEnv", "md"))
				.andExpect(jsonPath("$.result").value("上传成功"));
		File remote = new File("/home/dacp/team-work/T_FILES/" + name);
		assertArrayEquals("hello".getBytes(), Files.readAllBytes(remote.toPath()));
		Map<String, Object> row = db.queryForMap("select * from tbl_file_upload where file_name=?", name);
		assertEquals("3", row.get("file_state"));
		assertEquals("本地上传成功。\r\n远程上传成功。", row.get("process_message"));

		// The listing reports fileSize as the string "5", the byte count of "hello".
		mvc.perform(get("/dps/datapro/serverTree").session(signedIn()).param("serverId", "SID_FILES_M1treeview").param("filepath", "/home/dacp/team-work/T_FILES"))
				.andExpect(jsonPath("$[?(@.fileName=='" + name + "')].fileSize").value(hasItem("5")));
		// serverDownload copies the remote file into /tmp/dacp/upload/, from which download serves
		// it with status 201 and the original bytes.
		mvc.perform(get("/dps/datapro/teamFile/serverDownload").session(signedIn()).param("pathFile", remote.getPath())
				.param("serverId", "SID_FILES_M1fileDownLoad")).andExpect(jsonPath("$.message").value("下载成功"));
		mvc.perform(get("/dps/datapro/teamFile/download").session(signedIn()).param("fileDownloadPath", "/tmp/dacp/upload/" + name + "fileDownLoad"))
				.andExpect(status().isCreated()).andExpect(content().bytes("hello".getBytes()));

		mvc.perform(get("/dps/datapro/publish").session(signedIn()).param("publishPath", "/tmp/dacp/upload/").param("serPath", name)
				.param("serverId", "SID_FILES_M2").param("teamCode", "T_FILES")).andExpect(content().string("上传成功"));
		assertTrue(new File("/home/dacp/team-work/tm2/" + name).isFile());
		assertEquals(1, (int) db.queryForObject("select count(*) from meta_team_file_log where operation_type='publish' and file_name=?"
				+ " and operation_data like '%到测试环境127.0.0.1'", Integer.class, name));

		// Deleting by the xmlid of the upload row removes the remote copy and the web upload copy
		// alike.
		mvc.perform(get("/dps/datapro/deleteFile").session(signedIn()).param("runEnv", "md").param("xmlid", (String) row.get("xmlid")))
				.andExpect(jsonPath("$.result").value("success"));
		assertFalse(remote.exists());
		assertFalse(new File("/tmp/dacp/webupload/web_fileUpload/T_FILES/" + name).exists());
	}

	@Test
	public void createsAndListsLocalFolders() throws Exception {
		String dir = "/tmp/dacp/upload/localtree/" + name;
		// A reply of "0" means the folder was made, including the missing levels down to "sub".
		mvc.perform(get("/dps/datapro/teamCreateFilePath").session(signedIn()).param("path", dir + "/sub").param("teamCode", "T_FILES"))
				.andExpect(content().string("0"));
		// The tree's root text is the folder itself and its first child is "sub".
		mvc.perform(get("/dps/datapro/teamFileTree").session(signedIn()).param("filepath", dir + "treeview"))
				.andExpect(jsonPath("$[0].text").value(dir)).andExpect(jsonPath("$[0].nodes[0].text").value("sub"));
		new File("/tmp/dacp/upload/T_FILES").mkdirs();
		File old = new File("/tmp/dacp/upload/T_FILES/" + name);
		Files.write(old.toPath(), "x".getBytes());
		// filePath is only the file name, resolved under /tmp/dacp/upload/<teamCode>.
		mvc.perform(get("/dps/datapro/OlddeleteFile").session(signedIn()).param("filePath", name).param("teamCode", "T_FILES"))
				.andExpect(jsonPath("$.result").value("删除成功"));
		assertFalse(old.exists());
	}

	@Test
	public void uploadsTeamFileIntoHiveAndCleansStagingFolder() throws Exception {
		File local = new File("/tmp/dacp/upload/localstage");
		local.mkdirs();
		Files.write(new File(local, "s.txt").toPath(), "s".getBytes());
		// Copies the contents of the local folder to serPath on TM2, so s.txt appears there.
		mvc.perform(get("/dps/datapro/uploadOtherServer").session(signedIn()).param("publishPath", local.getPath())
				.param("serPath", "/home/dacp/team-work/stage").param("serverId", "SID_FILES_M2")).andExpect(content().string("success"));
		assertTrue(new File("/home/dacp/team-work/stage/s.txt").isFile());

		db.update("delete from dacp_hive.t_import");
		// overwrite "0" with a table emptied just before, so exactly g and h are expected.
		mvc.perform(fileUpload("/dps/datapro/teamFileUpload").file(new MockMultipartFile("file", name, "text/plain", "7,g\n8,h\n".getBytes()))
				.session(signedIn()).param("serverPath", "/home/dacp/team-work/stage").param("serverId", "SID_FILES_M2").param("teamCode", "T_FILES")
				.param("serverType", "sftp").param("dbName", "hive_files").param("destTable", "t_import").param("fileEncoding", "UTF-8")
				.param("overwrite", "0").param("runEnv", "md")).andExpect(jsonPath("$.result").value("入库成功完成"));
		assertEquals(Arrays.asList("g", "h"), db.queryForList("select name from dacp_hive.t_import order by id", String.class));
		// After the Hive load the upload row has state "4" and file_url set to the local team
		// folder.
		assertEquals("4", db.queryForObject("select file_state from tbl_file_upload where file_name=? and file_url='/tmp/dacp/upload/T_FILES'", String.class, name));
		// The staging folder ends up empty, so both this file and the earlier s.txt are removed.
		assertEquals(0, new File("/home/dacp/team-work/stage").list().length);
		assertFalse(new File("/tmp/dacp/upload/T_FILES/" + name).exists());
	}

	@Test
	public void emptyTeamFileUploadKeepsTheTeamFolder() throws Exception {
		File kept = new File("/tmp/dacp/upload/T_FILES/" + name);
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "x".getBytes());
		// An empty file is refused with "文件大小为空" (file size is empty).
		mvc.perform(fileUpload("/dps/datapro/teamFileUpload").file(new MockMultipartFile("file", "empty.txt", "text/plain", new byte[0]))
				.session(signedIn()).param("serverPath", "/home/dacp/team-work/stage").param("serverId", "SID_FILES_M2").param("teamCode", "T_FILES")
				.param("serverType", "sftp").param("runEnv", "md")).andExpect(jsonPath("$.result").value("文件大小为空"));
		// delete returns true only if the file was still there, so the team folder was left
		// untouched.
		assertTrue(kept.delete());
	}
}
