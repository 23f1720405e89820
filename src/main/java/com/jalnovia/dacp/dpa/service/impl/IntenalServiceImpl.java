/*
 * Implements the readme by returning a fixed Chinese sentence about internal conversion methods.
 */
package com.jalnovia.dacp.dpa.service.impl;

import com.jalnovia.dacp.dpa.service.IntenalService;

import org.springframework.stereotype.Service;

/**
 * 一些内部说明信息.
 *
 */
@Service
public class IntenalServiceImpl implements IntenalService {

	@Override
	public String readme() {
		return "提供内部的一些转换方法.";
	}
}
