package com.jalnovia.dacp.domain;

/**
 * 聚合根
 * 
 * (That is, the entity that forms the root of a tree of entities.)
 * 
 * 
 *
 */
public interface AggregateRoot {

}
