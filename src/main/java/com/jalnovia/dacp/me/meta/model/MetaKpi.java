/*
 * Holds one row of the dag_meta_zb table and lets it be marshalled or unmarshalled as a Kpi XML
 * element. Fields carry the JPA column mappings and getters carry the JAXB element names; with @Id
 * on a field, JPA uses field access while JAXB binds through each getter and setter pair. No
 * constructor is declared, so the implicit public no-argument one serves both frameworks.
 * MetaKpiList collects many instances under one KpiList root.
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
 * Entity and XML root at once; a row whose zb_code holds some value C marshals as
 * <Kpi>...<ZBCODE>C</ZBCODE>...</Kpi>.
 */
@XmlRootElement(name="Kpi")
@Entity
@Table(name="dag_meta_zb")
public class MetaKpi {

	/**
	 * Primary key from xmlid with no generation strategy, so it must be assigned before a new row
	 * is persisted.
	 */
	@Id
	@Column(name="xmlid")
	private String xmlId;
	
	@Column(name="zb_code")
	private String zbCode;
	
	@Column(name="zb_name")
	private String zbName;
	
	@Column(name="zb_type")
	private String zbType;
	
	@Column(name="dbname")
	private String dbname;
	
	@Column(name="cycletype")
	private String cycleType;
	
	@Column(name="topiccode")
	private String topicCode;
	
	@Column(name="zb_metrics")
	private String zbMetrics;
	
	@Column(name="zb_dim")
	private String zbDim;
	
	@Column(name="zb_unit")
	private String zbUnit;
	
	@Column(name="busi_descr")
	private String busiDescr;
	
	@Column(name="source_tab")
	private String sourceTab;
	
	@Column(name="source_proc")
	private String sourceProc;
	
	@Column(name="source_zb")
	private String sourceZb;
	
	@Column(name="tech_descr")
	private String techDescr;
	
	@Column(name="creater")
	private String creater;
	
	/**
	 * DATE keeps only the calendar day, so a time of day set on this Date is not kept in the
	 * column; state_date below is mapped the same way.
	 */
	@Column(name="create_date")
	@Temporal(TemporalType.DATE)
	private Date createDate;
	
	@Column(name="curdutyer")
	private String curdutyer;
	
	/**
	 * State is held as a String here, whereas MetaInter keeps its status as an Integer.
	 */
	@Column(name="state")
	private String state;
	
	@Column(name="state_date")
	@Temporal(TemporalType.DATE)
	private Date stateDate;
	
	@Column(name="team_code")
	private String teamCode;
	
	@Column(name="verseq")
	private String verseq;
	
	@Column(name="remark")
	private String remark;
	
	@Column(name="op_time")
	private String opTime;
	
	/**
	 * Float is single precision with about seven significant decimal digits, so 16777217 would be
	 * held as 16777216; the boxed type lets a NULL column load as null. The three Float fields
	 * below share both points.
	 */
	@Column(name="cur_value")
	private Float curValue;
	
	@Column(name="min_value")
	private Float minValue;
	
	@Column(name="max_value")
	private Float maxValue;
	
	@Column(name="alerm_value")
	private Float alermValue;
	

	/**
	 * JAXB binds ZBCODE through this getter and setZbCode, paired by property name; the setter
	 * parameter names matter to neither framework.
	 */
	@XmlElement(name="ZBCODE")
	public String getZbCode() {
		return zbCode;
	}

	public void setZbCode(String zbcode) {
		this.zbCode = zbcode;
	}

	@XmlElement(name="ZBNAME")
	public String getZbName() {
		return zbName;
	}
	
	public void setZbName(String zbname) {
		this.zbName = zbname;
	}
	
