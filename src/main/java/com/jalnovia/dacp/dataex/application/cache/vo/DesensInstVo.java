/*
 * Cache value wrapping one SecurityDesensInst; DesensInstCacheLoader builds one per repository row
 * and stores it under the instance id.
 */
package com.jalnovia.dacp.dataex.application.cache.vo;

import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensInst;

public class DesensInstVo implements CachedVo {
	private SecurityDesensInst desensInst;

	public DesensInstVo(SecurityDesensInst desensInst) {
		super();
		this.desensInst = desensInst;
	}

	public SecurityDesensInst getDesensInst() {
		return desensInst;
	}

	public void setDesensInst(SecurityDesensInst desensInst) {
		this.desensInst = desensInst;
	}
	
}
