package com.jalnovia.dacp.me.meta.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 程序名称：kpi对应的code与运算符的关系
 */
@XmlRootElement(name ="Result")
public class KpiOperationRelationship {
	
	/**
	 * Operator, kpiCode and bracket are kept as plain strings with no check, so any value,
	 * including null, is marshalled as is.
	 */
	private String operator;
	private String kpiCode;
	private String bracket;
	/**
	 * Points to the next node of the chain, marshalled as "rightNode"; a null here ends the chain,
	 * and each nested node repeats the same three elements.
	 */
	private KpiOperationRelationship kpiOperRelationship;

    
	/**
     * @return the operator
     */
    @XmlElement(name ="operator")
	public String getOperator() {
		return operator;
	}

	/**
     * @param operator the operator to set
     */
    public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
     * @return the kpiCode
     */
    @XmlElement(name ="kpiCode")
	public String getKpiCode() {
		return kpiCode;
	}

	/**
     * @param kpiCode the kpiCode to set
     */
    public void setKpiCode(String kpiCode) {
		this.kpiCode = kpiCode;
	}

	/**
     * @return the bracket
     */
    @XmlElement(name ="bracket")
	public String getBracket() {
		return bracket;
	}

	/**
     * @param bracket the bracket to set
     */
    public void setBracket(String bracket) {
		this.bracket = bracket;
	}

	/**
     * @return the kpiOperRelationship
     */
    @XmlElement(name ="rightNode")
	public KpiOperationRelationship getKpiOperRelationship() {
		return kpiOperRelationship;
	}

	/**
     * @param kpiOperRelationship the kpiOperRelationship to set
     */
    public void setKpiOperRelationship(
			KpiOperationRelationship kpiOperRelationship) {
		this.kpiOperRelationship = kpiOperRelationship;
	}
	
}
