package com.jalnovia.dacp.dataex.platform.application.utils;

import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.Stat;
import org.springframework.stereotype.Service;

/**
 * Title: ZkOperator
 * Description: zookeeper操作类
 */
@Service
public class ZkOperator extends AbstractZk
{
    /**
     * 获取子节点
     * @param path
     * @return List<String>
     */
    public List<String> getChildren(String path)
    {
        List<String> children = null;
        // Return value is ignored; a missing node makes getChildren fail and the method returns
        // null.
        this.exists(path);
        try
        {
            // 不在子节点上注册 watcher
            children = zookeeper.getChildren(path, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return children;
    }
    /**
     * 获取最新数据
     * @param path
     * @return String
     */
    public String getLastData (String path)
    {
        // Starts as an empty array so a failed read returns "" instead of null.
        byte[] data = new byte [0];
        Stat exists = this.exists(path);
        try
        {
            // Passing the Stat from exists makes ZooKeeper overwrite it with the node's current
            // metadata.
            data = zookeeper.getData(path, false, exists);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Decoded with the platform default charset, matching how setData encodes with getBytes().
        return new String(data);
    }
    /**
     * 判断节点是否存在
     * @param path
     * @return Stat
     */
    public Stat exists(String path)
    {
        Stat exists = null;
        try
        {
            exists = zookeeper.exists(path, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return exists;
    }
    /**
     * 设置节点值
     * @param path
     * @param data
     * @return Stat
     */
    public Stat setData(String path,String data)
    {
        // Creates the node when absent, otherwise updates it at the version just read, so a
        // concurrent change in between makes the update fail and return null.
        Stat exists = exists(path);
        if(null == exists){
            this.createPersistentNode(path, data);
            return this.exists(path);
        }else{
            return this.setData(path,data,exists.getVersion());
        }
    }
    
    /**
     * Returns null on any failure, including a version mismatch; version -1 matches any version.
     */
    public Stat setData(String path,String data,int version)
    {
        Stat stat = null;
        try
        {
            stat = zookeeper.setData(path, data.getBytes(), version);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return stat;
    }
    
    /**
     * 创建持久节点 
     * @param path
     * @param data
     * @return String
     */
    public String createPersistentNode(String path,String data)
    {
        return createNode(path, data, CreateMode.PERSISTENT);
    }
    /**
     * 创建节点
     * @param path
     * @param data
     * @param createMode
     * @return String
     */
    public String createNode(String path,String data,CreateMode createMode)
    {
        String s = null;
        try
        {
            // The node is created open to every client; creation fails if the parent is missing or
            // the node already exists, returning null.
            s = zookeeper.create(path, data.getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, createMode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return s;
    }
    
    public void removeNode(String path){
        // Version -1 deletes regardless of the node's current version.
        removeNode(path, -1);
    }
    
    /**
     * 删除节点
     * @param path
     * @return void
     */
    public void removeNode(String path,int version)
    {
        try
        {
            zookeeper.delete(path, version);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * zookeeper是否有效
     * @return boolean
     */
    public boolean isConnected(){
        try{
            
            // The exists helper already catches errors, so an unreachable server reports false;
            // the root node always exists.
            Stat stat = exists("/");
            if(stat!=null)
            return true;
            else return false;
    
        }catch(Exception e){
            
            e.printStackTrace();
            
            return false;
        }
    }

}
