/*
 * Gives a short text description of internal services.
 */
package com.jalnovia.dacp.dpa.service;

/**
 * 一些内部说明信息.
 *
 */
public interface IntenalService {

	String readme();
}
