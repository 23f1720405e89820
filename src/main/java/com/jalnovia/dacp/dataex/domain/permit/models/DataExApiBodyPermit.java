/*
 * JPA entity mapped to dacp_dataex_apibody_permit, where each row ties an API id and a field name
 * to a desensitization instance id and type, with plain getters and setters.
 */
package com.jalnovia.dacp.dataex.domain.permit.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 授权对象表
 * 
 *
 */
@Entity
@Table(name = "dacp_dataex_apibody_permit")
public class DataExApiBodyPermit implements Serializable{
	
	/**
	 * Primary key with no generator declared, so the caller must set it before saving.
	 */
	@Id
	private String id;
	
	@Column(name = "api_id")
	private String apiId;
	
	private String field;
	
	@Column(name = "desens_inst_id")
	private String desensInstId;
	
	@Column(name = "desens_inst_type")
	private Integer desensInstType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApiId() {
		return apiId;
	}

	public void setApiId(String apiId) {
		this.apiId = apiId;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getDesensInstId() {
		return desensInstId;
	}

	public void setDesensInstId(String desensInstId) {
		this.desensInstId = desensInstId;
	}

	public Integer getDesensInstType() {
		return desensInstType;
	}

	public void setDesensInstType(Integer desensInstType) {
		this.desensInstType = desensInstType;
	}

	

}