	@XmlElement(name="XMLID")
	public String getXmlId() {
		return xmlId;
	}
	
	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}
	
	@XmlElement(name="ZBTYPE")
	public String getZbType() {
		return zbType;
	}

	public void setZbType(String zbtype) {
		this.zbType = zbtype;
	}

	@XmlElement(name="DBNAME")
	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	@XmlElement(name="CYCLETYPE")
	public String getCycleType() {
		return cycleType;
	}

	public void setCycleType(String cycleType) {
		this.cycleType = cycleType;
	}

	@XmlElement(name="TOPICCODE")
	public String getTopicCode() {
		return topicCode;
	}

	public void setTopicCode(String topiccode) {
		this.topicCode = topiccode;
	}

	@XmlElement(name="ZBMETRICS")
	public String getZbMetrics() {
		return zbMetrics;
	}

	public void setZbMetrics(String zbmetrics) {
		this.zbMetrics = zbmetrics;
	}

	@XmlElement(name="ZBDIM")
	public String getZbDim() {
		return zbDim;
	}

	public void setZbDim(String zbdim) {
		this.zbDim = zbdim;
	}

	@XmlElement(name="ZBUNIT")
	public String getZbUnit() {
		return zbUnit;
	}

	public void setZbUnit(String zbUnit){
		this.zbUnit = zbUnit;
	}

	@XmlElement(name="BUSIDESCR")
	public String getBusiDescr() {
		return busiDescr;
	}

	public void setBusiDescr(String busidescr) {
		this.busiDescr = busidescr;
	}

	@XmlElement(name="SOURCETAB")
	public String getSourceTab() {
		return sourceTab;
	}

	public void setSourceTab(String sourcetab) {
		this.sourceTab = sourcetab;
	}

	@XmlElement(name="SOURCEPROC")
	public String getSourceProc() {
		return sourceProc;
	}

	public void setSourceProc(String sourceproc) {
		this.sourceProc = sourceproc;
	}

	@XmlElement(name="SOURCEZB")
	public String getSourceZb() {
		return sourceZb;
	}

	public void setSourceZb(String sourcezb) {
		this.sourceZb = sourcezb;
	}

	@XmlElement(name="TECHDESCR")
	public String getTechDescr() {
		return techDescr;
	}

	public void setTechDescr(String techdescr) {
		this.techDescr = techdescr;
	}

	@XmlElement(name="CREATER")
	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	/**
	 * JAXB writes the Date as xs:dateTime, so the XML shows a time part even though the column
	 * keeps only the day.
	 */
	@XmlElement(name="CREATEDATE")
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createdate) {
		this.createDate = createdate;
	}

	@XmlElement(name="CURDUTYER")
	public String getCurdutyer() {
		return curdutyer;
	}

	public void setCurdutyer(String curdutyer) {
		this.curdutyer = curdutyer;
	}

	@XmlElement(name="STATE")
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@XmlElement(name="STATEDATE")
	public Date getStateDate() {
		return stateDate;
	}

	public void setStateDate(Date statedate) {
		this.stateDate = statedate;
	}

	@XmlElement(name="TEAMCODE")
	public String getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(String teamcode) {
		this.teamCode = teamcode;
	}

	@XmlElement(name="VERSEQ")
	public String getVerseq() {
		return verseq;
	}

	public void setVerseq(String verseq) {
		this.verseq = verseq;
	}

	@XmlElement(name="REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	@XmlElement(name="OPTIME")
	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String optime) {
		this.opTime = optime;
	}
	
	/**
	 * Each Float setter stores its argument as given, null included; this class enforces no
	 * ordering among the current, min, max and alerm values.
	 */
	@XmlElement(name="CURVALUE")
	public Float getCurValue() {
		return curValue;
	}

	public void setCurValue(Float curValue) {
		this.curValue = curValue;
	}
	
	@XmlElement(name="MINVALUE")
	public Float getMinValue() {
		return minValue;
	}

	public void setMinValue(Float minValue) {
		this.minValue = minValue;
	}
	
	@XmlElement(name="MAXVALUE")
	public Float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Float maxValue) {
		this.maxValue = maxValue;
	}
	
	@XmlElement(name="ALERMVALUE")
	public Float getAlermValue() {
		return alermValue;
	}

	public void setAlermValue(Float alermValue) {
		this.alermValue = alermValue;
	}
}
