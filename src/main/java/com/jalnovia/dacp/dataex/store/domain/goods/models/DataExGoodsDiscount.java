/*
 * Maps one row of dacp_dataex_goods_discount and offers only getters, so JPA fills the fields
 * directly, as the field-level @Id selects.
 */
package com.jalnovia.dacp.dataex.store.domain.goods.models;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 商品优惠: a discount that goods can carry (type and amount, e.g. a rate 0.8)
 */
@Entity
@Table(name = "dacp_dataex_goods_discount")
public class DataExGoodsDiscount implements Serializable {

	@Id
	@Column(name = "discount_id")
	private String discountId;

	@Column(name = "discount_type")
	private String discountType;

	private Double amount;

	public String getDiscountId() {
		return discountId;
	}

	public String getDiscountType() {
		return discountType;
	}

	public Double getAmount() {
		return amount;
	}
}
