/*
 * Elects one running instance per group with ephemeral sequential znodes and, in the instance
 * whose znode sorts first, calls a named method on every ZkService bean. zklocks connects with
 * watcher and waits for SyncConnected. It then creates the persistent group node and this
 * instance's sequential child, records serverCode→path as JSON in the group's data, and either
 * runs at once or watches its immediate predecessor. When that predecessor is deleted, watcher
 * calls runIfLowest to list the children again. getZkLocksStatus depends on thisPath and zk set by
 * zklocks, so zklocks must run first.
 */
package com.jalnovia.dacp.dps.utils.zookpeer;

import com.jalnovia.dacp.dps.zookpeer.bean.CreateModeType;
import com.jalnovia.dacp.dps.zookpeer.service.ZkService;
import com.jalnovia.dacp.dps.zookpeer.util.ZkConnect;
import com.jalnovia.dacp.dps.zookpeer.util.ZkOperator;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.sf.json.JSONObject;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ZookeeperClientFactory {
	@Autowired
	private ZkOperator zkOperator;
	private Map<String, Object> objsMap;
	private String runMethod;
	private List<String> childrenNodes = null;
	// 自定义组名
	@Value("${com.jalnovia.dacp.dps.registry.service.AppClientRegistryService.groupCode}")
	private String groupNode;
	// 子节点名前缀
	@Value("${com.jalnovia.dacp.dps.registry.service.AppClientRegistryService.subGroupCode}")
	private String subNode;
	@Autowired
	private ZkConnect zkConnect;
	// 存放生成后的zookeeper节点
	private String thisPath;
	// 存放要监控的节点
	private String waitPath;
	private boolean locksFlag = false;

	private Logger log = LoggerFactory.getLogger(ZookeeperClientFactory.class);
	// 计数器
	private CountDownLatch latch = new CountDownLatch(1);
	// zookeeper实例
	private static ZooKeeper zk;

	/**
	 * 监听事件
	 */
	private Watcher watcher = new Watcher() {
		// Serves both as the session watcher passed at connect time and as the default watcher for
		// getData(path, true); a deletion of waitPath means the predecessor left, so the children
		// are checked again before this instance runs.
		public void process(WatchedEvent event) {
			try {
				// 判断是否连接上zookeeper
				if (event.getState() == Event.KeeperState.SyncConnected) {
					latch.countDown();
				}
				// 删除节点
				if (event.getType() == Event.EventType.NodeDeleted && event.getPath().equals(waitPath)) {
					runIfLowest();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void zklocks(ApplicationContext context, String methodName, String serverCode) {
		try {
			zk = zkConnect.getZookeeperInstance(watcher);
			// 获取所有带ZkService注解的对象
			objsMap = context.getBeansWithAnnotation(ZkService.class);
			// The await below blocks until watcher counts latch down on SyncConnected; latch
			// starts at 1 and is never renewed, so later calls don't wait again.
			runMethod = methodName;
			// 判断是否连接上Zookeeper
			latch.await();
			// 创建父节点
			zkOperator.createMultistageNode(groupNode, CreateModeType.PERSISTENT.name(), "");
			// 创建节点并存放属性值，生成带顺序的号节点
			thisPath = zkOperator.createNode(groupNode + "/" + subNode, CreateModeType.EPHEMERAL_SEQUENTIAL.name(), "");
			// The group node's data is a JSON object keyed by serverCode. An empty value, as left
			// when the group node was just created with "", starts a new object, and a repeated
			// serverCode replaces its old path, e.g. {} becomes {"s1":"/g/n0000000004"}.
			String zodeData = new String(zkOperator.getData(groupNode));
			JSONObject json = StringUtils.isEmpty(zodeData) ? new JSONObject() : JSONObject.fromObject(zodeData);
			json.put(serverCode, thisPath);
			zkOperator.setData(groupNode, json.toString());
			System.out.println(new String(zkOperator.getData(groupNode)));
			Thread.sleep(10);
			// 获取所有孩子节点
			childrenNodes = zkOperator.getChildrenNodes(groupNode);
			// 判断孩子节点个数是否等于1
			if (childrenNodes.size() == 1) {
				startMethod();
			} else {
				// getChildren returns relative names, so the "groupNode/" prefix is cut:
				// "/g/n0000000004" becomes "n0000000004". With a shared prefix and zero-padded
				// suffixes, the sort below orders children by creation.
				String thisNode = thisPath.substring((groupNode + "/").length());
				// 排序，从小到大
				Collections.sort(childrenNodes);
				// thisNode属于childrenNodes这个List中的位置
				int index = childrenNodes.indexOf(thisNode);
				// 判断thisNode在childrenNodes这个List中是否存在
				if (index != -1) {
					if (index == 0) {
						startMethod();
					} else {
						// Each waiter watches only its immediate predecessor, so one deletion
						// wakes one instance. A null from exists means the predecessor vanished
						// before the watch was set and no event will come, so the check is
						// repeated now.
						waitPath = groupNode + "/" + childrenNodes.get(index - 1);
						if (zk.exists(waitPath, true) == null) {
							runIfLowest();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists the children again; runs the methods if this node is lowest, otherwise watches the
	 * current predecessor, listing again if it is already gone.
	 */
	private void runIfLowest() throws Exception {
		// Repeats only while each predecessor disappears between listing and exists. A non-null
		// exists leaves a watch that returns control through watcher, and a missing own node runs
		// nothing.
		while (true) {
			List<String> nodes = zk.getChildren(groupNode, false);
			Collections.sort(nodes);
			int index = nodes.indexOf(thisPath.substring((groupNode + "/").length()));
			if (index == -1) {
				return;
			}
			if (index == 0) {
				startMethod();
				return;
			}
			waitPath = groupNode + "/" + nodes.get(index - 1);
			if (zk.exists(waitPath, true) != null) {
				return;
			}
		}
	}

	/**
	 * 
	 * @Description 函数功能：调用所有ZkService对象的指定方法。
	 */
	private void startMethod() {
		try {
			for (Object bean : objsMap.values()) {
				Class<?> beanClass = bean.getClass();
				// getMethod finds only public no-argument methods; if a bean lacks one, the catch
				// below ends the loop and later beans are not called.
				Method method = beanClass.getMethod(runMethod);
				method.invoke(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Description 函数功能：分布式选举结果。
	 */
	public boolean getZkLocksStatus() {
		// 判断本服务是否排在最前
		try {
			childrenNodes = zk.getChildren(groupNode, false);

			if (childrenNodes.size() == 1) {
				// locksFlag is only ever set to true, so once first, this instance keeps reporting
				// true. Otherwise getData below sets a watch on the predecessor, and its result is
				// discarded.
				locksFlag = true;
			} else {
				String thisNode = thisPath.substring((groupNode + "/").length());
				Collections.sort(childrenNodes);
				int index = childrenNodes.indexOf(thisNode);
				if (index != -1) {
					if (index == 0) {
						locksFlag = true;
					} else {
						waitPath = groupNode + "/" + childrenNodes.get(index - 1);
						zk.getData(waitPath, true, new Stat());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return locksFlag;
	}
}
