/*
 * Maps a row of dacp_dataex_api_permit: which app key may call which API, with the applying user,
 * limits, state and timestamps. Most fields have setters only; apiId, applyUser, appKey and state
 * can also be read.
 */
package com.jalnovia.dacp.dataex.domain.permit.models;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 授权信息表: the permit of one app key to call one API
 */
@Entity
@Table(name = "dacp_dataex_api_permit")
public class DataExApiPermit implements Serializable {

	@Id
	private String id;

	@Column(name = "api_id")
	private String apiId;

	@Column(name = "apply_user")
	private String applyUser;

	@Column(name = "app_key")
	private String appKey;

	/**
	 * Both limits are kept as text, so the column value is stored as given, with no number check
	 * here.
	 */
	@Column(name = "times_limit")
	private String timesLimit;

	@Column(name = "traffic_limit")
	private String trafficLimit;

	private String state;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, for all four date fields.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_dt")
	private Date createDt;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "eff_time")
	private Date effTime;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "exp_time")
	private Date expTime;

	@Temporal(TemporalType.TIMESTAMP)
	private Date lastupd;

	/**
	 * No id generator is declared, so the caller must set the id before persisting.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getApiId() {
		return apiId;
	}

	public void setApiId(String apiId) {
		this.apiId = apiId;
	}

	public String getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(String applyUser) {
		this.applyUser = applyUser;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setTimesLimit(String timesLimit) {
		this.timesLimit = timesLimit;
	}

	public void setTrafficLimit(String trafficLimit) {
		this.trafficLimit = trafficLimit;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public void setEffTime(Date effTime) {
		this.effTime = effTime;
	}

	public void setExpTime(Date expTime) {
		this.expTime = expTime;
	}

	public void setLastupd(Date lastupd) {
		this.lastupd = lastupd;
	}
}
