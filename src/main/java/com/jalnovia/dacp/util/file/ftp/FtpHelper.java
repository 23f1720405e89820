/*
 * Declares the operations of an FTP session for a subclass to carry out; getFtpHelper returns a
 * new FtpHelperImpl each time, and setConfig stores the connection settings in a field subclasses
 * can read. The base class adds a download to a local file on top of the stream download, and
 * splits remote paths into their parent directories.
 */
package com.jalnovia.dacp.util.file.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A session with an FTP server; FtpHelperImpl is the implementation.
 */
public abstract class FtpHelper {

	protected FtpHelperConfig config;

	public static FtpHelper getFtpHelper() {
		return new FtpHelperImpl();
	}

	public void setConfig(FtpHelperConfig config) {
		this.config = config;
	}

	public abstract boolean connect();

	public abstract void disconnect();

	public abstract boolean upload(File file, String remoteAbsFileName);

	public abstract boolean down(String remoteAbsFileName, OutputStream out);

	public boolean down(String remoteAbsFileName, File localFile) {
		// The local stream is closed whether the download succeeds or fails; an error opening or
		// closing the local file gives false.
		try (OutputStream out = new FileOutputStream(localFile)) {
			return down(remoteAbsFileName, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public abstract boolean delete(String remoteAbsFileName);

	public abstract List<String> listFiles(String path, boolean deep);

	/**
	 * @return rows String[5]: directory, name, owner, size in KB, time yyyyMMddHHmmss
	 */
	public abstract List listFilesAttribute(String path, boolean deep);

	public abstract boolean removeDirectory(String pathname);

	abstract String pwd();

	public abstract boolean move(String from, String to);

	/**
	 * @return the directory and the directories above it, deepest first: "/a/b" gives "/a/b",
	 *         "/a"
	 */
	protected List<String> parsePath(String path) {
		List<String> paths = new ArrayList<String>();
		String p = path == null ? "" : path.replace('\\', '/');
		// Trailing slashes are dropped ("/a/b/" becomes "/a/b"), but a lone "/" stays, so the root
		// gives an empty list.
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		while (p.length() > 0 && !"/".equals(p)) {
			paths.add(p);
			int i = p.lastIndexOf('/');
			// A slash at index 0 ends the walk: "/a" is added, then becomes "", so the root itself
			// is never listed; "a/b" gives "a/b", then "a".
			p = i <= 0 ? "" : p.substring(0, i);
		}
		return paths;
	}

	protected ParseFilePathResultVo parseFilePath(String remoteAbsFileName) {
		String name = remoteAbsFileName.replace('\\', '/');
		int i = name.lastIndexOf('/');
		// A name with no slash, or only a leading one, has no directories: "/f.txt" gives an empty
		// list and "/x/f.txt" gives ["/x"].
		return new ParseFilePathResultVo(i <= 0 ? new ArrayList<String>() : parsePath(name.substring(0, i)), name);
	}
}
