package com.jalnovia.dacp.dps.zookpeer.bean;

/**
 * Names match CreateMode constants; ZkOperator maps them case-insensitively, falling back to
 * EPHEMERAL_SEQUENTIAL.
 */
public enum CreateModeType {
	/**
	 * Persistent - 持久类型的节点，默认
	 * PersistentSequential - 持久类型的顺序节点
	 * Ephemeral - 临时类型节点
	 * EphemeralSequential -临时类型的顺序节点
	 */
	PERSISTENT,PERSISTENT_SEQUENTIAL,EPHEMERAL,EPHEMERAL_SEQUENTIAL
}
