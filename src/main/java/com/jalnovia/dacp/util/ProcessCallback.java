/*
 * Base for tracking an external process: subclasses get progress strings through handle and a
 * closing finish call, while the process id and exit code are held here.
 */
package com.jalnovia.dacp.util;

/**
 * 过程回调类
 * 
 * 
 * 
 */
public abstract class ProcessCallback {
	/**
	 * Holds "-1" until setProcessId is called.
	 */
	private String pid = "-1";// 进程id

	/**
	 * Stays 0 until setReturnCode is called.
	 */
	private int returnCode;// 进程退出码

	/**
	 * 获取进度信息
	 * 
	 * @param info 进度信息字符串
	 */
	public abstract void handle(String info);

	/**
	 * 最后进度信息
	 */
	public abstract void finish();

	/**
	 * 进程id
	 * 
	 * @return
	 */
	public String getProcessId() {
		return pid;
	}
	
	public void setProcessId(String processId) {
		this.pid = processId;
	}

	/**
	 * 进程退出码，进程结束（finish）前设置
	 */
	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
