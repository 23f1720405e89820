package com.jalnovia.dacp.me.collection.hbase;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;

/**
 * The client settings of one HBase cluster, found through its ZooKeeper quorum and client port.
 */
public class HbaseConnectHelper {

	private Configuration configuration;

	/**
	 * Only the quorum and the client port are set here. Every other setting comes from
	 * HBaseConfiguration.create(), which reads hbase-site.xml from the classpath.
	 */
	public HbaseConnectHelper(String quorum, String clientPort) {
		configuration = HBaseConfiguration.create();
		configuration.set("hbase.zookeeper.quorum", quorum);
		configuration.set("hbase.zookeeper.property.clientPort", clientPort);
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * @return the name of the catalog table that lists every region, "hbase:meta"
	 */
	public String getHBASE_META_TABLE() {
		return TableName.META_TABLE_NAME.getNameAsString();
	}
}
