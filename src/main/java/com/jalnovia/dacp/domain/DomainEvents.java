package com.jalnovia.dacp.domain;

/**
 * 领域事件
 * 
 */
public class DomainEvents {

}
