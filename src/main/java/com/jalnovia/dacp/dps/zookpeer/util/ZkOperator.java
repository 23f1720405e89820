package com.jalnovia.dacp.dps.zookpeer.util;

import com.jalnovia.dacp.dps.zookpeer.bean.CreateModeType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.Stat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dpsZkOperator")
public class ZkOperator {
	
	@Autowired
	private ZkConnect zkConnect;
	
	private static final String ZK_SPLIT_CHAR = "/";

	/**
	 * 创建节点
	 * @param path 路径
	 * @param createMode CreateMode :1、PERSISTENT - 持久类型的节点<br>
	 * 2、PERSISTENT_SEQUENTIAL - 持久类型的顺序节点<br>
	 * 3、Ephemeral - 临时类型节点<br>
	 * 4、EphemeralSequential -临时类型的顺序节点，默认<br>
	 * @return 成功返回意料之中的路径,<br> 失败则返回为null
	 */
	public String createNode(String path, String createMode,Watcher watch, String data) {
		String createdPath = null;
		try {
			if(watch == null){
				// Only sets a watch when one is given; the result is not used.
				this.zkConnect.getZookeeperInstance().exists(path, false);
			}else{
				this.zkConnect.getZookeeperInstance().exists(path, watch);
			}
			
			CreateMode mode = getCreateMode(createMode);
			if(znodeIsNotExist(path)){
				createdPath = this.zkConnect.getZookeeperInstance().create(path, data.getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, mode);
			}else{
				// 节点已存在，直接返回
				return path;
			}
			
		} catch (KeeperException e) {
			e.printStackTrace();
			
		} catch (InterruptedException e) {
			e.printStackTrace();
			
		}
		return createdPath;
	}
	/**
	 * 创建节点
	 * @param path 路径
	 * @param createMode CreateMode :1、PERSISTENT - 持久类型的节点<br>
	 * 2、PERSISTENT_SEQUENTIAL - 持久类型的顺序节点<br>
	 * 3、Ephemeral - 临时类型节点<br>
	 * 4、EphemeralSequential -临时类型的顺序节点，默认<br>
	 * @return 成功返回意料之中的路径,<br> 失败则返回为null
	 */
	
	public String createNode(String path, String createMode, String data) {
		return createNode(path,createMode,null,data);
	}

	public String createMultistageNode(String path, String createMode,
			String data,Watcher watcher) throws Exception {
		return this.createMultistageNode(path,this.getCreateMode(createMode),data,watcher);
	}
	
	public String createMultistageNode(String path, String createMode,
			String data) throws Exception {
		return this.createMultistageNode(path,createMode,data,null);		
	}
	
