/*
 * Collects file and disk metadata from the local machine by running FileMetaCollect and
 * HostMetaCollect as tasks, then reads back dag_collect_file and dag_collect_host. A fixed folder,
 * with one file at the top and one in a subfolder, is written once for the class. Every file test
 * lists that same tree under its own task id, so the tests do not see each other's rows.
 */
package com.jalnovia.dacp.me.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.me.collection.file.FileMetaCollect;
import com.jalnovia.dacp.me.collection.host.HostMetaCollect;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Files of a host over the local FTP and SSH servers (login dacp/dacp), and the host's disks over SSH. */
public class FileHostCollectTest extends AbstractTaskTest {

	static final String DIR = "/home/dacp/collected-files";

	@BeforeClass
	public static void files() throws Exception {
		// mkdirs also makes missing parents. Rewriting both files on every class run keeps their
		// sizes at 5 and 4 bytes, which the expected strings contain.
		new File(DIR + "/sub").mkdirs();
		Files.write(new File(DIR, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(DIR + "/sub", "b.csv").toPath(), "1,2\n".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds the params of one collection over the loopback address. type picks ftp or ssh, and
	 * cmd is the listing command, run under LANG=C so its output is in the C locale's format.
	 */
	private Map<String, Object> task(String type, String port, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("collectType", type);
		params.put("ip", "127.0.0.1");
		params.put("port", port);
		params.put("username", "dacp");
		params.put("password", password);
		params.put("dir", DIR);
		params.put("cmd", "LANG=C ls -lR");
		return params;
	}

	/**
	 * Gives one line per stored file: host, path, name, type, then size. A directory (permission
	 * starting with d) shows - in place of its size.
	 */
	private List<String> files(String xmlid) {
		return db.queryForList("select concat_ws(' ', host, filepath, filename, filetype, if(fileperm like 'd%', '-', filesize), fileperm) from dag_collect_file where xmlid=? order by filepath, filename",
				String.class, xmlid);
	}

	@Test
	public void filesOverFtpAreStoredWithPathSizeAndPermission() throws Exception {
		runTask("FILES_OVER_FTP", FileMetaCollect.class, "collect", task("ftp", "21", "dacp")).andExpect(jsonPath("$.code").value("200"));
		// Over FTP only the two regular files are expected, each under the folder that holds it.
		assertEquals("[127.0.0.1 /home/dacp/collected-files a.txt txt 5 -rw-r--r--, 127.0.0.1 /home/dacp/collected-files/sub b.csv csv 4 -rw-r--r--]", files("FILES_OVER_FTP").toString());
	}

	@Test
	public void filesOverSshAreStoredFromTheListing() throws Exception {
		runTask("FILES_OVER_SSH", FileMetaCollect.class, "collect", task("ssh", "22", "dacp")).andExpect(jsonPath("$.code").value("200"));
		// The SSH listing also yields the subfolder itself as a row, with - for its size and a d
		// permission.
		assertEquals("[127.0.0.1 /home/dacp/collected-files a.txt txt 5 -rw-r--r--, 127.0.0.1 /home/dacp/collected-files sub - drwxr-xr-x, 127.0.0.1 /home/dacp/collected-files/sub b.csv csv 4 -rw-r--r--]",
				files("FILES_OVER_SSH").toString());
	}

	@Test
	public void hostDisksOverSshAreStoredWithoutTheHeader() throws Exception {
		Map<String, Object> params = task(null, "22", "dacp");
		// df -P keeps each filesystem on one line and -T adds its type. The test expects a row for
		// the root mount and none for the header line that starts with Filesystem.
		params.put("cmd", "df -PT");
		runTask("HOST_DISKS", HostMetaCollect.class, "collect", params).andExpect(jsonPath("$.code").value("200"));
		// The doubled backslash reaches SQL as \%, which escapes % in LIKE, so the used percent
		// must end in a literal percent sign.
		assertEquals(1, (int) db.queryForObject("select count(*) from dag_collect_host where xmlid='HOST_DISKS' and mountpoint='/' and ip='127.0.0.1' and usedpercent like '%\\%'", Integer.class));
		assertEquals(0, (int) db.queryForObject("select count(*) from dag_collect_host where xmlid='HOST_DISKS' and filesystem='Filesystem'", Integer.class));
	}

	@Test
	public void refusedFtpLoginFailsTheTaskAndKeepsTheOldRowsInHistory() throws Exception {
		runTask("FILES_FTP_REFUSED", FileMetaCollect.class, "collect", task("ftp", "21", "dacp")).andExpect(jsonPath("$.code").value("200"));
		// The same task id runs first with the right password and then with a wrong one. The
		// failed run answers 999 and logs failure. The current table then holds no rows for the
		// id, while the history table still holds the earlier a.txt.
		runTask("FILES_FTP_REFUSED", FileMetaCollect.class, "collect", task("ftp", "21", "wrong")).andExpect(jsonPath("$.code").value("999"));
		assertEquals("failure", db.queryForObject("select run_status from dag_task_monitor where taskid='FILES_FTP_REFUSED' and islatest='yes'", String.class));
		assertEquals(0, files("FILES_FTP_REFUSED").size());
		assertTrue(db.queryForObject("select count(*) from dag_collect_file_his where xmlid='FILES_FTP_REFUSED' and filename='a.txt'", Integer.class) > 0);
	}
}
