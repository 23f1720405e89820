/*
 * JPA reads and writes the fields directly, because @Id sits on a field, while JAXB binds through
 * the public getter and setter pairs, whose @XmlElement names give the upper-case element names.
 * The two mappings are declared apart, so a new field needs both a @Column and an annotated getter
 * to appear in the table and in the XML. Every accessor only stores or returns its field.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A procedure (program) of the catalogue: the JPA entity of table proc and the JAXB element "Proc".
 * The key is the procedure's name; xmlId is a column of its own (rows written by the log loader
 * carry none).
 */
@XmlRootElement(name = "Proc")
@Entity
@Table(name = "proc")
public class MetaProc {

	/**
	 * Being the primary key, two procedures with the same name are one row to JPA; a merge of the
	 * second overwrites the first.
	 */
	@Id
	@Column(name = "proc_name")
	private String procName;

	/**
	 * An ordinary column, so nothing makes it unique or non-null.
	 */
	@Column(name = "xmlid")
	private String xmlId;

	@Column(name = "proccnname")
	private String procCnName;

	@Column(name = "dbname")
	private String dbName;

	@Column(name = "topiccode")
	private String topicCode;

	@Column(name = "cycletype")
	private String cycleType;

	@Column(name = "creater")
	private String creater;

	@Column(name = "curdutyer")
	private String curdutyer;

	@Column(name = "state")
	private String state;

	/**
	 * TemporalType.DATE keeps only the day in the column, so any time of day set here is lost when
	 * the row is written and read back.
	 */
	@Column(name = "state_date")
	@Temporal(TemporalType.DATE)
	private Date stateDate;

	@Column(name = "team_code")
	private String teamCode;

	/**
	 * Held as one String column and written as the text of the XML element, so markup in it is
	 * escaped by JAXB rather than nested.
	 */
	@Column(name = "xml")
	private String xml;

	@Column(name = "remark")
	private String remark;

	@XmlElement(name = "PROCNAME")
	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}

	@XmlElement(name = "XMLID")
	public String getXmlId() {
		return xmlId;
	}

	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}

	@XmlElement(name = "PROCCNNAME")
	public String getProcCnName() {
		return procCnName;
	}

	public void setProcCnName(String procCnName) {
		this.procCnName = procCnName;
	}

	@XmlElement(name = "DBNAME")
	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	@XmlElement(name = "TOPICCODE")
	public String getTopicCode() {
		return topicCode;
	}

	public void setTopicCode(String topicCode) {
		this.topicCode = topicCode;
	}

	@XmlElement(name = "CYCLETYPE")
	public String getCycleType() {
		return cycleType;
	}

	public void setCycleType(String cycleType) {
		this.cycleType = cycleType;
	}

	@XmlElement(name = "CREATER")
	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	@XmlElement(name = "CURDUTYER")
	public String getCurdutyer() {
		return curdutyer;
	}

	public void setCurdutyer(String curdutyer) {
		this.curdutyer = curdutyer;
	}

	@XmlElement(name = "STATE")
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@XmlElement(name = "STATEDATE")
	public Date getStateDate() {
		return stateDate;
	}

	public void setStateDate(Date stateDate) {
		this.stateDate = stateDate;
	}

	@XmlElement(name = "TEAMCODE")
	public String getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(String teamCode) {
		this.teamCode = teamCode;
	}

	@XmlElement(name = "XML")
	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	@XmlElement(name = "REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
