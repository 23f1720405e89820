/*
 * Maps one row of dacp_dataex_apibody to a field name of an API's response body, linked to its API
 * through the api_id column.
 */
package com.jalnovia.dacp.dataex.domain.api.models;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * DataExApiBody: one field of an API's response body
 */
@Entity
@Table(name = "dacp_dataex_apibody")
public class DataExApiBody implements com.jalnovia.dacp.domain.Entity, Serializable {

	@Id
	private String id;

	/**
	 * Many body fields share one DataExApi through the api_id foreign key.
	 */
	@ManyToOne
	@JoinColumn(name = "api_id")
	private DataExApi dataExApi;

	private String field;

	public String getField() {
		return field;
	}
}
