/*
 * Maps one row of dacp_dataex_goods_order, which links an app and goods through the foreign-key
 * columns app_key and goods_id. Because the annotations sit on fields, JPA reads and writes the
 * fields directly. Most setters are write-only and serve the code that builds an order; only the
 * app and the goods can be read back. The creation, effective and expiry moments are stored as
 * timestamps.
 */
package com.jalnovia.dacp.dataex.store.domain.order.models;

import com.jalnovia.dacp.dataex.domain.user.models.DataExApp;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 商品订单: an app's order of goods (state "0" waits for approval, "1" enabled)
 */
@Entity
@Table(name = "dacp_dataex_goods_order")
public class DataExGoodsOrder {

	@Id
	@Column(name = "order_item_id")
	private String orderItemId;

	@Column(name = "order_code")
	private String orderCode;

	private String state;

	/**
	 * Many orders can point at one app. No cascade is declared, so saving an order does not save
	 * its app.
	 */
	@ManyToOne
	@JoinColumn(name = "app_key")
	private DataExApp dataExApp;

	/**
	 * The goods are joined the same way through goods_id, also with no cascade.
	 */
	@ManyToOne
	@JoinColumn(name = "goods_id")
	private DataExGoods dataExGoods;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_dt")
	private Date createDt;

	/**
	 * TIMESTAMP keeps both the date and the time of day in each of these columns.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "eff_time")
	private Date effTime;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "exp_time")
	private Date expTime;

	public void setOrderItemId(String orderItemId) {
		this.orderItemId = orderItemId;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setState(String state) {
		this.state = state;
	}

	public DataExApp getDataExApp() {
		return dataExApp;
	}

	public void setDataExApp(DataExApp dataExApp) {
		this.dataExApp = dataExApp;
	}

	public DataExGoods getDataExGoods() {
		return dataExGoods;
	}

	public void setDataExGoods(DataExGoods dataExGoods) {
		this.dataExGoods = dataExGoods;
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
}
