/*
 * JPA entity mapped to dacp_dataex_goods_order_discount: each row carries the fields inherited
 * from Discount and links them to one DataExGoodsOrder through order_item_id and one DataExGoods
 * through goods_id. DataExGoodsOrderDiscountRepository reads these rows by the order's
 * orderItemId.
 */
package com.jalnovia.dacp.dataex.store.domain.order.models;

import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * 商品订单绑定的优惠
 *
 */
@Entity
@Table(name = "dacp_dataex_goods_order_discount")
public class DataExGoodsOrderDiscount extends Discount {

	/**
	 * No generator is declared, so relaId must be set before the entity is saved.
	 */
	@Id
	@Column(name = "rela_id")
	private String relaId;
	
	/**
	 * Lazy, so the order needs an open persistence context when first read; only refresh cascades
	 * to it.
	 */
	@OneToOne(cascade = CascadeType.REFRESH, fetch = FetchType.LAZY)
	@JoinColumn(name = "order_item_id")
	private DataExGoodsOrder goodsOrder;
	
	/**
	 * JPA fetches many-to-one eagerly by default, so the goods loads with every row.
	 */
	@ManyToOne(cascade = CascadeType.REFRESH)
	@JoinColumn(name = "goods_id")
	private DataExGoods dataExGoods;

	public String getRelaId() {
		return relaId;
	}

	public void setRelaId(String relaId) {
		this.relaId = relaId;
	}
	
	public DataExGoodsOrder getGoodsOrder() {
		return goodsOrder;
	}
	
	public void setGoodsOrder(DataExGoodsOrder goodsOrder) {
		this.goodsOrder = goodsOrder;
	}

	public DataExGoods getDataExGoods() {
		return dataExGoods;
	}

	public void setDataExGoods(DataExGoods dataExGoods) {
		this.dataExGoods = dataExGoods;
	}
	
	
}
