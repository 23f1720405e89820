package com.jalnovia.dacp.domain;

/**
 * 实体
 * 
 * 
 *
 */
public interface Entity {

}