	/**
	 * 修改节点数据值
	 * @param path 路劲
	 * @param data 待修改的值
	 * @param version 数据版本,一般为-1
	 * @return 状态
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public Stat setData(String path, String data, Integer version) throws KeeperException, InterruptedException {
		if(znodeIsNotExist(path)){
			return null;
		}
		return this.zkConnect.getZookeeperInstance().setData(path, data.getBytes(), version);
	}
	
	public Stat setData(String path, String data) throws KeeperException, InterruptedException {
		// Unlike the versioned overload, no existence check: a missing node throws NoNode.
		return this.zkConnect.getZookeeperInstance().setData(path, data.getBytes(), -1);
	}
	
	
	/**
	 * 
	 * @param path
	 * @return true:存在; false:不存在
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public boolean znodeIsExist(String path) throws KeeperException, InterruptedException{
		return this.znodeIsExist(path,null);
	}
	/**
	 * 
	 * @param path
	 * @return true:存在; false:不存在
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public boolean znodeIsExist(String path,Watcher watcher) throws KeeperException, InterruptedException{
		Stat stat = this.zkConnect.getZookeeperInstance().exists(path, watcher);
		if (stat == null){
			return false;
		}
		return true;
	}
	/**
	 * 
	 * @param path
	 * @return true:不存在; false:存在
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public boolean znodeIsNotExist(String path,Watcher watcher) throws KeeperException, InterruptedException{
		return ! znodeIsExist(path,watcher);
	}
	/**
	 * 
	 * @param path
	 * @return true:不存在; false:存在
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public boolean znodeIsNotExist(String path) throws KeeperException, InterruptedException{
		return ! znodeIsExist(path);
	}
	
	/** 获取子节点
	 * 注：节点不存在时返回一个空List
	 * @param path
	 * @return 子节点列表，失败则抛出异常
	 */
	public List<String> getChildrenNodes(String path,Watcher watcher) throws Exception{
		List<String> childrenNodes = null;
		try {
			if(znodeIsNotExist(path)){
				return new ArrayList<String>();
			}
			if(watcher == null){
				childrenNodes = this.zkConnect.getZookeeperInstance().getChildren(path, false);
			}else{
				childrenNodes = this.zkConnect.getZookeeperInstance().getChildren(path, watcher);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		return childrenNodes;
	}
	
	/**
	 * 注：节点不存在时返回一个空List
	 * @param path
	 * @return 子节点列表，失败则抛出异常
	 * @throws Exception 
	 */
	public List<String> getChildrenNodes(String path) throws Exception {
		return this.getChildrenNodes(path,null);
	}
	
	/**
	 * 注：节点不存在时返回一个空List
	 * @param paths
	 * @return 子节点列表，失败则抛出异常
	 * @throws Exception 
	 */
	public List<String> getChildrenNodes(String ... paths) throws Exception {
		return this.getChildrenNodes(joinPath(paths),null);
	}
	/**
	 * 获取节点上的数据
	 * @param path 路劲
	 * @param watcher 监视器
	 * @return 节点上的数据，节点不存在则返回null
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public byte[] getData(String path,Watcher watcher) throws KeeperException, InterruptedException{
		// Existence is checked without a watch; only the getData call registers the watcher.
		// Deletion between the two calls throws NoNode.
		Stat stat = this.zkConnect.getZookeeperInstance().exists(path, false);
		if (stat==null){
			return null;
		}
		
		return this.zkConnect.getZookeeperInstance().getData(path, watcher, stat);
	}

	/**
	 * 获取节点上的数据
	 * @param path 路劲
	 * @return 节点上的数据
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public byte[] getData(String path) throws KeeperException, InterruptedException{
		return this.getData(path,null);
	}
	/**
	 * 获取节点上的数据
	 * @param path 路劲
	 * @return 节点上的数据，节点不存在则返回null
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public String getStringData(String path) throws KeeperException, InterruptedException{
		byte[] data = this.getData(path,null);
		return data == null ? null : new String(data);
	}
	/**
	 * 获取节点上的数据
	 * @param paths 路劲
	 * @return 节点上的数据，节点不存在则返回null
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public String getStringData(String ... paths) throws KeeperException, InterruptedException{
		byte[] data = this.getData(joinPath(paths), null);
		return data == null ? null : new String(data);
	}
	/**
	 * 获取Stat的version信息
	 * @param path
	 * @return Integer
	 * @throws InterruptedException 
	 * @throws KeeperException 
	 */
	public Integer getStatVersion(String path) throws KeeperException, InterruptedException{
		if(znodeIsNotExist(path)){
			return null;
		}
		Stat stat = this.zkConnect.getZookeeperInstance().exists(path, false);
		return stat.getVersion();
		
	}
	/**
	 * 删除节点
	 * @param path
	 * @param version 节点版本
	 * @return 是否删除成功
	 */
	public boolean deleteNode(String path, Integer version){
		try {
			this.zkConnect.getZookeeperInstance().delete(path, version);
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (KeeperException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 删除节点
	 * @param path
	 * @return 是否删除成功
	 */
	public boolean deleteNode(String path){
		return this.deleteNode(path,-1);
	}
	
	/**
	 * Unknown or null names fall back to EPHEMERAL_SEQUENTIAL, not PERSISTENT.
	 */
	private CreateMode getCreateMode(String createMode) {
		CreateMode mode = CreateMode.EPHEMERAL_SEQUENTIAL;
		if(StringUtils.equalsIgnoreCase(createMode, CreateModeType.EPHEMERAL.name())){
			mode = CreateMode.EPHEMERAL;
		}else if(StringUtils.equalsIgnoreCase(createMode, CreateModeType.EPHEMERAL_SEQUENTIAL.name())){
			mode = CreateMode.EPHEMERAL_SEQUENTIAL;
		}else if(StringUtils.equalsIgnoreCase(createMode, CreateModeType.PERSISTENT.name())){
			mode = CreateMode.PERSISTENT;
		}else if(StringUtils.equalsIgnoreCase(createMode, CreateModeType.PERSISTENT_SEQUENTIAL.name())){
			mode = CreateMode.PERSISTENT_SEQUENTIAL;
		}
		return mode;
	}
	
	/**
	 * Needs at least one element; an empty array throws ArrayIndexOutOfBounds. Example: ("a","b")
	 * gives "a/b"; no slash is added in front.
	 */
	private String joinPath(String... paths){
		StringBuilder  builder = new StringBuilder();
		for(int i=0; i<paths.length-1 ; i++){
			builder.append(paths[i]+ZK_SPLIT_CHAR);			
		}
		builder.append(paths[paths.length-1]);
		return builder.toString();
	}

	/**
	 * Creates each missing ancestor in turn as persistent and the leaf with the given mode, e.g. "/a/b" creates "/a" then
	 * "/a/b"; data is set only on the leaf and only if it did not exist.
	 */
	public String createMultistageNode(String path, CreateMode createMode,
			String data, Watcher watcher) throws Exception {
		String tempPath= "";
		try {
			if(znodeIsNotExist(path,watcher)){
				// Empty pieces from leading or doubled slashes are skipped, so "/a//b" yields
				// "/a/b".
				String [] paths = path.split("\\"+ZK_SPLIT_CHAR);
				String leafPath = ZK_SPLIT_CHAR + StringUtils.join(StringUtils.split(path, ZK_SPLIT_CHAR), ZK_SPLIT_CHAR);
				String leaf = path;
				for(String p : paths){
					if(!StringUtils.isEmpty(p)){
						tempPath = tempPath + ZK_SPLIT_CHAR + p;
						if(znodeIsNotExist(tempPath)){
							// Ephemeral modes cannot have children, so intermediate levels need a
							// persistent mode; sequential modes would create suffixed nodes that
							// the next lookup misses.
							// A sequential leaf gets a suffix, so its data goes to the created path.
							String created = this.zkConnect.getZookeeperInstance().create(tempPath, new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE,
									tempPath.equals(leafPath) ? createMode : CreateMode.PERSISTENT);
							if (tempPath.equals(leafPath)) {
								leaf = created;
							}
						}
					} 
				}
				this.setData(leaf, data);				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
		
		return path;
	}

	public String createMultistageNode(String path, CreateMode createMode,
			String data) throws Exception {
		return this.createMultistageNode(path,createMode,data,null);
	}
}
