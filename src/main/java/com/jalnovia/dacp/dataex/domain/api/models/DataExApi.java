/*
 * JPA entity for an API definition. Its three child lists (bodies, params, steps) load eagerly and
 * follow it through every cascaded operation. Each child points back through its own dataExApi
 * field, which holds the api_id foreign key. getApiSteps turns the stored, unordered steps into
 * chain order by following their pre and next ids. It keeps that order in a transient field, so
 * later calls return the same list. setApiSteps does not clear that list, so replacing steps after
 * the first read keeps the old order. The other members are plain accessors.
 */
package com.jalnovia.dacp.dataex.domain.api.models;

import com.jalnovia.dacp.domain.AggregateRoot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * DataExApi
 */
@Entity
@Table(name = "dacp_dataex_api")
public class DataExApi implements AggregateRoot, Serializable {

	/**
	 * No generated-value annotation, so apiId must be set by the caller before the entity is
	 * saved.
	 */
	@Id
	@Column(name="api_id")
    private String apiId;

	@Column(name="api_code")
	private String apiCode;

	@Column(name="api_label")
    private String apiLabel;

	@Column(name="api_descr")
    private String apiDescr;

    @Column(name="request_url")
    private String requestUrl;

    @Column(name="call_type")
    private String callType;

    @Column(name="tmpl_id")
    private String tmplId;

	@Column(name="category")
    private String category;

	@Column(name="state")
    private String state;

	@Column(name="create_dt")
    private String createDt;

	@Column(name="create_user")
    private String createUser;

	@Column(name="active_version")
    private String activeVersion;

	@Column(name="remark")
    private String remark;

	@Column(name="response_type")
    private String responseType;

    /**
     * EAGER loading with CascadeType.ALL: the children load with this API and are saved or removed
     * with it. Each list is read by a select of its own, as several eager lists cannot be joined.
     */
    @OneToMany(fetch= FetchType.EAGER, cascade = {CascadeType.ALL}, mappedBy = "dataExApi")
    @Fetch(FetchMode.SUBSELECT)
    private List<DataExApiBody> apiBodys;

    /**
     * mappedBy puts the foreign key on the param side; adding to this list alone does not link a
     * param until its setDataExApi is set.
     */
    @OneToMany(fetch= FetchType.EAGER, cascade = {CascadeType.ALL}, mappedBy = "dataExApi")
    @Fetch(FetchMode.SUBSELECT)
    private List<DataExApiParam> apiParams;

    /**
     * Rows arrive in whatever order the database returns, not in chain order; getApiSteps rebuilds
     * that order.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = {CascadeType.ALL}, mappedBy = "dataExApi")
    @Fetch(FetchMode.SUBSELECT)
    private List<DataExApiStep> apiSteps;

    /**
     * Not mapped to a column; stays null until getApiSteps fills it, and from then on it serves as
     * the cache.
     */
    @Transient
    private List<DataExApiStep> apiStepSort;

    public String getApiId() {
    	return apiId;
	}

    public void setApiId(String apiId) {
    	this.apiId = apiId;
	}

    public String getApiCode() {
    	return apiCode;
	}

    public void setApiCode(String apiCode) {
    	this.apiCode = apiCode;
	}

    public String getApiLabel() {
    	return apiLabel;
	}

    public void setApiLabel(String apiLabel) {
    	this.apiLabel = apiLabel;
	}

    public String getApiDescr() {
    	return apiDescr;
	}

    public void setApiDescr(String apiDescr) {
    	this.apiDescr = apiDescr;
	}

    public String getCallType() {
    	return callType;
	}


        public void setCallType(String callType) {
    	this.callType = callType;
	}

    public String getRequestUrl() {
    	return requestUrl;
	}

    public void setRequestUrl(String requestUrl) {
    	this.requestUrl = requestUrl;
	}

    public String getTmplId() {
        return tmplId;
    }

    public void setTmplId(String tmplId) {
        this.tmplId = tmplId;
    }

    public String getCategory(){
    	return category;
	}

    public void setCategory(String category){
    	this.category = category;
	}

    public String getCreateDt() {
    	return createDt;
	}

    public void setCreateDt(String createDt) {
    	this.createDt = createDt;
	}

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    /**
     * 按 pre/next 链接顺序返回步骤，结果缓存
     */
    public List<DataExApiStep> getApiSteps() {
        // With no steps set, each call returns a new empty list and nothing is cached.
        if(apiSteps==null) return new ArrayList<DataExApiStep>();
        if(apiStepSort==null){
            apiStepSort = new ArrayList<DataExApiStep>();
            // Keys steps by stepId; if two steps share an id, the later one replaces the earlier
            // in the map.
            Map<String, DataExApiStep> map = new HashMap<String, DataExApiStep>();
            DataExApiStep rootStep = null;
            for (DataExApiStep dataExApiStep : apiSteps) {
                map.put(dataExApiStep.getStepId(), dataExApiStep);
                // A step with a null or empty pre id is a root; if several qualify, the last one
                // in the list wins.
                if(dataExApiStep.getPreStepId()==null||dataExApiStep.getPreStepId().length()==0){
                    rootStep = dataExApiStep;
                }
            }
            // With no root, for example when every step has a pre id, the walk starts from the
            // first stored step.
            if(rootStep==null&&!apiSteps.isEmpty()) rootStep=apiSteps.get(0);
            DataExApiStep curStep = rootStep;
            // Capping the walk at the step count stops cycles: with A next B and B next A and no
            // root, the walk adds A, then B, and ends after two rounds with [A, B]. Steps the
            // chain never reaches are left out.
            for (int i = 0; i <apiSteps.size() ; i++) {
                apiStepSort.add(curStep);
                if(curStep.getNextStepId()==null||curStep.getNextStepId().length()==0) break;
                // A next id that matches no step ends the chain there.
                curStep = map.get(curStep.getNextStepId());
                if(curStep==null) break;
            }

        }
        // The same cached list instance is returned each time, so a caller that changes it changes
        // what later calls see.
        return apiStepSort;
    }

    public void setApiSteps(List<DataExApiStep> apiSteps) {
        this.apiSteps = apiSteps;
    }


    public List<DataExApiBody> getApiBodys() {
        return apiBodys;
    }

    public void setApiBodys(List<DataExApiBody> apiBodys) {
        this.apiBodys = apiBodys;
    }

    public List<DataExApiParam> getApiParams() {
        return apiParams;
    }

    public void setApiParams(List<DataExApiParam> apiParams) {
        this.apiParams = apiParams;
    }


    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getActiveVersion() {
        return activeVersion;
    }

    public void setActiveVersion(String activeVersion) {
        this.activeVersion = activeVersion;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
	public String toString() {
		return "DataExApi{" +
				", code='" + apiCode + '\'' +
				", label='" + apiLabel + '\'' +
				", descr='" + apiDescr + '\'' +
				", requestUrl='" + requestUrl + '\'' +
				", type='" + callType + '\'' +
				", category='" + category + '\'' +
				", responseType='" + responseType + '\'' +
				'}';
	}

}
