/*
 * Starts an HBase mini cluster in a separate JVM, waits for it to publish its ZooKeeper port
 * through a file, then points the HBASECONCFG collection settings at that port and calls the
 * collection endpoint. The test expects the system namespace region and the orders_hbase region,
 * one row per column family of orders_hbase, and record counts on both sides. The child process is
 * stopped after all tests by closing its standard input.
 */
package com.jalnovia.dacp.me.collection;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Regions and column families of HBase's own in-process mini cluster, collected into the tables the settings name. */
public class HbaseCollectTest extends AbstractAppTest {

	static Process hbase;
	static String zkPort;

	/** HbaseMiniCluster in a JVM of its own: the test class path, with the guava HBase's server needs (target/hbase-guava). */
	@BeforeClass
	public static void cluster() throws Exception {
		List<String> classPath = new ArrayList<String>();
		// Every class path entry is passed on, but the guava-20 jar is swapped for the older guava
		// jar kept under target/hbase-guava.
		for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
			classPath.add(entry.contains("guava-20") ? new File("target/hbase-guava/guava-12.0.1.jar").getAbsolutePath() : entry);
		}
		File port = new File("target/hbase-mini-cluster.port");
		// The old port file is deleted, so the wait below ends only on a file written by this run.
		port.delete();
		hbase = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx512m", "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp",
				String.join(File.pathSeparator, classPath), HbaseMiniCluster.class.getName(), port.getPath())
				.redirectErrorStream(true).redirectOutput(new File("target/hbase-mini-cluster.log")).start();
		// Polls every half second, up to 240 times (two minutes), and stops early if the child
		// exits. If the child dies or times out without writing the port, readAllBytes below
		// throws and the whole class fails.
		for (int i = 0; i < 240 && !port.exists() && hbase.isAlive(); i++) {
			Thread.sleep(500);
		}
		zkPort = new String(Files.readAllBytes(port.toPath()));
	}

	@AfterClass
	public static void stop() throws Exception {
		// The child reads its standard input until end of stream, so closing it is the stop
		// signal. waitFor then blocks until shutdown ends.
		hbase.getOutputStream().close();
		hbase.waitFor();
	}

	@Test
	public void regionsAndColumnFamiliesAreStored() throws Exception {
		db.update("replace into dag_collect_cfg (xmlid, params) values ('HBASECONCFG', ?)", "{\"hbase.zookeeper.quorum\":\"localhost\",\"clientPort\":\""
				+ zkPort + "\",\"migInTabname\":\"dag_collect_hbase_region\",\"migInColTabname\":\"dag_collect_hbase_cf\","
				+ "\"targetDs\":\"METADB\",\"isTruncateMigInTabname\":\"true\"}");
		// The endpoint is expected to report five records read and five written, and to echo the
		// settings id.
		mvc.perform(get("/webservice/metahivedata/test").session(signedIn())).andExpect(jsonPath("$.sour_record").value(5)).andExpect(jsonPath("$.targ_record").value(5))
				.andExpect(jsonPath("$.xmlid").value("HBASECONCFG"));
		assertEquals("[hbase:namespace, orders_hbase]", db.queryForList("select table_name from dag_collect_hbase_region order by 1", String.class).toString());
		// Region names start with the table name followed by two commas, since orders_hbase has a
		// single region with an empty start key.
		assertEquals(1, (int) db.queryForObject("select count(*) from dag_collect_hbase_region where table_name='orders_hbase' and regionname like 'orders_hbase,,%' and server like 'localhost%'", Integer.class));
		assertEquals("[orders_hbase base NONE 1, orders_hbase ext NONE 1]", db.queryForList(
				"select concat_ws(' ', table_name, cf_name, bloomfilter, max_versions) from dag_collect_hbase_cf where table_name='orders_hbase' order by 1", String.class).toString());
	}
}
