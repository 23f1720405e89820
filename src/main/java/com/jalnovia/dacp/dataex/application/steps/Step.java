package com.jalnovia.dacp.dataex.application.steps;

import com.jalnovia.dacp.dataex.application.DataExException;

import java.util.Map;

/**
 * 处理接口
 */
public interface Step {
	
	/**
	 * 处理函数
	 */
	public StepReturnVo handle(StepPassVo stepPassVo, Map<String, Object> stepCfg) throws DataExException;
}
