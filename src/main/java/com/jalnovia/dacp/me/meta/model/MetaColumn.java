/*
 * Maps one row of table column_val both to a JPA entity and to a JAXB Column element. The key is
 * the pair xmlId and colName, mirrored by ColumnCombinedPK through @IdClass, so rows may share an
 * xmlId as long as their column names differ. Database names sit on the fields, while XML element
 * names sit on the getters. Getters and setters only store and return values and do no checking or
 * conversion.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name ="Column")
@Entity
@IdClass(ColumnCombinedPK.class)
@Table(name = "column_val")
public class MetaColumn {
	
	/**
	 * First key part. JPA matches it to ColumnCombinedPK.xmlId by field name, so renaming or
	 * retyping it here alone breaks the key mapping.
	 */
	@Id
	@Column(name="xmlid")
	private String xmlId;
	
	/**
	 * The database column is dataname, but the value appears as tableName in Java and as TABLENAME
	 * in XML.
	 */
	@Column(name="dataname")
	private String tableName;
	
	/**
	 * Second key part. A colname value must be unique within one xmlid, or two rows would share
	 * the same identity.
	 */
	@Id
	@Column(name="colname")
	private String colName;
	
	@Column(name="colcnname")
	private String colCnName;
	
	@Column(name="datatype")
	private String dataType;
	
	/**
	 * A wrapper type lets a NULL column value load as null rather than 0. The other numeric fields
	 * use wrapper types for the same reason.
	 */
	@Column(name="length")
	private Integer length;
	
	@Column(name="remark")
	private String remark;
	
	/**
	 * Stored as text, while isPrimaryKey is an Integer, so code that tests these flags must
	 * compare each one against its own stored form.
	 */
	@Column(name="isnullable")
	private String isNullable;
	
	@Column(name="isprimarykey")
	private Integer isPrimaryKey;
	
	@Column(name="precision_val")
	private Integer precisionVal;
	
	@Column(name="scale")
	private Integer scale;
	
	@Column(name="col_seq")
	private Integer colSeq;
	
	@Column(name="key_seq")
	private Integer keySeq;
	
	@Column(name="index_seq")
	private Integer indexSeq;
	
	@Column(name="party_seq")
	private Integer partySeq;
	
	@Column(name="fktabname")
	private String fkTabName;
	
	@Column(name="fkcolname")
	private String fkColName;
	
	/**
	 * Double allows fractional positions; startPos and endPos are not checked against each other
	 * here.
	 */
	@Column(name="startpos")
	private Double startPos;
	
	@Column(name="endpos")
	private Double endPos;
	
	/**
	 * TemporalType.DATE keeps only the date, so a time of day set on this Date is not kept in the
	 * database.
	 */
	@Column(name="eff_date")
	@Temporal(TemporalType.DATE)
	private Date effDate;
	
	@Column(name="creater")
	private String creater;
	
	@Column(name="state_date")
	@Temporal(TemporalType.DATE)
	private Date stateDate;
	
	@Column(name="state")
	private String state;
	
	@Column(name="unicode")
	private String unicode;
	
	/**
	 * Column name offset is kept exactly as the table defines it, quoted: OFFSET is a keyword of
	 * MariaDB.
	 */
	@Column(name="`offset`")
	private Double offset;
	
	@Column(name="team_code")
	private String teamCode;
	
	@Column(name="default_value")
	private String defaultValue;
	
	@Column(name="verseq")
	private Integer verSeq;
	
	/**
	 * The quoted name colum_rule is what the table is matched on, so renaming the Java field
	 * leaves the mapping unchanged.
	 */
	@Column(name="colum_rule")
	private String columRule;
	
	/**
	 * Held as a String, unlike the Integer sequence fields, so ordering by it is textual: "10"
	 * sorts before "9".
	 */
	@Column(name="order_seq")
	private String orderSeq;
	
	@Column(name="segment_seq")
	private String segmentSeq;
	
	@Column(name="col_xmlid")
	private String colXmlId;
	
	@Column(name="coding")
	private String coding;

	@XmlElement(name ="XMLID")
	public String getXmlId() {
		return xmlId;
	}

	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}

	@XmlElement(name ="TABLENAME")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@XmlElement(name ="COLNAME")
	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	@XmlElement(name ="COLCNNAME")
	public String getColCnName() {
		return colCnName;
	}

	public void setColCnName(String colCnName) {
		this.colCnName = colCnName;
	}

	@XmlElement(name ="DATATYPE")
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@XmlElement(name ="LENGTH")
	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	@XmlElement(name ="REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@XmlElement(name ="ISNULLABLE")
	public String getIsNullable() {
		return isNullable;
	}

	public void setIsNullable(String isNullable) {
		this.isNullable = isNullable;
	}

	@XmlElement(name ="ISPRIMARYKEY")
	public Integer getIsPrimaryKey() {
		return isPrimaryKey;
	}

	public void setIsPrimaryKey(Integer isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	@XmlElement(name ="PRECISIONVAL")
	public Integer getPrecisionVal() {
		return precisionVal;
	}

	public void setPrecisionVal(Integer precisionVal) {
		this.precisionVal = precisionVal;
	}

	@XmlElement(name ="SCALE")
	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}

	@XmlElement(name ="COLSEQ")
	public Integer getColSeq() {
		return colSeq;
	}

	public void setColSeq(Integer colSeq) {
		this.colSeq = colSeq;
	}

	@XmlElement(name ="KEYSEQ")
	public Integer getKeySeq() {
		return keySeq;
	}

	public void setKeySeq(Integer keySeq) {
		this.keySeq = keySeq;
	}

	@XmlElement(name ="INDEXSEQ")
	public Integer getIndexSeq() {
		return indexSeq;
	}

	public void setIndexSeq(Integer indexSeq) {
		this.indexSeq = indexSeq;
	}

	@XmlElement(name ="PARTYSEQ")
	public Integer getPartySeq() {
		return partySeq;
	}

	public void setPartySeq(Integer partySeq) {
		this.partySeq = partySeq;
	}

	@XmlElement(name ="FKTABNAME")
	public String getFkTabName() {
		return fkTabName;
	}

	public void setFkTabName(String fkTabName) {
		this.fkTabName = fkTabName;
	}

	@XmlElement(name ="FKCOLNAME")
	public String getFkColName() {
		return fkColName;
	}

	public void setFkColName(String fkColName) {
		this.fkColName = fkColName;
	}

	@XmlElement(name ="STARTPOS")
	public Double getStartPos() {
		return startPos;
	}

	public void setStartPos(Double startPos) {
		this.startPos = startPos;
	}

	@XmlElement(name ="ENDPOS")
	public Double getEndPos() {
		return endPos;
	}

	public void setEndPos(Double endPos) {
		this.endPos = endPos;
	}

	/**
	 * JAXB writes a java.util.Date as a dateTime, so the XML carries a time part even though only
	 * the date is persisted.
	 */
	@XmlElement(name ="EFFDATE")
	public Date getEffDate() {
		return effDate;
	}

	public void setEffDate(Date effDate) {
		this.effDate = effDate;
	}

	@XmlElement(name ="CREATER")
	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	@XmlElement(name ="STATEDATE")
	public Date getStateDate() {
		return stateDate;
	}

	public void setStateDate(Date stateDate) {
		this.stateDate = stateDate;
	}

	@XmlElement(name ="STATE")
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@XmlElement(name ="UNICODE")
	public String getUnicode() {
		return unicode;
	}

	public void setUnicode(String unicode) {
		this.unicode = unicode;
	}

	/**
	 * The backtick quoting applies only to the SQL column name. The XML element is plain OFFSET.
	 */
	@XmlElement(name ="OFFSET")
	public Double getOffset() {
		return offset;
	}

	public void setOffset(Double offset) {
		this.offset = offset;
	}

	@XmlElement(name ="TEAMCODE")
	public String getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(String teamCode) {
		this.teamCode = teamCode;
	}

	@XmlElement(name ="DEFAULTVALUE")
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@XmlElement(name ="VERSEQ")
	public Integer getVerSeq() {
		return verSeq;
	}

	public void setVerSeq(Integer verSeq) {
		this.verSeq = verSeq;
	}

	@XmlElement(name ="COLUMRULE")
	public String getColumRule() {
		return columRule;
	}

	public void setColumRule(String columRule) {
		this.columRule = columRule;
	}

	@XmlElement(name ="ORDERSEQ")
	public String getOrderSeq() {
		return orderSeq;
	}

	public void setOrderSeq(String orderSeq) {
		this.orderSeq = orderSeq;
	}

	@XmlElement(name ="SEGMENTSEQ")
	public String getSegmentSeq() {
		return segmentSeq;
	}

	public void setSegmentSeq(String segmentSeq) {
		this.segmentSeq = segmentSeq;
	}

	/**
	 * Separate from the key field xmlId, so setting it does not change which row this object
	 * identifies.
	 */
	@XmlElement(name ="COLXMLID")
	public String getColXmlId() {
		return colXmlId;
	}

	public void setColXmlId(String colXmlId) {
		this.colXmlId = colXmlId;
	}

	@XmlElement(name ="CODING")
	public String getCoding() {
		return coding;
	}

	public void setCoding(String coding) {
		this.coding = coding;
	}
	
	
}
