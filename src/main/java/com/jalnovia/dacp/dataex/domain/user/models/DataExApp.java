/*
 * JPA entity for dacp_dataex_app, keyed by appKey and holding a label, description, state,
 * creation text and the owning DataExUser. DataExAppRepository queries it by appKey and by user.id
 * through this user link.
 */
package com.jalnovia.dacp.dataex.domain.user.models;

import com.jalnovia.dacp.domain.AggregateRoot;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * 私钥信息model
 * 
 *
 */
@Entity
@Table(name = "dacp_dataex_app")
public class DataExApp implements AggregateRoot ,Serializable{
	
	@Id
	@Column(name = "app_key")
	private String appKey;
	
	@Column(name = "app_label")
	private String appLabel;
	
	private String descr;
	
	/**
	 * Many apps can share one user through user_id, and with CascadeType.ALL, persisting, merging
	 * or removing an app applies the same operation to the linked user.
	 */
	@ManyToOne(cascade= { CascadeType.ALL})
	@JoinColumn(name="user_id")
	private DataExUser user;

	private String state;
	
	/**
	 * Creation time is kept as a String, so ordering or comparing it relies on its text format.
	 */
	@Column(name = "create_dt")
	private String createDt;
	
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public String getCreateDt() {
		return createDt;
	}

	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public DataExUser getUser() {
		return user;
	}

	public void setUser(DataExUser user) {
		this.user = user;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
}
