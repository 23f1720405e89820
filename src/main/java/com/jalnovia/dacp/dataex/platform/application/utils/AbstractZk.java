/*
 * Opens and closes a ZooKeeper client session whose address comes from the
 * dacp.refresh.zookeeper.connect setting. The client is kept in a protected field that subclasses
 * such as ZkOperator use. connect must run before that field is used and close after; the class is
 * the session watcher but ignores events.
 */
package com.jalnovia.dacp.dataex.platform.application.utils;

import com.jalnovia.dacp.core.Configuration;

import org.apache.commons.lang.StringUtils;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title: AbstractZk
 * Description: zookeeper操作类
 */
public class AbstractZk implements Watcher
{

    private static final Logger logger                = LoggerFactory.getLogger(AbstractZk.class);
    
    /** zookeeper*/
    protected ZooKeeper zookeeper;
    /** zk session timeout*/
    private final int ZK_SESSION_TIMEOUT = 3000;
    
    /**
     * 连接zookeeper服务器
     * @return void
     */
    public void connect()
    {
        String zookeeperUrl = Configuration.getInstance().getProperty("dacp.refresh.zookeeper.connect");
        
        if(StringUtils.isEmpty(zookeeperUrl)){
            logger.error("zookeeperUrl is null");
        }
        
        try
        {
            // The constructor returns before the session is established, and a failure is only
            // printed, which leaves the field as it was (null on a first call).
            zookeeper = new ZooKeeper(zookeeperUrl, ZK_SESSION_TIMEOUT, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 实现父接口
     */
    @Override
    public void process(WatchedEvent watchedEvent)
    {
        if(watchedEvent.getState() == Watcher.Event.KeeperState.SyncConnected)
        {
            
        }
    }
    
    /**
     * 关闭连接
     * @return void
     */
    public void close()
    {
        try
        {
            // Calling close before a successful connect throws NullPointerException, which is
            // caught and printed.
            zookeeper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
