/*
 * Loads the dag_meta_zb row whose zb_code matches the given code into a bean of text, date and
 * number fields. The constructor does all the work in a fixed order. It queries the row as a
 * column-to-value map and replaces each NULL value with "". It then copies the columns into
 * fields, turning a blank date back into null and a blank cur, min or max value into 0. After that
 * the object is a plain holder, and toString prints every field.
 */
package com.jalnovia.dacp.me.meta.model;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.Date;
import java.util.Map;

public class ZbBean {
	/**
	 * After construction, a String field whose column was NULL holds "", so an emptiness check,
	 * not a null check, tells that the value was missing.
	 */
	private String xmlid;
	private String zbCode;
	private String zbName;
	private String zbType;
	private String dbname;
	private String cycletype;
	private String topiccode;
	private String zbMetrics;
	private String zbDim;
	private String zbUnit;
	private String busiDescr;
	private String zbScopeCode;
	private String sourceTab;
	private String sourceProc;
	private String sourceZb;
	private String techDescr;
	private String creater;
	/**
	 * Uses java.sql.Date, the type the constructor casts the create_date and state_date values to;
	 * it is null when the column was NULL.
	 */
	private Date createDate;
	private String curdutyer;
	private String state;
	private Date stateDate;
	private String teamCode;
	private String verseq;
	private String remark;
	private String opTime;

	/**
	 * Parsed from text columns: 0 when the column was NULL or empty, otherwise the Long value of
	 * its text.
	 */
	private Long curValue;
	private Long minValue;
	private Long maxValue;

	/**
	 * Each construction creates its own JdbcTemplate and runs one query, so every new ZbBean reads
	 * the row fresh.
	 */
	public ZbBean(String zbCode) {
		JdbcTemplate jdbc = new JdbcTemplate();
		// quotes are doubled so the code stays inside the SQL string literal
		String safeZbCode = String.valueOf(zbCode).replace("'", "''");
		// With zbCode ab'c the query ends in zb_code='ab''c'. A null zbCode becomes the text null
		// through String.valueOf, so the query looks for that literal code.
		Map<String, Object> map = jdbc.queryForMap("select * from dag_meta_zb where zb_code='" + safeZbCode + "'");
		// Null columns become "" so the empty checks below catch them; a date column that was null
		// is kept as null.
		for (String key : map.keySet()) {
			// Only the values of keys already present are replaced, so the key set does not change
			// while it is being iterated.
			if (map.get(key) == null) {
				map.put(key, "");
			}
		}

		// Each text column is cast to String; a value of another type would throw
		// ClassCastException here, and a blanked NULL arrives as "".
		this.xmlid = (String) map.get("xmlid");
		this.zbCode = (String) map.get("zb_code");
		this.zbName = (String) map.get("zb_name");
		this.zbType = (String) map.get("zb_type");
		this.dbname = (String) map.get("dbname");
		this.cycletype = (String) map.get("cycletype");
		this.topiccode = (String) map.get("topiccode");
		this.zbMetrics = (String) map.get("zb_metrics");
		this.zbDim = (String) map.get("zb_dim");
		this.zbUnit = (String) map.get("zb_Unit");
		this.busiDescr = (String) map.get("busi_descr");
		this.zbScopeCode = (String) map.get("zb_scope_code");
		this.sourceTab = (String) map.get("source_tab");
		this.sourceProc = (String) map.get("source_proc");
		this.sourceZb = (String) map.get("source_zb");
		this.techDescr = (String) map.get("tech_descr");
		this.creater = (String) map.get("creater");
		// The loop blanked NULL dates to "", so "" is turned back into null here; any other value
		// is cast to java.sql.Date.
		this.createDate = "".equals(map.get("create_date")) ? null : (Date) map.get("create_date");
		this.curdutyer = (String) map.get("curdutyer");
		this.state = (String) map.get("state");
		this.stateDate = "".equals(map.get("state_date")) ? null : (Date) map.get("state_date");
		this.teamCode = (String) map.get("team_code");
		this.verseq = (String) map.get("verseq");
		this.remark = (String) map.get("remark");
		this.opTime = (String) map.get("op_time");

		// For example, "42" gives 42, while "" gives 0, widened to long and boxed. Text such as
		// "4.5" or " 7" makes Long.valueOf throw NumberFormatException, and construction fails.
		this.curValue = "".equals((String) map.get("cur_value")) ? 0 : Long.valueOf((String) map.get("cur_value"));
		this.minValue = "".equals((String) map.get("min_value")) ? 0 : Long.valueOf((String) map.get("min_value"));
		this.maxValue = "".equals((String) map.get("max_value")) ? 0 : Long.valueOf((String) map.get("max_value"));

	}

