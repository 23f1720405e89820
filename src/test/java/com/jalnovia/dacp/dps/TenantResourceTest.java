/*
 * Drives the tenant-resource endpoints through MockMvc, with every outbound URL pointed at the
 * /stubs paths that this same application serves on its random port. The @Before hook sets the
 * Ambari and Ranger base URLs and the YARN scheduler and resource-manager settings. It also swaps
 * the controller's private url field, which the @After hook writes back. Each test then covers one
 * area: the registry of tenant resources, YARN queues, the Ranger policy lifecycle, folders and
 * databases, SSH host-key refusal, and the older resource allocation endpoints.
 */
package com.jalnovia.dacp.dps;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.dps.controllers.ResourceAllocationController;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Tenant resources: their registry, YARN queues (Ambari stand-in), Ranger policies (stand-in), HDFS folders
 * (Hadoop's local file system), Hive databases (MariaDB stands in) and the older resource manager (stand-in).
 */
public class TenantResourceTest extends AbstractAppTest {

	/**
	 * The random port the embedded server listens on; the stub URLs must carry it because the
	 * stubs are served by this same server.
	 */
	@LocalServerPort
	private int port;

	@Autowired
	private ResourceAllocationController resourceAllocation;

	/**
	 * The controller's url value from before the swap, kept as the Object that ReflectionTestUtils
	 * returns and written back unchanged after each test.
	 */
	private Object url;

	/**
	 * Runs before every test, so each one sees URLs built on the current port; webProperty feeds
	 * the ocdp4 endpoints and setting feeds the ResourceAllocationController keys.
	 */
	@Before
	public void standInsOnThisPort() {
		String stubs = "http://localhost:" + port + "/stubs";
		webProperty("com.jalnovia.dacp.dps.ocdp4.ambariUrl", stubs + "/ambari/api/v1/clusters/dacp");
		webProperty("com.jalnovia.dacp.dps.ocdp4.rangerUrl", stubs + "/ranger/service/public/v2/api/policy");
		// The old value must be read before it is overwritten; if these two lines were swapped,
		// the @After hook would put back the stub URL instead of the real one.
		url = ReflectionTestUtils.getField(resourceAllocation, "url");
		ReflectionTestUtils.setField(resourceAllocation, "url", stubs + "/yarn/api/");
		setting("com.jalnovia.dacp.web.controllers.ResourceAllocationController.schedulerUrl", stubs + "/yarn/api/ws/v1/cluster/scheduler");
		setting("com.jalnovia.dacp.web.controllers.ResourceAllocationController.rmUrl", stubs + "/yarn/api");
	}

	/**
	 * JUnit runs this even after a failed test, so the autowired controller never keeps the stub
	 * url past this test.
	 */
	@After
	public void resourceManagerBack() {
		ReflectionTestUtils.setField(resourceAllocation, "url", url);
	}

	@Test
	public void registersTenantResources() throws Exception {
		// The like pattern also clears team codes that merely start with T_TENANT, so the
		// single-row count below still holds on reruns.
		db.update("delete from ocdp_audit_info where team_code like 'T_TENANT%'");
		// Two saves with the same team, type and queue, first with status 1 and then 2; the test
		// expects one row with status "2" afterwards, so the second save replaces the first. The
		// first response is not checked.
		mvc.perform(get("/dps/ocdp4/save").session(signedIn()).param("teamCode", "T_TENANT").param("type", "YARN").param("res_cfg", "{\"queue_name\":\"q_tenant\"}")
				.param("status", "1"));
		mvc.perform(get("/dps/ocdp4/save").session(signedIn()).param("teamCode", "T_TENANT").param("type", "YARN").param("res_cfg", "{\"queue_name\":\"q_tenant\"}")
				.param("status", "2")).andExpect(jsonPath("$.success").value(true));
		mvc.perform(get("/dps/ocdp4/getOcdpInfo").session(signedIn()).param("teamCode", "T_TENANT"))
				.andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].status").value("2"));
		// The question comes from a different team, T_OTHER_TENANT, yet q_tenant is reported
		// taken, so the check spans every team's registered queues.
		mvc.perform(get("/dps/ocdp4/checkQueueName").session(signedIn()).param("teamCode", "T_OTHER_TENANT").param("queueName", "q_tenant"))
				.andExpect(jsonPath("$.hasQueue").value(true));
		// q_ten is a prefix of q_tenant but is not reported, so queue names are matched whole.
		mvc.perform(get("/dps/ocdp4/checkQueueName").session(signedIn()).param("teamCode", "T_OTHER_TENANT").param("queueName", "q_ten"))
				.andExpect(jsonPath("$.hasQueue").value(false));
	}

	@Test
	public void addsAndRefreshesYarnQueues() throws Exception {
		// The returned versionTag must start with the queue name and a hyphen, e.g. "q_added-…".
		mvc.perform(get("/dps/ocdp4/addQueues").session(signedIn()).param("queue_name", "q_added").param("capacity", "10").param("maximum_capacity", "20")
				.param("state", "RUNNING")).andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.versionTag").value(startsWith("q_added-")));
		mvc.perform(get("/dps/ocdp4/refreshQueues").session(signedIn())).andExpect(jsonPath("$.success").value(true));
		// capacities lists "name,capacity" pairs such as "q_added,10", and msg carries the
		// scheduler properties keyed by root.<queue>, here a maximum-capacity of "20".
		mvc.perform(get("/dps/ocdp4/getYarnInfos").session(signedIn())).andExpect(jsonPath("$.capacities").value(containsString("q_added,10")))
				.andExpect(jsonPath("$.msg").value(containsString("\"yarn.scheduler.capacity.root.q_added.maximum-capacity\":\"20\"")));
		// a queue gets no more than the default queue has left
		mvc.perform(get("/dps/ocdp4/addQueues").session(signedIn()).param("queue_name", "q_oversized").param("capacity", "1000").param("maximum_capacity", "1000")
				.param("state", "RUNNING")).andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value(containsString("小于要分配的资源1000")));
	}

	@Test
	public void keepsTenantPoliciesOnRanger() throws Exception {
		// Creates a policy for queue and group and reads its id from the response with org.json;
		// toString covers a numeric id, which the later calls send as a request parameter.
		String id = new org.json.JSONObject(mvc.perform(get("/dps/ocdp4/auditYarnPolicy").session(signedIn()).param("queue_name", "q_tenant").param("group", "g_tenant"))
				.andExpect(jsonPath("$.success").value(true)).andReturn().getResponse().getContentAsString()).get("id").toString();
		// After the refresh the policy lists only g_refreshed in groups, so the group list is
		// replaced rather than extended, while the resource stays root.q_tenant.
		mvc.perform(get("/dps/ocdp4/refreshYarnPolicy").session(signedIn()).param("queue_name", "q_tenant").param("group", "g_refreshed").param("id", id))
				.andExpect(jsonPath("$.success").value(true));
		mvc.perform(get("/dps/ocdp4/getPolicy").session(signedIn()).param("id", id))
				.andExpect(jsonPath("$.msg").value(containsString("\"groups\":[\"g_refreshed\"]"))).andExpect(jsonPath("$.msg").value(containsString("root.q_tenant")));
		mvc.perform(get("/dps/ocdp4/deletePolicy").session(signedIn()).param("id", id)).andExpect(jsonPath("$.success").value(true));
		// A second delete of the same id is expected to report failure rather than succeed again.
		mvc.perform(get("/dps/ocdp4/deletePolicy").session(signedIn()).param("id", id)).andExpect(jsonPath("$.success").value(false));
		// HDFS and Hive policies are checked only for success; their ids are not kept, and this
		// test does not delete them.
		mvc.perform(get("/dps/ocdp4/auditHdfsPolicy").session(signedIn()).param("folderPath", "/tenant").param("group", "g_tenant")).andExpect(jsonPath("$.success").value(true));
		mvc.perform(get("/dps/ocdp4/auditHivePolicy").session(signedIn()).param("databaseName", "hive_shared").param("group", "g_tenant")).andExpect(jsonPath("$.success").value(true));
	}

	@Test
	public void makesTenantFoldersAndDatabases() throws Exception {
		// Two levels below /tmp/dacp_tenant_hdfs, so the drop further down removes a folder that
		// still has a child.
		File folder = new File("/tmp/dacp_tenant_hdfs/test/t1");
		mvc.perform(get("/dps/ocdp4/createHdfsFolder").session(signedIn()).param("folderPath", folder.getPath())).andExpect(jsonPath("$.success").value(true));
		// The folder has to exist as a real directory on disk, not just be reported as created.
		assertTrue(folder.isDirectory());
		// the local file system keeps no quotas: that is told, not hidden
		mvc.perform(get("/dps/ocdp4/setHdfsQuota").session(signedIn()).param("folderPath", folder.getPath()).param("storageSpaceQuota", "1024")
				.param("nameSpaceQuota", "10")).andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value(containsString("keeps no quotas")));
		// Drops the parent "test", which still holds t1; its absence afterwards shows the removal
		// is recursive.
		mvc.perform(get("/dps/ocdp4/dropHdfsFolder").session(signedIn()).param("folderPath", folder.getParent())).andExpect(jsonPath("$.success").value(true));
		assertFalse(folder.getParentFile().exists());

		// Counts schemas with exactly this name: 1 after the create, 0 after the drop.
		String schemata = "select count(*) from information_schema.schemata where schema_name='hive_tenant_test'";
		// Dropping first keeps a leftover from an aborted run from making the first create fail.
		db.execute("drop database if exists hive_tenant_test");
		mvc.perform(get("/dps/ocdp4/createHiveDataBase").session(signedIn()).param("databaseName", "hive_tenant_test")).andExpect(jsonPath("$.success").value(true));
		assertEquals(1, (int) db.queryForObject(schemata, Integer.class));
		// Creating an existing database must fail rather than be ignored.
		mvc.perform(get("/dps/ocdp4/createHiveDataBase").session(signedIn()).param("databaseName", "hive_tenant_test")).andExpect(jsonPath("$.success").value(false));
		mvc.perform(get("/dps/ocdp4/dropHiveDataBase").session(signedIn()).param("databaseName", "hive_tenant_test")).andExpect(jsonPath("$.success").value(true));
		assertEquals(0, (int) db.queryForObject(schemata, Integer.class));
	}

	@Test
	public void namenodeOverSshIsRefusedWhileItsHostKeyIsUnknown() throws Exception {
		String prefix = "com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.";
		// Turns on remote login to the namenode over SSH at localhost:22 with these credentials;
		// createHdfsFolder must then reach the folder through that login.
		webProperty(prefix + "isRemoteLogin", "true");
		webProperty(prefix + "ip", "localhost");
		webProperty(prefix + "port", "22");
		webProperty(prefix + "dacp.username", "dacp");
		webProperty(prefix + "dacp.password", "dacp");
		// an account whose known_hosts is empty
		String home = System.getProperty("user.home");
		// A fresh temporary home holds no known_hosts, so the test expects the SSH client to
		// reject localhost's key with "reject HostKey: localhost".
		File emptyHome = java.nio.file.Files.createTempDirectory("dacp_home").toFile();
		System.setProperty("user.home", emptyHome.getPath());
		try {
			mvc.perform(get("/dps/ocdp4/createHdfsFolder").session(signedIn()).param("folderPath", "/tenant/t_ssh"))
					.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value(containsString("reject HostKey: localhost")));
		} finally {
			// Restored in finally, so later tests in the same JVM get the real home back even when
			// the assertion fails.
			System.setProperty("user.home", home);
			// File.delete removes only an empty directory, so it succeeds only if nothing was
			// written into the temporary home.
			emptyHome.delete();
		}
	}

	@Test
	public void allocatesOnTheOlderResourceManager() throws Exception {
		// Clears any earlier allocation for g_tenant; its result is not checked, so it may fail
		// harmlessly when there is nothing to delete.
		mvc.perform(get("/resourceAllocation/deleteResouceInter").session(signedIn()).param("group", "g_tenant"));
		// Maximum memory 4096 and maximum CPU 4 come back formatted together as "4096 mb, 4
		// vcores".
		mvc.perform(get("/resourceAllocation/dealInter").session(signedIn()).param("group", "g_tenant").param("maxCpu", "4").param("minCpu", "1")
				.param("maxMemory", "4096").param("minMemory", "1024")).andExpect(content().string(containsString("\"maxResources\":\"4096 mb, 4 vcores\"")));
		// the password comes DES-encrypted ("dacp") on creating and on editing a user
		mvc.perform(get("/resourceAllocation/createHiveUser").session(signedIn()).param("group", "g_tenant").param("user", "u_tenant").param("password", "uX4xRq3/aX8="))
				.andExpect(content().string(containsString("\"password\":\"dacp\"")));
		// The same encrypted value is expected to yield the same plain password on edit as on
		// create, so both paths decrypt alike.
		mvc.perform(get("/resourceAllocation/editHiveUser").session(signedIn()).param("group", "g_tenant").param("user", "u_tenant").param("password", "uX4xRq3/aX8="))
				.andExpect(content().string(containsString("\"password\":\"dacp\"")));
		// memoryRate is a percentage with two decimals; "0.00%" means no memory is counted for
		// this user.
		mvc.perform(get("/resourceAllocation/sparkCapacityScheduler").session(signedIn()).param("hadoopUser", "g_tenant"))
				.andExpect(jsonPath("$.memoryRate").value("0.00%"));
		// The requested operation, start, is echoed back as the state.
		mvc.perform(get("/resourceAllocation/inceptorConfig").session(signedIn()).param("serviceType", "iso").param("operation", "start")
				.param("hostName", "h_inceptor").param("sid", "s1")).andExpect(content().string(containsString("\"state\":\"start\"")));
	}
}
