/*
 * Describes one table's metadata in two ways. JPA maps its fields to a row of the tablefile table
 * keyed by xmlid, and JAXB writes it as a Table element through its annotated getters. The JPA
 * names sit on the fields and the XML names on the getters, so the two are set independently. For
 * example, the dataname column feeds tableName, which reaches XML as TABLENAME. The column list is
 * marked transient, so it is never persisted, but it is still marshalled with the rest.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Table")
@Entity
@Table(name = "tablefile")
public class MetaTable {

	@Id
	@Column(name = "xmlid")
	private String xmlId;

	/**
	 * Three names meet here: column dataname, field tableName and XML tag TABLENAME; changing one
	 * does not change the others.
	 */
	@Column(name = "dataname")
	private String tableName;

	@Column(name = "datacnname")
	private String tableCnName;

	@Column(name = "team_code")
	private String teamCode;

	@Column(name = "schema_name")
	private String schemaName;

	@Column(name = "datatype")
	private String dataType;

	@Column(name = "dbname")
	private String dbName;

	@Column(name = "tabspace")
	private String tabSpace;

	@Column(name = "index_tabspace")
	private String indexTabSpace;

	@Column(name = "level_val")
	private String levelVal;

	@Column(name = "rightlevel")
	private String rightLevel;

	@Column(name = "splittype")
	private String splitType;

	@Column(name = "topiccode")
	private String topicCode;

	@Column(name = "topicname")
	private String topicName;

	@Column(name = "cycletype")
	private String cycleType;

	@Column(name = "compression")
	private String compression;

	/**
	 * Counts and sizes are boxed types, so a NULL column comes back as null rather than 0, and
	 * unboxing it would throw NullPointerException.
	 */
	@Column(name = "fieldnum")
	private Double fieldNum;

	@Column(name = "tabsizes")
	private Float tabSizes;

	@Column(name = "rownum_val")
	private Float rownumVal;

	@Column(name = "refcount")
	private Double refCount;

	@Column(name = "remark")
	private String remark;

	/**
	 * TemporalType.DATE binds this as an SQL DATE, so only the day part is stored and read back.
	 */
	@Column(name = "eff_date")
	@Temporal(TemporalType.DATE)
	private Date effDate;

	@Column(name = "creater")
	private String creater;

	@Column(name = "state")
	private String state;

	@Column(name = "state_date")
	@Temporal(TemporalType.DATE)
	private Date stateDate;

	@Column(name = "data_updatetime")
	@Temporal(TemporalType.DATE)
	private Date dataUpdateTime;

	@Column(name = "developer")
	private String developer;

	@Column(name = "curdutyer")
	private String curdutyer;

	@Column(name = "verseq")
	private Double verseq;

	@Column(name = "designer")
	private String designer;

	@Column(name = "auditer")
	private String auditer;

	@Column(name = "curtaskcode")
	private String curTaskCode;

	@Column(name = "pirvot_level")
	private String pirvotLevel;

	@Column(name = "open_state")
	private String openState;

	@Column(name = "extend_cfg")
	private String extendCfg;

	// 字段列表
	@Transient
	private List<MetaColumn> metaColumnList = new ArrayList<MetaColumn>();

	/**
	 * JPA and JAXB both create instances through this no-argument constructor before filling them
	 * in.
	 */
	public MetaTable() {

	}

	/**
	 * JAXB binds each public getter/setter pair as a property, and the name given here sets the
	 * XML tag, so XMLID carries the primary key.
	 */
	@XmlElement(name = "XMLID")
	public String getXmlId() {
		return xmlId;
	}

	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}

	@XmlElement(name = "TABLENAME")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@XmlElement(name = "TABLECNNAME")
	public String getTableCnName() {
		return tableCnName;
	}

	public void setTableCnName(String tableCnName) {
		this.tableCnName = tableCnName;
	}

	@XmlElement(name = "TEAMCODE")
	public String getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(String teamCode) {
		this.teamCode = teamCode;
	}

	@XmlElement(name = "SCHEMANAME")
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	@XmlElement(name = "DATATYPE")
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@XmlElement(name = "DBNAME")
	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	@XmlElement(name = "TABSPACE")
	public String getTabSpace() {
		return tabSpace;
	}

	public void setTabSpace(String tabSpace) {
		this.tabSpace = tabSpace;
	}

	@XmlElement(name = "INDEXTABSPACE")
	public String getIndexTabSpace() {
		return indexTabSpace;
	}

	public void setIndexTabSpace(String indexTabSpace) {
		this.indexTabSpace = indexTabSpace;
	}

	@XmlElement(name = "LEVELVAL")
	public String getLevelVal() {
		return levelVal;
	}

	public void setLevelVal(String levelVal) {
		this.levelVal = levelVal;
	}

	@XmlElement(name = "RIGHTLEVEL")
	public String getRightLevel() {
		return rightLevel;
	}

	public void setRightLevel(String rightLevel) {
		this.rightLevel = rightLevel;
	}

	@XmlElement(name = "SPLITTYPE")
	public String getSplitType() {
		return splitType;
	}

	public void setSplitType(String splitType) {
		this.splitType = splitType;
	}

	@XmlElement(name = "TOPICNAME")
	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	@XmlElement(name = "CYCLETYPE")
	public String getCycleType() {
		return cycleType;
	}

	public void setCycleType(String cycleType) {
		this.cycleType = cycleType;
	}

	@XmlElement(name = "COMPRESSION")
	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	@XmlElement(name = "FIELDNUM")
	public Double getFieldNum() {
		return fieldNum;
	}

	public void setFieldNum(Double fieldNum) {
		this.fieldNum = fieldNum;
	}

	@XmlElement(name = "TABSIZES")
	public Float getTabSizes() {
		return tabSizes;
	}

	public void setTabSizes(Float tabSizes) {
		this.tabSizes = tabSizes;
	}

	@XmlElement(name = "ROWNUMVAL")
	public Float getRownumVal() {
		return rownumVal;
	}

	public void setRownumVal(Float rownumVal) {
		this.rownumVal = rownumVal;
	}

	@XmlElement(name = "REFCOUNT")
	public Double getRefCount() {
		return refCount;
	}

	public void setRefCount(Double refCount) {
		this.refCount = refCount;
	}

	/**
	 * java.util.Date marshals as an XML date-time, so a value read from the DATE column comes out
	 * with a time part even though only the day was stored.
	 */
	@XmlElement(name = "EFFDATE")
	public Date getEffDate() {
		return effDate;
	}

	public void setEffDate(Date effDate) {
		this.effDate = effDate;
	}

	@XmlElement(name = "CREATER")
	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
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

	@XmlElement(name = "DEVELOPER")
	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	@XmlElement(name = "CURDUTYER")
	public String getCurdutyer() {
		return curdutyer;
	}

	public void setCurdutyer(String curdutyer) {
		this.curdutyer = curdutyer;
	}

	@XmlElement(name = "VERSEQ")
	public Double getVerseq() {
		return verseq;
	}

	public void setVerseq(Double verseq) {
		this.verseq = verseq;
	}

	@XmlElement(name = "DESIGNER")
	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = designer;
	}

	@XmlElement(name = "AUDITER")
	public String getAuditer() {
		return auditer;
	}

	public void setAuditer(String auditer) {
		this.auditer = auditer;
	}

	@XmlElement(name = "EXTENDCFG")
	public String getExtendCfg() {
		return extendCfg;
	}

	public void setExtendCfg(String extendCfg) {
		this.extendCfg = extendCfg;
	}

	@XmlElement(name = "REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@XmlElement(name = "OPENSTATE")
	public String getOpenState() {
		return openState;
	}

	public void setOpenState(String openState) {
		this.openState = openState;
	}

	public String getCurTaskCode() {
		return curTaskCode;
	}

	public void setCurTaskCode(String curTaskCode) {
		this.curTaskCode = curTaskCode;
	}

	/**
	 * Bound the same way by default, under the element name pirvotLevel.
	 */
	public String getPirvotLevel() {
		return pirvotLevel;
	}

	public void setPirvotLevel(String pirvotLevel) {
		this.pirvotLevel = pirvotLevel;
	}

	/**
	 * With no wrapper annotation, each MetaColumn is written as its own ColumnList element
	 * directly under Table, so three columns give three sibling ColumnList tags.
	 */
	@XmlElement(name = "ColumnList")
	public List<MetaColumn> getMetaColumnList() {
		return metaColumnList;
	}

	/**
	 * Replaces the list reference itself; passing null makes getMetaColumnList return null
	 * afterwards.
	 */
	public void setMetaColumnList(List<MetaColumn> metaColumnList) {
		this.metaColumnList = metaColumnList;
	}

	@XmlElement(name = "TOPICCODE")
	public String getTopicCode() {
		return topicCode;
	}

	public void setTopicCode(String topicCode) {
		this.topicCode = topicCode;
	}

	/**
	 * Bound to a DATE column like the other dates, so only the day part survives a database round
	 * trip.
	 */
	@XmlElement(name = "DATAUPDATETIME")
	public Date getDataUpdateTime() {
		return dataUpdateTime;
	}

	public void setDataUpdateTime(Date dataUpdateTime) {
		this.dataUpdateTime = dataUpdateTime;
	}
}
