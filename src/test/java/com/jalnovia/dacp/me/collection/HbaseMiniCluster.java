package com.jalnovia.dacp.me.collection;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * HBase's own mini cluster (one master, one region server, its ZooKeeper) with the table orders_hbase
 * (families base, ext); writes its ZooKeeper client port to the file named first when up, and stops when its input ends.
 */
public class HbaseMiniCluster {

	public static void main(String[] args) throws Exception {
		HBaseTestingUtility hbase = new HBaseTestingUtility();
		// -1 turns off the master and region server web UIs, so their ports cannot clash.
		hbase.getConfiguration().setInt("hbase.master.info.port", -1);
		hbase.getConfiguration().setInt("hbase.regionserver.info.port", -1);
		hbase.startMiniZKCluster();
		hbase.startMiniHBaseCluster(1, 1);
		hbase.createTable(TableName.valueOf("orders_hbase"), new byte[][] { Bytes.toBytes("base"), Bytes.toBytes("ext") });
		// Written only after the table exists, so the file's presence means the cluster is ready.
		Files.write(Paths.get(args[0]), String.valueOf(hbase.getZkCluster().getClientPort()).getBytes());
		// read returns -1 only when the parent closes standard input.
		while (System.in.read() >= 0) {
		}
		hbase.shutdownMiniCluster();
		// System.exit ends any threads the cluster leaves running.
		System.exit(0);
	}
}
