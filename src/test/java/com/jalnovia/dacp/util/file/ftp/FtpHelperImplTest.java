/*
 * Runs the FTP helper against a local FTP server. Each test connects in the setup, and the cleanup
 * deletes every file under the test folder before removing its sub folder, because a folder can
 * only be removed once it is empty. The main test uploads, renames, lists with and without
 * attributes, and downloads a file, comparing the bytes. A second test checks that downloading a
 * missing file throws.
 */
package com.jalnovia.dacp.util.file.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Against the FTP server of this machine (vsftpd, login dacp/dacp, home /home/dacp). */
public class FtpHelperImplTest extends AbstractAppTest {

	private static final String DIR = "/home/dacp/ftp-helper";

	private FtpHelper ftp;

	@Before
	public void connect() {
		// The helper is configured and connected before each test. Every later call depends on the
		// open connection.
		ftp = FtpHelper.getFtpHelper();
		ftp.setConfig(new FtpHelperConfig("127.0.0.1", 21, "dacp", "dacp"));
		assertTrue(ftp.connect());
	}

	@After
	public void clean() {
		// Recursive listing returns full paths, and each file is deleted before the directory
		// removal below.
		for (String name : ftp.listFiles(DIR, true)) {
			ftp.delete(name);
		}
		ftp.removeDirectory(DIR + "/sub");
		ftp.disconnect();
	}

	@Test
	public void putListGet() throws Exception {
		// Right after login the working directory is the account's home.
		assertEquals("/home/dacp", ftp.pwd());
		// The 1500 bytes written here are downloaded again at the end and compared byte for byte.
		byte[] data = new byte[1500];
		Arrays.fill(data, (byte) 'x');
		File local = File.createTempFile("ftp-helper", ".txt");
		Files.write(local.toPath(), data);
		assertTrue(ftp.upload(local, DIR + "/sub/a.txt"));
		assertTrue(ftp.move(DIR + "/sub/a.txt", DIR + "/sub/b.txt"));

		// Only the renamed b.txt remains, and the recursive listing finds it inside the sub
		// folder.
		assertEquals(Arrays.asList(DIR + "/sub/b.txt"), ftp.listFiles(DIR, true));
		List<String[]> attrs = ftp.listFilesAttribute(DIR, true);
		assertEquals(1, attrs.size());
		String[] b = attrs.get(0);
		// An attribute entry holds the parent folder with a trailing slash and then the file name.
		// Entries [2] to [4] are checked only as far as the asserts go: not "default", "1", and
		// twelve digits followed by 00.
		assertEquals(DIR + "/sub/", b[0]);
		assertEquals("b.txt", b[1]);
		assertNotEquals("default", b[2]);
		assertEquals("1", b[3]);
		assertTrue(b[4].matches("\\d{12}00"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ftp.down(DIR + "/sub/b.txt", out));
		assertArrayEquals(data, out.toByteArray());
		local.delete();
	}

	/**
	 * A missing remote file surfaces as a RuntimeException rather than as a false return.
	 */
	@Test(expected = RuntimeException.class)
	public void getOfAMissingFileFails() {
		ftp.down(DIR + "/none.txt", new ByteArrayOutputStream());
	}
}
