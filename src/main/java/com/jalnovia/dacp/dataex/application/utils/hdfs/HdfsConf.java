package com.jalnovia.dacp.dataex.application.utils.hdfs;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;

/**
 * The Hadoop settings of the HDFS call log: Hadoop's defaults plus classpath conf/dacp_hdfs.xml
 * (the file system and its options).
 */
public class HdfsConf {

	/**
	 * Built eagerly when the class loads, so every caller shares one Configuration.
	 */
	private static HdfsConf instance = new HdfsConf();

	private Configuration hdfsConf;

	private HdfsConf() {
		hdfsConf = new Configuration();
		// The file is found on the classpath. Because it is added after Hadoop's defaults, its
		// values override them.
		hdfsConf.addResource("conf/dacp_hdfs.xml");
	}

	public static HdfsConf getInstance() {
		return instance;
	}

	/**
	 * The same mutable object goes to every caller, so a value set on it is seen everywhere.
	 */
	public Configuration getHdfsConf() {
		return hdfsConf;
	}

	/**
	 * @return a file system of its own, which the caller closes
	 */
	public static FileSystem getFileSystem(Configuration conf) throws IOException {
		// newInstance skips the JVM-wide cache, so closing the result does not affect other users.
		return FileSystem.newInstance(conf);
	}
}
