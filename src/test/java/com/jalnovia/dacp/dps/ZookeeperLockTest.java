/*
 * Checks the leader lock against a live ZooKeeper at localhost:2181. A second raw client first
 * takes the lowest ephemeral sequential child under GROUP. The factory's zklocks then adds its own
 * child and must wait. Closing that client's session removes its ephemeral node, so the factory's
 * node becomes lowest and Scheduler.start runs, counting down RUNS. The factory's groupNode field
 * points at GROUP for the test and is restored in finally.
 */
package com.jalnovia.dacp.dps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.dps.utils.zookpeer.ZookeeperClientFactory;
import com.jalnovia.dacp.dps.zookpeer.service.ZkService;
import com.jalnovia.dacp.dps.zookpeer.util.ZkOperator;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The leader lock on the ZooKeeper server of scripts/services.sh: the lowest child of the group
 * runs the ZkService beans, the next one waits for it to go.
 */
public class ZookeeperLockTest extends AbstractAppTest {

	private static final String GROUP = "/dacp_lock/registry";

	/**
	 * Static so that the Scheduler bean, built by a separate context, can signal the test; it
	 * starts at 1 and never resets, so it reaches 0 at the first call to start.
	 */
	private static final CountDownLatch RUNS = new CountDownLatch(1);

	@ZkService
	public static class Scheduler {
		public void start() {
			RUNS.countDown();
		}
	}

	@Autowired
	private ZookeeperClientFactory factory;

	@Autowired
	private ZkOperator dpsZkOperator;

	@Test
	public void waitsForPredecessorThenRunsServices() throws Exception {
		final CountDownLatch connected = new CountDownLatch(1);
		// The watcher counts down on the first event it receives, normally the session connecting;
		// the test waits at most 10 seconds for it.
		ZooKeeper other = new ZooKeeper("localhost:2181", 30000, event -> connected.countDown());
		assertTrue(connected.await(10, TimeUnit.SECONDS));
		// The parent is created before the group because ZooKeeper refuses a node whose parent is
		// missing.
		if (other.exists(GROUP, false) == null) {
			other.create("/dacp_lock", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			other.create(GROUP, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		}
		// Deletes leftovers at any version (-1), so the node created next is the group's only, and
		// therefore lowest, child.
		for (String child : other.getChildren(GROUP, false)) {
			other.delete(GROUP + "/" + child, -1);
		}
		// another instance holds the lock
		other.create(GROUP + "/node", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);

		// A context holding only the Scheduler bean, so zklocks sees this one service.
		GenericApplicationContext services = new GenericApplicationContext();
		services.registerBeanDefinition("scheduler", new RootBeanDefinition(Scheduler.class));
		services.refresh();
		// Kept so the finally block can restore the factory's own group path.
		Object groupNode = ReflectionTestUtils.getField(factory, "groupNode");
		ReflectionTestUtils.setField(factory, "groupNode", GROUP);
		try {
			// Returns while the lock is still held elsewhere; the checks below run at once and
			// find the service not yet started.
			factory.zklocks(services, "start", "srv_scheduler");

			// The group node's data is JSON mapping each service name to its child path, here the
			// path for "srv_scheduler".
			Map registry = JSONObject.fromObject(dpsZkOperator.getStringData(GROUP));
			String thisPath = (String) registry.get("srv_scheduler");
			// Two children, the predecessor and this instance, while RUNS at 1 shows the service
			// is still waiting.
			assertEquals(2, dpsZkOperator.getChildrenNodes(GROUP).size());
			assertEquals(1, RUNS.getCount());
			// Ending the session removes the ephemeral predecessor, which is what lets the waiting
			// node become lowest.
			other.close();
			assertTrue(RUNS.await(10, TimeUnit.SECONDS));
			assertTrue(factory.getZkLocksStatus());
			// Removes this instance's child so it does not stay in the group after the test.
			dpsZkOperator.deleteNode(thisPath);
		} finally {
			ReflectionTestUtils.setField(factory, "groupNode", groupNode);
		}
	}
}
