/*
 * Maps ZooKeeper node paths to cache loader classes and keeps one shared client, whose watcher
 * refreshes the matching loader's cache when its node is created or written. config creates the
 * client on first use, creates the node's missing parents and sets a watch. The watcher sets the
 * watch again on each event, because a ZooKeeper watch fires only once.
 */
package com.jalnovia.dacp.dataex.application.cache.watcher;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * zk监听: a cache loader watches its ZooKeeper node (connection from setting
 * dacp.refresh.zookeeper.connect) and refreshes its cache whenever the node is written. Without
 * the setting nothing is watched.
 */
public abstract class ZkWatcher {

	private static Logger LOG = LoggerFactory.getLogger(ZkWatcher.class);

	/**
	 * Milliseconds, passed as the session timeout of the single client.
	 */
	private static final int ZK_SESSION_TIMEOUT = 30000;

	private static ZooKeeper zookeeper;

	/**
	 * node path → loader class
	 */
	private static Map<String, Class<?>> loaders = new ConcurrentHashMap<String, Class<?>>();

	private static Watcher watcher = new Watcher() {
		@Override
		public void process(WatchedEvent event) {
			// Session events carry no path and are ignored, as are paths never given to config.
			Class<?> cls = event.getPath() == null ? null : loaders.get(event.getPath());
			if (cls == null) {
				return;
			}
			// The watch is set again before the refresh, so a write during a slow reload still
			// fires. A deleted node is watched again but is not refreshed.
			watch(event.getPath());
			if (event.getType() == Event.EventType.NodeDataChanged || event.getType() == Event.EventType.NodeCreated) {
				try {
					LOG.warn("zk节点{}变更，刷新缓存", event.getPath());
					((DataExCacheLoader<?>) cls.newInstance()).refresh();
				} catch (Exception e) {
					LOG.error("刷新缓存失败{}:{}", event.getPath(), e.getMessage());
				}
			}
		}
	};

	/**
	 * Watches zkPath for the loader, creating the node's parents when missing.
	 */
	protected static synchronized void config(String zkPath, Class<?> loader) {
		String connect = Configuration.getInstance().getProperty("dacp.refresh.zookeeper.connect");
		if (StringUtils.isBlank(connect)) {
			return;
		}
		try {
			if (zookeeper == null) {
				// Only the first call's connection string is used; later calls reuse this client.
				zookeeper = new ZooKeeper(connect, ZK_SESSION_TIMEOUT, watcher);
			}
			String parent = "";
			// Only the parents are created. For example, /dacp/cache/api creates /dacp and then
			// /dacp/cache, and nodes that already exist are skipped. The node itself is not
			// created, and exists() still fires when it appears. A path without '/' fails in
			// substring, and the failure is only logged.
			for (String part : StringUtils.split(zkPath.substring(0, zkPath.lastIndexOf('/')), '/')) {
				parent += "/" + part;
				try {
					zookeeper.create(parent, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
				} catch (KeeperException.NodeExistsException e) {
					// created before
				}
			}
			loaders.put(zkPath, loader);
			watch(zkPath);
		} catch (Exception e) {
			LOG.error("zk监听{}失败:{}", zkPath, e.getMessage());
		}
	}

	private static void watch(String zkPath) {
		try {
			zookeeper.exists(zkPath, watcher);
		} catch (Exception e) {
			LOG.error("zk监听{}失败:{}", zkPath, e.getMessage());
		}
	}
}
