/*
 * Cache value wrapping one SecurityDesensRule; DesensRuleCacheLoader builds one per repository row
 * and stores it under the rule id.
 */
package com.jalnovia.dacp.dataex.application.cache.vo;

import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensRule;

public class DesensRuleVo implements CachedVo {
	private SecurityDesensRule desensRule;

	public DesensRuleVo(SecurityDesensRule desensRule) {
		super();
		this.desensRule = desensRule;
	}

	public SecurityDesensRule getDesensRule() {
		return desensRule;
	}

	public void setDesensRule(SecurityDesensRule desensRule) {
		this.desensRule = desensRule;
	}
	
}
