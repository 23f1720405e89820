/*
 * Links `Step`s backwards, each node pointing to the node added before it, and runs them oldest
 * first, stopping at the first failure.
 */
package com.jalnovia.dacp.dataex.application.steps;

import com.jalnovia.dacp.dataex.application.ErrorResponse;

import java.util.Map;

/**
 * 处理链定义
 */
public class StepChain {
	
	public static StepChain NULL = new StepChain();
	
	StepChain(){
	}
	
	public StepChain(Step step, Map<String, Object> stepCfg){
		this.step    = step;
		this.stepCfg = stepCfg;
	}
	
	/**
	 * `a.addChain(b).addChain(c)` returns `c`; `c` points to `b`, and `b` points to `a`.
	 */
	public StepChain addChain(StepChain other){
		other.chain = this;
		return other;
	}

	/**
	 * Recurses to the oldest node first, so steps run a, b, c; any exception becomes a failed
	 * result with code 9999 naming the step class.
	 */
	public StepReturnVo doChain(StepPassVo stepPassVo){
		try {
			if(chain!=null){
				StepReturnVo vo=chain.doChain(stepPassVo);
				if(vo.isSuccess()){
					return step.handle(stepPassVo, stepCfg);
				}else{
					return vo;
				}
			}else{
				return step.handle(stepPassVo, stepCfg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new StepReturnVo(false, new ErrorResponse(stepPassVo.getApiId(), "9999", "内部异常:"+step.getClass().getName()));
		}
	}
	
	private StepChain   chain = null;
	private Step        step = null;
	private Map<String, Object> stepCfg = null;

	
}
