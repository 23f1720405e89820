package com.jalnovia.dacp.me.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalnovia.dacp.AbstractAppTest;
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
public class FileHostCollectTest extends AbstractAppTest {

	static final String DIR = "/home/dacp/i13/files";

	@BeforeClass
	public static void files() throws Exception {
		new File(DIR + "/sub").mkdirs();
		Files.write(new File(DIR, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(DIR + "/sub", "b.csv").toPath(), "1,2\n".getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, Object> task(String xmlid, String type, String port, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("xmlid", xmlid);
		params.put("collectType", type);
		params.put("ip", "127.0.0.1");
		params.put("port", port);
		params.put("username", "dacp");
		params.put("password", password);
		params.put("dir", DIR);
		params.put("cmd", "LANG=C ls -lR");
		return params;
	}

	private List<String> files(String xmlid) {
		return db.queryForList("select concat_ws(' ', host, filepath, filename, filetype, if(fileperm like 'd%', '-', filesize), fileperm) from dag_collect_file where xmlid=? order by filepath, filename",
				String.class, xmlid);
	}

	@Test
	public void filesOverFtpAreStoredWithPathSizeAndPermission() throws Exception {
		new FileMetaCollect().collect(task("i13-ftp", "ftp", "21", "dacp"));
		assertEquals("[127.0.0.1 /home/dacp/i13/files a.txt txt 5 -rw-r--r--, 127.0.0.1 /home/dacp/i13/files/sub b.csv csv 4 -rw-r--r--]", files("i13-ftp").toString());
	}

	@Test
	public void filesOverSshAreStoredFromTheListing() throws Exception {
		new FileMetaCollect().collect(task("i13-ssh", "ssh", "22", "dacp"));
		assertEquals("[127.0.0.1 /home/dacp/i13/files a.txt txt 5 -rw-r--r--, 127.0.0.1 /home/dacp/i13/files sub - drwxr-xr-x, 127.0.0.1 /home/dacp/i13/files/sub b.csv csv 4 -rw-r--r--]",
				files("i13-ssh").toString());
	}

	@Test
	public void hostDisksOverSshAreStoredWithoutTheHeader() throws Exception {
		Map<String, Object> params = task("i13-host", null, "22", "dacp");
		params.put("cmd", "df -PT");
		new HostMetaCollect().collect(params);
		assertEquals(1, (int) db.queryForObject("select count(*) from dag_collect_host where xmlid='i13-host' and mountpoint='/' and ip='127.0.0.1' and usedpercent like '%\\%'", Integer.class));
		assertEquals(0, (int) db.queryForObject("select count(*) from dag_collect_host where xmlid='i13-host' and filesystem='Filesystem'", Integer.class));
	}

	@Test
	public void refusedFtpLoginFailsTheTaskAndKeepsTheOldRowsInHistory() throws Exception {
		new FileMetaCollect().collect(task("i13-ftp-bad", "ftp", "21", "dacp"));
		try {
			new FileMetaCollect().collect(task("i13-ftp-bad", "ftp", "21", "wrong"));
			fail("a refused login must fail the task");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("login failed"));
		}
		assertEquals(0, files("i13-ftp-bad").size());
		assertTrue(db.queryForObject("select count(*) from dag_collect_file_his where xmlid='i13-ftp-bad' and filename='a.txt'", Integer.class) > 0);
	}
}
