/*
 * Declares the discount columns and their timestamps once, as a mapped superclass. Every entity
 * that extends it gets these columns in its own table, and this class has no table of its own.
 * Only the discount id can be read back here; the other fields are only set.
 */
package com.jalnovia.dacp.dataex.store.domain.order.models;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 优惠: the discount columns an order item or a subscription carries, and their time window
 */
@MappedSuperclass
public abstract class Discount {

	@Column(name = "discount_id")
	private String discountId;

	@Column(name = "discount_type")
	private String discountType;

	private Double amount;

	/**
	 * The three dates are stored as TIMESTAMP, keeping both date and time of day.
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

	public String getDiscountId() {
		return discountId;
	}

	/**
	 * The setters do no checks, so null passes through unchanged.
	 */
	public void setDiscountId(String discountId) {
		this.discountId = discountId;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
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
