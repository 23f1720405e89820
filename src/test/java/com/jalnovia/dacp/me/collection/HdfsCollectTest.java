/*
 * Runs HdfsCollectService as a task and calls the /hdfsread endpoint over a folder tree on the
 * local file system. Both tests check the console output captured by OutputCapture, not any table.
 */
package com.jalnovia.dacp.me.collection;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalnovia.dacp.me.collection.hdfs.HdfsCollectService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.boot.test.rule.OutputCapture;

/** Files of an HDFS folder, here on Hadoop's local file system (file:///tmp/dacp/hdfs/, the setting of the program). */
public class HdfsCollectTest extends AbstractTaskTest {

	/**
	 * expect registers matchers that are checked against everything printed during the test, once
	 * the test method returns.
	 */
	@Rule
	public OutputCapture output = new OutputCapture();

	@Test
	public void filesUnderTheDefaultFolderAreListedDownTheTree() throws Exception {
		// One file sits two folders deep and one at the top, so the logged adds show the walk
		// going down the tree.
		new File("/tmp/dacp/hdfs/ods/hdfs_user_yyyymmdd/20240115").mkdirs();
		Files.write(new File("/tmp/dacp/hdfs/ods/hdfs_user_yyyymmdd/20240115/part-0").toPath(), "1".getBytes());
		Files.write(new File("/tmp/dacp/hdfs/ods/hdfs_readme.txt").toPath(), "2".getBytes());
		// An empty params map leaves the folder to the service's default.
		runTask("HDFS_DEFAULT_FOLDER", HdfsCollectService.class, "collect", Collections.emptyMap()).andExpect(jsonPath("$.code").value("200"));
		output.expect(containsString("添加文件:file:/tmp/dacp/hdfs/ods/hdfs_user_yyyymmdd/20240115/part-0"));
		output.expect(containsString("添加文件:file:/tmp/dacp/hdfs/ods/hdfs_readme.txt"));
	}

	@Test
	public void hdfsreadListsTheFoldersOfDamConf() throws Exception {
		// the controller reads conf/hdfs/ under the first folder of the class path: here test-classes
		FileUtils.copyDirectory(new File("target/classes/conf/hdfs"), new File(getClass().getResource("/").toURI().getPath(), "conf/hdfs"));
		new File("/tmp/dacp/hdfs/ods/hdfs_user_yyyymmdd/20240115").mkdirs();
		Files.write(new File("/tmp/dacp/hdfs/ods/hdfs_user_yyyymmdd/20240115/part-0").toPath(), "1".getBytes());
		// The expected count is taken from the disk at run time, so any other regular files left
		// in the tree do not break the check.
		long files = Files.walk(new File("/tmp/dacp/hdfs/ods").toPath()).filter(Files::isRegularFile).count();
		mvc.perform(get("/hdfsread").session(signedIn())).andExpect(status().isOk());
		// The count must be followed by a newline, so a longer number that merely starts with the
		// same digits does not match.
		output.expect(containsString("hdfs==============" + files + "\n"));
	}
}
