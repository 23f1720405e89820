/*
 * JPA entity mapped to dacp_dataex_user_subscribe: a subscription keyed by subscrId that belongs
 * to one DataExApp and carries a state string and a creation date. The repository finds it by its
 * app's appKey, and BaseGoodsOrderService saves it.
 */
package com.jalnovia.dacp.dataex.store.domain.order.models;

import com.jalnovia.dacp.dataex.domain.user.models.DataExApp;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * 用户订制信息
 * 
 *
 */
@Entity
@Table(name = "dacp_dataex_user_subscribe")
public class DataExUserSubscribe {
	
	@Id
	@Column(name = "subscr_id")
	private String subscrId;
	
	/**
	 * Lazy one-to-one on app_key; findOneByAppKey expects at most one row per app and fails when
	 * there are two.
	 */
	@OneToOne(cascade = CascadeType.REFRESH, fetch = FetchType.LAZY)
	@JoinColumn(name = "app_key")
	private DataExApp dataExApp;
	
	private String state;
	
	@Column(name = "create_dt")
	private Date createDt;

	public String getSubscrId() {
		return subscrId;
	}

	public void setSubscrId(String subscrId) {
		this.subscrId = subscrId;
	}

	public DataExApp getDataExApp() {
		return dataExApp;
	}

	public void setDataExApp(DataExApp dataExApp) {
		this.dataExApp = dataExApp;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	
}
