package com.jalnovia.dacp.dps.zookpeer.bean;

/**
 * Names mirror ZooDefs.Ids ACL constants; ZkOperator itself always passes OPEN_ACL_UNSAFE.
 */
public enum ZkIdsType {
	/**
	 * OPEN_ACL_UNSAFE - 完全开放的ACL<br>
	 * CREATOR_ALL_ACL - 只有创建者才有所有权限<br>
	 * READ_ACL_UNSAFE - 任意客户端都可以读取<br>
	 */
	OPEN_ACL_UNSAFE, CREATOR_ALL_ACL, READ_ACL_UNSAFE
}
