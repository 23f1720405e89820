/*
 * JPA entity for dacp_security_desens_rule, keyed by ruleId and carrying a name, a description and
 * a class name. SecurityDesensInst refers to a row through its desensRuleId string.
 */
package com.jalnovia.dacp.dataex.domain.permit.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the dacp_security_desens_rule database table.
 * 
 */
@Entity
@Table(name = "dacp_security_desens_rule")
public class SecurityDesensRule implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key with no generator, matched by value against SecurityDesensInst.desensRuleId.
	 */
	@Id
	@Column(name = "rule_id")
	private String ruleId;

	/**
	 * Holds a class name as text only, and this entity loads nothing from it.
	 */
	@Column(name = "rule_class_name")
	private String ruleClassName;

	@Column(name = "rule_descr")
	private String ruleDescr;

	@Column(name = "rule_name")
	private String ruleName;

	public String getRuleId() {
		return this.ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getRuleClassName() {
		return this.ruleClassName;
	}

	public void setRuleClassName(String ruleClassName) {
		this.ruleClassName = ruleClassName;
	}

	public String getRuleDescr() {
		return this.ruleDescr;
	}

	public void setRuleDescr(String ruleDescr) {
		this.ruleDescr = ruleDescr;
	}

	public String getRuleName() {
		return this.ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

}
