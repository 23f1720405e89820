/*
 * JPA entity for one step of an API. Steps form a chain through nextStepId and preStepId, which
 * hold other steps' stepId values and are followed by DataExApi.getApiSteps. The step
 * configuration is stored as JSON text. The getter parses it into a Map on each call, while the
 * setter takes the raw text.
 */
package com.jalnovia.dacp.dataex.domain.api.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.jalnovia.dacp.util.JsonHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * DataExApiStep
 */
@Entity
@Table(name = "dacp_dataex_api_step")
public class DataExApiStep implements com.jalnovia.dacp.domain.Entity, Serializable {

	@Id
	@Column(name = "step_id")
	private String stepId;
	
	@ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name = "api_id")
	@JsonIgnore
	private DataExApi dataExApi;
	
	@Column(name = "step_name")
	private String stepName;
	
	@Column(name = "step_inst")
	private String stepInst;
	
	/**
	 * Holds one step id; a null or empty value ends the chain at this step.
	 */
	@Column(name = "next_steps_id")
	private String nextStepId;
	
	/**
	 * A null or empty value marks this step as where the chain starts.
	 */
	@Column(name = "pre_steps_id")
	private String preStepId;
	
	@Column(name = "step_cfg_val")
	private String stepCfgVal;
	
	/**
	 * JPA needs this no-argument constructor to build instances when loading rows.
	 */
	public DataExApiStep(){
	}

	/**
	 * Sets only the instance and configuration text; id, parent and links stay null until set.
	 */
	public DataExApiStep(String stepInst, String stepCfgVal){
		this.stepInst = stepInst;
		this.stepCfgVal = stepCfgVal;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public DataExApi getDataExApi() {
		return dataExApi;
	}

	public void setDataExApi(DataExApi dataExApi) {
		this.dataExApi = dataExApi;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getStepInst() {
		return stepInst;
	}

	public void setStepInst(String stepInst) {
		this.stepInst = stepInst;
	}

	public String getNextStepId() {
		return nextStepId;
	}

	public void setNextStepId(String nextStepId) {
		this.nextStepId = nextStepId;
	}

	public String getPreStepId() {
		return preStepId;
	}

	public void setPreStepId(String preStepId) {
		this.preStepId = preStepId;
	}

	public Map<String, Object> getStepCfgVal() {
		// Null or empty text gives a new empty map without parsing; otherwise the text is parsed
		// anew on each call, so edits to the returned map are not stored back.
		if(stepCfgVal!=null&&stepCfgVal.length()>0){
			return JsonHelper.getInstance().read(stepCfgVal, Map.class);
		}
		return new HashMap<String, Object>();
	}

	/**
	 * Stores the JSON text as given, without parsing it here.
	 */
	public void setStepCfgVal(String stepCfgVal) {
		this.stepCfgVal = stepCfgVal;
	}
}
