/*
 * Holds one configuration record of the inter_cfg table and lets the same object be read from or
 * written to XML as an Inter element. Each private field carries its JPA column mapping, while
 * each public getter carries its JAXB element name, so one value has a snake_case column name and
 * an upper-case element name, such as inter_no and INTERNO. Because @Id sits on a field, JPA reads
 * and writes the fields directly and ignores the getters, whereas JAXB binds through the annotated
 * getter and setter pairs. Setters store whatever they are given without checks, and MetaInterList
 * gathers many records under one XML root.
 */
package com.jalnovia.dacp.me.meta.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Acts as both a JPA entity on inter_cfg and an XML root named Inter, so a record loaded from the
 * table can be marshalled without copying; a row whose inter_no holds some value V comes out as
 * <Inter>...<INTERNO>V</INTERNO>...</Inter>.
 */
@XmlRootElement(name="Inter")
@Entity
@Table(name="inter_cfg")
public class MetaInter {
	
	/**
	 * Primary key taken from column xmlid; no generation strategy is declared, so callers must
	 * assign it before persisting, and two objects with the same value refer to the same row.
	 */
	@Id
	@Column(name="xmlid")
	private String xmlId;
	
	@Column(name="fullintercode")
	private String fullInterCode;
	
	@Column(name="inter_no")
	private String interNo;
	
	@Column(name="inter_name")
	private String interName;
	
	@Column(name="inter_busi_type")
	private String interBusiType;
	
	@Column(name="inter_type")
	private String interType;
	
	@Column(name="inter_cycle")
	private String interCycle;
	
	@Column(name="inter_source")
	private String interSource;
	
	@Column(name="source_table")
	private String sourceTable;
	
	/**
	 * The Integer fields use the boxed type so a NULL column loads as null instead of becoming 0;
	 * code that unboxes getStatus() or any other Integer getter into an int throws
	 * NullPointerException when the column was NULL.
	 */
	@Column(name="status")
	private Integer status;
	
	@Column(name="inter_num")
	private Integer interNum;
	
