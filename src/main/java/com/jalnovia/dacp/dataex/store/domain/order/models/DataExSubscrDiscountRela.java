/*
 * JPA entity mapped to dacp_dataex_subscr_discount_rela that ties the inherited Discount fields to
 * a subscription by its id.
 */
package com.jalnovia.dacp.dataex.store.domain.order.models;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "dacp_dataex_subscr_discount_rela")
public class DataExSubscrDiscountRela extends Discount {
	
	@Id
	@Column(name = "rela_id")
	private String relaId;
	
	/**
	 * Stored as a plain string, not a relation, so no matching DataExUserSubscribe is enforced
	 * here.
	 */
	@Column(name = "subscr_id")
	private String subscrId;

	public String getRelaId() {
		return relaId;
	}

	public void setRelaId(String relaId) {
		this.relaId = relaId;
	}

	public String getSubscrId() {
		return subscrId;
	}

	public void setSubscrId(String subscrId) {
		this.subscrId = subscrId;
	}

}
