/*
 * JPA entity for dacp_security_desens_inst rows, each keyed by desensInstId and linking an app
 * key, user id and field to a desensitization rule id. The rule is held only as a String id rather
 * than a JPA relation, so a caller resolves it with a separate SecurityDesensRule lookup by that
 * id.
 */
package com.jalnovia.dacp.dataex.domain.permit.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the dacp_security_desens_inst database table.
 * 
 */
@Entity
@Table(name = "dacp_security_desens_inst")
public class SecurityDesensInst implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned string key with no generator, so the caller must set it before saving a new
	 * instance.
	 */
	@Id
	@Column(name = "desens_inst_id")
	private String desensInstId;

	@Column(name = "app_key")
	private String appKey;

	@Column(name = "desens_field")
	private String desensField;

	@Column(name = "desens_inst_name")
	private String desensInstName;

	/**
	 * Holds a SecurityDesensRule rule_id as a plain String, and nothing in this mapping checks
	 * that the rule exists.
	 */
	@Column(name = "desens_rule_id")
	private String desensRuleId;

	private String model;

	@Column(name = "private_key")
	private String privateKey;

	@Column(name = "user_id")
	private String userId;

	public String getDesensInstId() {
		return this.desensInstId;
	}

	public void setDesensInstId(String desensInstId) {
		this.desensInstId = desensInstId;
	}

	public String getAppKey() {
		return this.appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getDesensField() {
		return this.desensField;
	}

	public void setDesensField(String desensField) {
		this.desensField = desensField;
	}

	public String getDesensInstName() {
		return this.desensInstName;
	}

	public void setDesensInstName(String desensInstName) {
		this.desensInstName = desensInstName;
	}

	public String getDesensRuleId() {
		return this.desensRuleId;
	}

	public void setDesensRuleId(String desensRuleId) {
		this.desensRuleId = desensRuleId;
	}

	public String getModel() {
		return this.model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPrivateKey() {
		return this.privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
