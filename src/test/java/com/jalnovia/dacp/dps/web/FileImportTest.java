/*
 * Loads delimited files into a DB2 table and a Hive table through /dps/load and checks the rows by
 * querying dacp_db2 and dacp_hive. The DB2 endpoint takes an xmlid as destTable and maps it
 * through tablefile to the table name, so that row is written first. Replies are plain text:
 * "上传成功" (upload succeeded) on success, and a message starting "执行入库命令失败" (running the load
 * command failed) on error.
 */
package com.jalnovia.dacp.dps.web;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * File import into the team's DB2 database (load script stand-in) and Hive database (HiveServer2
 * stand-in) of test-data.sql.
 */
public class FileImportTest extends AbstractAppTest {

	@Test
	public void loadsFilesIntoDb2AndHive() throws Exception {
		// Maps xmlid TF_DB2_LOAD to table t_load; the request below names the xmlid, not the
		// table.
		db.update("replace into tablefile (xmlid, dataname) values ('TF_DB2_LOAD', 't_load')");
		db.update("delete from dacp_db2.t_load");
		File file = File.createTempFile("db2-import", ".del");
		// Pipe-separated to match fileSeparator "|", and UTF-8 so the names compare equal.
		Files.write(file.toPath(), "1|甲\n2|乙\n".getBytes("UTF-8"));
		mvc.perform(get("/dps/load/loadFileToDB2").session(signedIn()).param("teamCode", "T_FILES").param("destDatabase", "db2_files")
				.param("destTable", "TF_DB2_LOAD").param("filesPath", file.getPath()).param("fileSeparator", "|"))
				.andExpect(content().string("上传成功"));
		assertEquals(Arrays.asList("甲", "乙"), db.queryForList("select name from dacp_db2.t_load order by id", String.class));

		// An existing row that overwrite=1 must remove; afterwards only "e" remains.
		db.update("insert into dacp_hive.t_import values (0, 'old')");
		// Comma-separated this time; getBytes() uses the platform charset, which does not matter
		// for ASCII text.
		Files.write(file.toPath(), "5,e\n".getBytes());
		mvc.perform(get("/dps/load/loadFileToHIVE").session(signedIn()).param("teamCode", "T_FILES").param("dbName", "hive_files")
				.param("destTable", "t_import").param("runEnv", "md").param("filesPath", file.getPath()).param("overwrite", "1"))
				.andExpect(content().string("上传成功"));
		assertEquals(Arrays.asList("e"), db.queryForList("select name from dacp_hive.t_import", String.class));
		file.delete();
	}

	@Test
	public void failedDb2LoadIsReported() throws Exception {
		db.update("replace into tablefile (xmlid, dataname) values ('TF_DB2_LOAD', 't_load')");
		// A path that does not exist fails, and the reply carries the "not found" text.
		mvc.perform(get("/dps/load/loadFileToDB2").session(signedIn()).param("teamCode", "T_FILES").param("destDatabase", "db2_files")
				.param("destTable", "TF_DB2_LOAD").param("filesPath", "/tmp/dacp/missing-load.del").param("fileSeparator", ","))
				.andExpect(content().string(startsWith("执行入库命令失败"))).andExpect(content().string(containsString("not found")));
	}
}
