/*
 * Keeps one static ZooKeeper client shared by every ZkConnect, built from the injected host list
 * and millisecond session timeout. getZookeeperInstance creates it on first use and then reuses
 * it. Without a caller watcher, connectZk registers ConnectedWatcher and waits up to three seconds
 * for the connection. On session expiry that watcher closes the client and connects anew through
 * the Spring bean.
 */
package com.jalnovia.dacp.dps.zookpeer.util;

import com.jalnovia.dacp.core.BeanFactory;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ZkConnect {
	
	private static Logger logger = LoggerFactory.getLogger(ZkConnect.class);

	 
	@Value("${com.jalnovia.dacp.dps.registry.service.AppClientRegistryService.zkHost}")
    private String       zookeeper_hosts;
    @Value("${com.jalnovia.dacp.dps.registry.service.AppClientRegistryService.timeOut}")
    private String       session_timeOut;
    
    private static ZooKeeper         zk = null;
    protected static   String  dateFlag;
    
    /**
	 * 连接Zookeeper
	 */
	public  ZooKeeper connectZk(Watcher watcher) throws InterruptedException {
		try {
			zk = new ZooKeeper(this.zookeeper_hosts, Integer.valueOf(this.session_timeOut), watcher);
			logger.info(zk.getSessionId() +" zk连接已经创建！ host："+this.zookeeper_hosts);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zk;
	}
	
	/**
	 * 连接Zookeeper
	 */
	public  ZooKeeper connectZk() throws InterruptedException {

		try {
			zk = new ZooKeeper(this.zookeeper_hosts, Integer.valueOf(this.session_timeOut), null);
			logger.info(zk.getSessionId() +" zk连接已经创建！ host："+this.zookeeper_hosts);
			waitUntilConnected(zk);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zk;
	}
	
	public void waitUntilConnected(ZooKeeper zooKeeper) {
		logger.info("----waitUntilConnected");
		CountDownLatch connectedLatch = new CountDownLatch(1);

		Watcher watcher = new ConnectedWatcher(connectedLatch);
		// register replaces the null default watcher given at construction. The wait happens only
		// while CONNECTING, and the three-second timeout result is not checked, so this can return
		// before the session connects.
		zooKeeper.register(watcher);
		if (ZooKeeper.States.CONNECTING == zooKeeper.getState()) {
			try {
				connectedLatch.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
	
	/**
	 * Each instance counts down the latch of one waitUntilConnected call, but on expiry it acts on
	 * the static zk.
	 */
	static class ConnectedWatcher implements Watcher {

		private final CountDownLatch connectedLatch;
		
		ConnectedWatcher(CountDownLatch connectedLatch) {
			this.connectedLatch = connectedLatch;
		}
		
		@Override
		public void process(WatchedEvent event) {
			logger.info("----ConnectedWatcher");
			
			if (event.getState() == Event.KeeperState.SyncConnected)
				connectedLatch.countDown();
			else if (event.getState() == Watcher.Event.KeeperState.Expired) {
				logger.info("{} has been expired!!!",
						Long.valueOf(zk.getSessionId()));
				try {
					if (zk != null) {
						logger.info("正在销毁旧客户端！");
						zk.close();
					}
					logger.info("正在创建新客户端连接！");
					// The Spring instance, which holds the injected host and timeout values.
					ZkConnect zkConnect = BeanFactory.getBean(ZkConnect.class);
					// The new client gets its own ConnectedWatcher through connectZk, so later
					// expiries are handled again.
					zkConnect.connectZk();
				} catch (InterruptedException e) {
					// don't retry when been interrupted
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 
	 * @Description 函数功能：获取zookeeper实例
	 */
	public ZooKeeper getZookeeperInstance() throws InterruptedException {
		if (zk == null) {
			zk = this.connectZk();
		}
		return zk;
	}
	
	/**
	 * 
	 * @Description 函数功能：获取zookeeper实例
	 */
	public ZooKeeper getZookeeperInstance(Watcher watch) throws InterruptedException {
		// The watcher applies only if this call creates the client; an existing client is returned
		// and the argument is ignored.
		if (zk == null) {
			zk = this.connectZk(watch);
		}
		return zk;
	}
	
	/**
	 * 
	 * @Description 函数功能：关闭zookeeper
	 */
	public boolean zkClose() throws InterruptedException {
		// Returns true whether or not a client existed.
		if(zk != null) {
			zk.close();
			return true;
		}
		return true;
	}

}