	/**
	 * TIMESTAMP keeps the time of day as well as the date, unlike the DATE-only mappings in
	 * MetaKpi; the three Date fields here all use it.
	 */
	@Column(name="active_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date activeTime;
	
	@Column(name="end_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date endTime;
	
	@Column(name="update_time")
	@Temporal(TemporalType.TIMESTAMP)
	private Date updateTime;
	
	@Column(name="data_offset")
	private Integer dataOffset;
	
	@Column(name="dir_offset")
	private Integer dirOffset;
	
	@Column(name="target_table")
	private String targetTable;
	
	@Column(name="level_val")
	private Integer levelVal;
	
	@Column(name="db_crt_sql")
	private String dbCrtSql;
	
	@Column(name="union_sql")
	@Lob
	private String unionSql;
	
	@Column(name="rename_sql")
	@Lob
	private String renameSql;
	
	@Column(name="dataregion")
	private String dataRegion;
	
	@Column(name="sourcesys")
	private String sourceSys;
	
	@Column(name="extractmethod")
	private String extractMethod;
	
	@Column(name="sourcedir")
	private String sourceDir;
	
	@Column(name="checktype")
	private String checkType;
	
	/**
	 * Counts and sizes use Long, a 64-bit type, so values above Integer.MAX_VALUE (2147483647)
	 * fit; a file size of 3000000000 would overflow an Integer but is held here exactly.
	 */
	@Column(name="filenum")
	private Long fileNum;
	
	@Column(name="filesize")
	private Long fileSize;
	
	@Column(name="pri_level")
	private String priLevel;
	
	@Column(name="delimiter")
	private String delimiter;
	
	@Column(name="tablepartition")
	private String tablePartition;
	
	@Column(name="std_time")
	private String stdTime;
	
	@Column(name="extendname")
	private String extendName;
	
	@Column(name="filenamefilter")
	private String fileNameFilter;
	
	@Column(name="filejudge")
	private String fileJudge;
	
	@Column(name="unitjudge")
	private String unitJudge;
	
	@Column(name="sourcedataduration")
	private String sourceDataDuration;
	
	@Column(name="sourcedburi")
	private String sourceDbUri;
	
	@Column(name="sourcedbusername")
	private String sourceDbUsername;
	
	@Column(name="sourcedbpwd")
	private String sourceDbPwd;
	
	/**
	 * The port is kept as text, so a value that is not a number is accepted unchanged.
	 */
	@Column(name="sourcedbport")
	private String sourceDbPort;
	
	@Column(name="sourcedbtablename")
	private String sourceDbTableName;
	
	@Column(name="char_type")
	private String charType;
	
	@Column(name="enable_merge")
	private String enableMerge;
	
	@Column(name="link_dutyer")
	private String linkDutyer;
	
	@Column(name="remark")
	private String remark;
	
	@Column(name="check_file_path")
	private String checkFilePath;
	
	@Column(name="creater")
	private String creater;
	
	@Column(name="curdutyer")
	private String curDutyer;
	
	@Column(name="businesstype")
	private String businessType;
	
	@Column(name="batch_no")
	private String batchNo;
	
	@Column(name="file_start_row")
	private Integer fileStartRow;
	
	@Column(name="reset_batch_time")
	private String resetBatchTime;
	
	/**
	 * The length is held as text; this class does no conversion to a number and no check for an
	 * empty value.
	 */
	@Column(name="delimit_length")
	private String delimitLength;
	
	@Column(name="scan_depthwise")
	private String scanDepthwise;
	
	@Column(name="arrive_std_time")
	private String arriveStdTime;
	
	/**
	 * JPA and JAXB both create instances through a no-argument constructor before filling them, so
	 * this must stay if other constructors are added.
	 */
	public MetaInter() {}

	/**
	 * JAXB pairs this getter with setXmlId through the shared property name; renaming only one of
	 * the pair leaves the XMLID element without a matching setter on unmarshal. Every getter below
	 * follows the same getter-setter pattern with its own element name.
	 */
	@XmlElement(name="XMLID")
	public String getXmlId() {
		return xmlId;
	}

	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}

	@XmlElement(name="FULLINTERCODE")
	public String getFullInterCode() {
		return fullInterCode;
	}

	public void setFullInterCode(String fullInterCode) {
		this.fullInterCode = fullInterCode;
	}

	@XmlElement(name="INTERNO")
	public String getInterNo() {
		return interNo;
	}

	public void setInterNo(String interNo) {
		this.interNo = interNo;
	}

	@XmlElement(name="INTERNAME")
	public String getInterName() {
		return interName;
	}

	public void setInterName(String interName) {
		this.interName = interName;
	}

	@XmlElement(name="INTERBUSITYPE")
	public String getInterBusiType() {
		return interBusiType;
	}

	public void setInterBusiType(String interBusiType) {
		this.interBusiType = interBusiType;
	}

	@XmlElement(name="INTERTYPE")
	public String getInterType() {
		return interType;
	}

	public void setInterType(String interType) {
		this.interType = interType;
	}

	@XmlElement(name="INTERCYCLE")
	public String getInterCycle() {
		return interCycle;
	}

	public void setInterCycle(String interCycle) {
		this.interCycle = interCycle;
	}

	@XmlElement(name="INTERSOURCE")
	public String getInterSource() {
		return interSource;
	}

	public void setInterSource(String interSource) {
		this.interSource = interSource;
	}

	@XmlElement(name="SOURCETABLE")
	public String getSourceTable() {
		return sourceTable;
	}

	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	@XmlElement(name="STATUS")
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@XmlElement(name="INTERNUM")
	public Integer getInterNum() {
		return interNum;
	}

	public void setInterNum(Integer interNum) {
		this.interNum = interNum;
	}

	/**
	 * JAXB writes java.util.Date as xs:dateTime text, so ACTIVETIME, ENDTIME and UPDATETIME carry
	 * both date and time in XML, matching their TIMESTAMP columns.
	 */
	@XmlElement(name="ACTIVETIME")
	public Date getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(Date activeTime) {
		this.activeTime = activeTime;
	}

	@XmlElement(name="ENDTIME")
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@XmlElement(name="UPDATETIME")
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	@XmlElement(name="DATAOFFSET")
	public Integer getDataOffset() {
		return dataOffset;
	}

	public void setDataOffset(Integer dataOffset) {
		this.dataOffset = dataOffset;
	}

	@XmlElement(name="DIROFFSET")
	public Integer getDirOffset() {
		return dirOffset;
	}

	public void setDirOffset(Integer dirOffset) {
		this.dirOffset = dirOffset;
	}

	@XmlElement(name="TARGETTABLE")
	public String getTargetTable() {
		return targetTable;
	}

	public void setTargetTable(String targetTable) {
		this.targetTable = targetTable;
	}
	
	@XmlElement(name="LEVELVAL")
	public Integer getLevelVal() {
		return levelVal;
	}

	public void setLevelVal(Integer levelVal) {
		this.levelVal = levelVal;
	}

	@XmlElement(name="DBCRTSQL")
	public String getDbCrtSql() {
		return dbCrtSql;
	}

	public void setDbCrtSql(String dbCrtSql) {
		this.dbCrtSql = dbCrtSql;
	}

	/**
	 * The SQL text is written as element content, so JAXB escapes characters such as < and & when
	 * marshalling and restores them when reading back.
	 */
	@XmlElement(name="UNIONSQL")
	public String getUnionSql() {
		return unionSql;
	}

	public void setUnionSql(String unionSql) {
		this.unionSql = unionSql;
	}

	@XmlElement(name="RENAMESQL")
	public String getRenameSql() {
		return renameSql;
	}

	public void setRenameSql(String renameSql) {
		this.renameSql = renameSql;
	}

	@XmlElement(name="DATAREGION")
	public String getDataRegion() {
		return dataRegion;
	}

	public void setDataRegion(String dataRegion) {
		this.dataRegion = dataRegion;
	}

	@XmlElement(name="SOURCESYS")
	public String getSourceSys() {
		return sourceSys;
	}

	public void setSourceSys(String sourceSys) {
		this.sourceSys = sourceSys;
	}

	@XmlElement(name="EXTRACTMETHOD")
	public String getExtractMethod() {
		return extractMethod;
	}

	public void setExtractMethod(String extractMethod) {
		this.extractMethod = extractMethod;
	}

	@XmlElement(name="SOURCEDIR")
	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	@XmlElement(name="CHECKTYPE")
	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	@XmlElement(name="FILENUM")
	public Long getFileNum() {
		return fileNum;
	}

	public void setFileNum(Long fileNum) {
		this.fileNum = fileNum;
	}

	@XmlElement(name="FILESIZE")
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	@XmlElement(name="PRILEVEL")
	public String getPriLevel() {
		return priLevel;
	}

	public void setPriLevel(String priLevel) {
		this.priLevel = priLevel;
	}

	@XmlElement(name="DELIMITER")
	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	@XmlElement(name="TABLEPARTITION")
	public String getTablePartition() {
		return tablePartition;
	}

	public void setTablePartition(String tablePartition) {
		this.tablePartition = tablePartition;
	}

	@XmlElement(name="STDTIME")
	public String getStdTime() {
		return stdTime;
	}

	public void setStdTime(String stdTime) {
		this.stdTime = stdTime;
	}

	@XmlElement(name="EXTENDNAME")
	public String getExtendName() {
		return extendName;
	}

	public void setExtendName(String extendName) {
		this.extendName = extendName;
	}

	@XmlElement(name="FILENAMEFILTER")
	public String getFileNameFilter() {
		return fileNameFilter;
	}

	public void setFileNameFilter(String fileNameFilter) {
		this.fileNameFilter = fileNameFilter;
	}

	@XmlElement(name="FILEJUDGE")
	public String getFileJudge() {
		return fileJudge;
	}

	public void setFileJudge(String fileJudge) {
		this.fileJudge = fileJudge;
	}

	@XmlElement(name="UNITJUDGE")
	public String getUnitJudge() {
		return unitJudge;
	}

	public void setUnitJudge(String unitJudge) {
		this.unitJudge = unitJudge;
	}

	@XmlElement(name="SOURCEDATADURATION")
	public String getSourceDataDuration() {
		return sourceDataDuration;
	}

	public void setSourceDataDuration(String sourceDataDuration) {
		this.sourceDataDuration = sourceDataDuration;
	}

	@XmlElement(name="SOURCEDBURI")
	public String getSourceDbUri() {
		return sourceDbUri;
	}

	public void setSourceDbUri(String sourceDbUri) {
		this.sourceDbUri = sourceDbUri;
	}

	@XmlElement(name="SOURCEDBUSERNAME")
	public String getSourceDbUsername() {
		return sourceDbUsername;
	}

	public void setSourceDbUsername(String sourceDbUsername) {
		this.sourceDbUsername = sourceDbUsername;
	}

	/**
	 * Emitted as SOURCEDBPWD like every other annotated getter, so marshalling a MetaInter or a
	 * MetaInterList includes the stored value as element text.
	 */
	@XmlElement(name="SOURCEDBPWD")
	public String getSourceDbPwd() {
		return sourceDbPwd;
	}

	public void setSourceDbPwd(String sourceDbPwd) {
		this.sourceDbPwd = sourceDbPwd;
	}

	@XmlElement(name="SOURCEDBPORT")
	public String getSourceDbPort() {
		return sourceDbPort;
	}

	public void setSourceDbPort(String sourceDbPort) {
		this.sourceDbPort = sourceDbPort;
	}

	@XmlElement(name="SOURCEDBTABLENAME")
	public String getSourceDbTableName() {
		return sourceDbTableName;
	}

	public void setSourceDbTableName(String sourceDbTableName) {
		this.sourceDbTableName = sourceDbTableName;
	}
	
	@XmlElement(name="CHARTYPE")
	public String getCharType() {
		return charType;
	}

	public void setCharType(String charType) {
		this.charType = charType;
	}
	
	/**
	 * Stored as a String rather than a Boolean, so any text is accepted and no true or false
	 * conversion happens in this class.
	 */
	@XmlElement(name="ENABLEMERGE")
	public String getEnableMerge() {
		return enableMerge;
	}

	public void setEnableMerge(String enableMerge) {
		this.enableMerge = enableMerge;
	}
	
	@XmlElement(name="LINKDUTYER")
	public String getLinkDutyer() {
		return linkDutyer;
	}

	public void setLinkDutyer(String linkDutyer) {
		this.linkDutyer = linkDutyer;
	}
	
	@XmlElement(name="REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	@XmlElement(name="CHECKFILEPATH")
	public String getCheckFilePath() {
		return checkFilePath;
	}

	public void setCheckFilePath(String checkFilePath) {
		this.checkFilePath = checkFilePath;
	}

	@XmlElement(name="CREATER")
	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}
	
	@XmlElement(name="CURDUTYER")
	public String getCurDutyer() {
		return curDutyer;
	}

	public void setCurDutyer(String curDutyer) {
		this.curDutyer = curDutyer;
	}
	
	@XmlElement(name="BUSINESSTYPE")
	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
	
	@XmlElement(name="BATCHNO")
	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
	
	/**
	 * Returns null when file_start_row is NULL; the value is whatever was loaded or set, with no
	 * range check against zero or negative numbers.
	 */
	@XmlElement(name="FILESTARTROW")
	public Integer getFileStartRow() {
		return fileStartRow;
	}

	public void setFileStartRow(Integer fileStartRow) {
		this.fileStartRow = fileStartRow;
	}
	
	@XmlElement(name="RESETBATCHTIME")
	public String getResetBatchTime() {
		return resetBatchTime;
	}

	public void setResetBatchTime(String resetBatchTime) {
		this.resetBatchTime = resetBatchTime;
	}
	
	@XmlElement(name="DELIMITLENGTH")
	public String getDelimitLength() {
		return delimitLength;
	}

	public void setDelimitLength(String delimitLength) {
		this.delimitLength = delimitLength;
	}
	
	@XmlElement(name="SCANDEPTHWISE")
	public String getScanDepthwise() {
		return scanDepthwise;
	}

	public void setScanDepthwise(String scanDepthwise) {
		this.scanDepthwise = scanDepthwise;
	}
	
	@XmlElement(name="ARRIVESTDTIME")
	public String getArriveStdTime() {
		return arriveStdTime;
	}

	public void setArriveStdTime(String arriveStdTime) {
		this.arriveStdTime = arriveStdTime;
	}
	
}