	/**
	 * String fields show blank for NULL columns, while dates show null when absent and yyyy-mm-dd
	 * otherwise.
	 */
	@Override
	public String toString() {
		return "ZbBean [xmlid=" + xmlid + ", zbCode=" + zbCode + ", zbName=" + zbName + ", zbType=" + zbType
				+ ", dbname=" + dbname + ", cycletype=" + cycletype + ", topiccode=" + topiccode + ", zbMetrics="
				+ zbMetrics + ", zbDim=" + zbDim + ", zbUnit=" + zbUnit + ", busiDescr=" + busiDescr + ", zbScopeCode="
				+ zbScopeCode + ", sourceTab=" + sourceTab + ", sourceProc=" + sourceProc + ", sourceZb=" + sourceZb
				+ ", techDescr=" + techDescr + ", creater=" + creater + ", createDate=" + createDate + ", curdutyer="
				+ curdutyer + ", state=" + state + ", stateDate=" + stateDate + ", teamCode=" + teamCode + ", verseq="
				+ verseq + ", remark=" + remark + ", opTime=" + opTime + ", curValue=" + curValue + ", minValue="
				+ minValue + ", maxValue=" + maxValue + "]";
	}

	/**
	 * Setters change only this object; nothing in the class writes values back to dag_meta_zb.
	 */
	public String getXmlid() {
		return xmlid;
	}

	public void setXmlid(String xmlid) {
		this.xmlid = xmlid;
	}

	public String getZbCode() {
		return zbCode;
	}

	public void setZbCode(String zbCode) {
		this.zbCode = zbCode;
	}

	public String getZbName() {
		return zbName;
	}

	public void setZbName(String zbName) {
		this.zbName = zbName;
	}

	public String getZbType() {
		return zbType;
	}

	public void setZbType(String zbType) {
		this.zbType = zbType;
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public String getCycletype() {
		return cycletype;
	}

	public void setCycletype(String cycletype) {
		this.cycletype = cycletype;
	}

	public String getTopiccode() {
		return topiccode;
	}

	public void setTopiccode(String topiccode) {
		this.topiccode = topiccode;
	}

	public String getZbMetrics() {
		return zbMetrics;
	}

	public void setZbMetrics(String zbMetrics) {
		this.zbMetrics = zbMetrics;
	}

	public String getZbDim() {
		return zbDim;
	}

	public void setZbDim(String zbDim) {
		this.zbDim = zbDim;
	}

	public String getZbUnit() {
		return zbUnit;
	}

	public void setZbUnit(String zbUnit) {
		this.zbUnit = zbUnit;
	}

	public String getBusiDescr() {
		return busiDescr;
	}

	public void setBusiDescr(String busiDescr) {
		this.busiDescr = busiDescr;
	}

	public String getZbScopeCode() {
		return zbScopeCode;
	}

	public void setZbScopeCode(String zbScopeCode) {
		this.zbScopeCode = zbScopeCode;
	}

	public String getSourceTab() {
		return sourceTab;
	}

	public void setSourceTab(String sourceTab) {
		this.sourceTab = sourceTab;
	}

	public String getSourceProc() {
		return sourceProc;
	}

	public void setSourceProc(String sourceProc) {
		this.sourceProc = sourceProc;
	}

	public String getSourceZb() {
		return sourceZb;
	}

	public void setSourceZb(String sourceZb) {
		this.sourceZb = sourceZb;
	}

	public String getTechDescr() {
		return techDescr;
	}

	public void setTechDescr(String techDescr) {
		this.techDescr = techDescr;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	/**
	 * Returns null when create_date was NULL in the row, unlike the String getters, which return
	 * "".
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCurdutyer() {
		return curdutyer;
	}

	public void setCurdutyer(String curdutyer) {
		this.curdutyer = curdutyer;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getStateDate() {
		return stateDate;
	}

	public void setStateDate(Date stateDate) {
		this.stateDate = stateDate;
	}

	public String getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(String teamCode) {
		this.teamCode = teamCode;
	}

	public String getVerseq() {
		return verseq;
	}

	public void setVerseq(String verseq) {
		this.verseq = verseq;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	/**
	 * A 0 here can mean a stored zero or a NULL or empty column; the two cannot be told apart
	 * after loading.
	 */
	public Long getCurValue() {
		return curValue;
	}

	public void setCurValue(Long curValue) {
		this.curValue = curValue;
	}

	public Long getMinValue() {
		return minValue;
	}

	public void setMinValue(Long minValue) {
		this.minValue = minValue;
	}

	public Long getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Long maxValue) {
		this.maxValue = maxValue;
	}

}
