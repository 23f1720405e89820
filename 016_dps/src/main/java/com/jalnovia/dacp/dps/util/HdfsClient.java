package com.jalnovia.dacp.dps.util;

import java.io.IOException;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.DistributedFileSystem;

/**
 * Folders and quotas on HDFS through the Hadoop API, acting as the given remote user. The name
 * service is reached at the name node ip:port; a name service given as a URI (e.g. file:///) is
 * used as it is.
 */
public class HdfsClient {

	private FileSystem fs;

	public HdfsClient(String nameService, String ip, String port, String user) throws IOException, InterruptedException {
		Configuration conf = new Configuration();
		String uri = nameService;
		if (!nameService.contains("://")) {
			uri = "hdfs://" + nameService;
			conf.set("dfs.nameservices", nameService);
			conf.set("dfs.ha.namenodes." + nameService, "nn1");
			conf.set("dfs.namenode.rpc-address." + nameService + ".nn1", ip + ":" + port);
			conf.set("dfs.client.failover.proxy.provider." + nameService,
					"org.apache.hadoop.hdfs.server.namenode.ha.ConfiguredFailoverProxyProvider");
		}
		fs = FileSystem.get(URI.create(uri), conf, user);
	}

	public void createFolder(String path) throws IOException {
		fs.mkdirs(new Path(path));
	}

	public void deleteFolder(String path) throws IOException {
		fs.delete(new Path(path), true);
	}

	/**
	 * Sets the folder's name quota (number of files and folders) and space quota (bytes); quotas
	 * are kept by HDFS alone.
	 */
	public void setQuota(String path, long nsQuota, long ssQuota) throws IOException {
		((DistributedFileSystem) fs).setQuota(new Path(path), nsQuota, ssQuota);
	}
}
