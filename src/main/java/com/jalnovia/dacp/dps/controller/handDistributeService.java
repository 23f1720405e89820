/*
 * Keeps one lazily created handDistributeService instance behind a static accessor.
 */
package com.jalnovia.dacp.dps.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>ClassName handDistributeService.java</p>
 */
public class handDistributeService{

	private static Logger LOG = LoggerFactory.getLogger(handDistributeService.class);
	private static handDistributeService service = null;
	
	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static handDistributeService getInstense(){
		if(service==null){
			service = new handDistributeService();
		}
		return service;
	}
	
	
	
	
}
