/*
 * JPA entity for one parameter of an API. It holds the api_id foreign key that links it to its
 * parent, which makes it the owning side of DataExApi.apiParams. @JsonIgnore on that
 * back-reference keeps JSON serialization from going from parent to param and back to the parent.
 * The other members are plain accessors over its columns.
 */
package com.jalnovia.dacp.dataex.domain.api.models;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * DataExApiParam
 */
@Entity
@Table(name = "dacp_dataex_apiparam")
public class DataExApiParam implements com.jalnovia.dacp.domain.Entity, Serializable {

	/**
	 * No generated-value annotation, so the caller must assign the id before saving.
	 */
	@Id
	private String id;
	
	/**
	 * Cascading on the parent side means saving a parameter also saves its API; deleting a
	 * parameter leaves its API in place.
	 */
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "api_id")
	@JsonIgnore
	private DataExApi dataExApi;
	
	private String param;

	@Column(name="param_name")
    private String paramName;

	@Column(name="range_value")
    private String rangeValue;
	
	@Column(name="range_type")
    private String rangeType;
	
	@Column(name="required")
    private String required;
	
	@Column(name="desens_inst_id")
    private String desensInstId;

    /**
     * Integer rather than int, so a null column stays null instead of becoming 0.
     */
    @Column(name="desens_inst_type")
    private Integer desensInstType;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public DataExApi getDataExApi(){
		return this.dataExApi;
	}

	public void setDataExApi(DataExApi dataExApi) {
		this.dataExApi = dataExApi;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
	
	public String getDesensInstId() {
		return desensInstId;
	}

	public void setDesensInstId(String desensInstId) {
		this.desensInstId = desensInstId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getRangeValue() {
		return rangeValue;
	}

	public void setRangeValue(String rangeValue) {
		this.rangeValue = rangeValue;
	}

	public String getRangeType() {
		return rangeType;
	}

	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

    public Integer getDesensInstType() {
        return desensInstType;
    }

    public void setDesensInstType(Integer desensInstType) {
        this.desensInstType = desensInstType;
    }
}
