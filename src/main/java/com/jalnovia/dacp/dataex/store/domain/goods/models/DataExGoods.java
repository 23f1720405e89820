package com.jalnovia.dacp.dataex.store.domain.goods.models;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 商品: goods of the API store, sold with the APIs bound to it (state '2' = on sale)
 */
@Entity
@Table(name = "dacp_dataex_goods")
public class DataExGoods implements Serializable {

	/**
	 * goodsId is the primary key, and orders and discount relations join to this table through
	 * their goods_id column.
	 */
	@Id
	@Column(name = "goods_id")
	private String goodsId;

	@Column(name = "goods_code")
	private String goodsCode;

	@Column(name = "goods_label")
	private String goodsLabel;

	private String category;

	/**
	 * The active-goods repository query matches only the value '2' here.
	 */
	private String state;

	/**
	 * "1": an order waits for approval before its permits are enabled
	 */
	@Column(name = "require_order_approval")
	private String requireOrderApproval;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "create_dt")
	private Date createDt;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public String getGoodsLabel() {
		return goodsLabel;
	}

	public String getCategory() {
		return category;
	}

	public String getRequireOrderApproval() {
		return requireOrderApproval;
	}
}
