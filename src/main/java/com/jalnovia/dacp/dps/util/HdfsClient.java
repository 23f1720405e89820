package com.jalnovia.dacp.dps.util;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * A tenant's folders on the Hadoop file system, worked on as the given user. nameService is the
 * file system's URI (hdfs://ns1, file:/// ...); without a scheme the namenode at ip:port is used.
 */
public class HdfsClient {

	private URI uri;

	private String user;

	public HdfsClient(String nameService, String ip, String port, String user) {
		this.uri = URI.create(nameService.contains("://") ? nameService : "hdfs://" + ip + ":" + port);
		this.user = user;
	}

	public void createFolder(String path) throws Exception {
		// newInstance gives each call its own FileSystem as user. It is closed afterwards, so no
		// cached instance is shared.
		try (FileSystem fs = open()) {
			if (!fs.mkdirs(new Path(path))) {
				throw new IOException("mkdirs " + path + " failed");
			}
		}
	}

	public void deleteFolder(String path) throws Exception {
		try (FileSystem fs = open()) {
			fs.delete(new Path(path), true);
		}
	}

	/**
	 * Sets the folder's name and storage-space quotas; only HDFS keeps quotas.
	 */
	public void setQuota(String path, long nsQuota, long ssQuota) throws Exception {
		try (FileSystem fs = open()) {
			Method setQuota;
			try {
				// The method is found by reflection, so file systems without setQuota(Path, long,
				// long) give UnsupportedOperationException.
				setQuota = fs.getClass().getMethod("setQuota", Path.class, long.class, long.class);
			} catch (NoSuchMethodException e) {
				throw new UnsupportedOperationException(uri + " keeps no quotas");
			}
			try {
				setQuota.invoke(fs, new Path(path), nsQuota, ssQuota);
			} catch (InvocationTargetException e) {
				// The exception thrown inside setQuota is rethrown as itself, not wrapped.
				throw (Exception) e.getCause();
			}
		}
	}

	private FileSystem open() throws Exception {
		return FileSystem.newInstance(uri, new Configuration(), user);
	}
}
