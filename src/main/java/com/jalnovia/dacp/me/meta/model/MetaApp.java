package com.jalnovia.dacp.me.meta.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An application of the catalogue: the JPA entity of table DACP_APP_INFO and the JAXB element
 * "App". Its xmlId is the application code; tables and procedures are comma lists.
 */
@XmlRootElement(name = "App")
@Entity
@Table(name = "dacp_app_info")
public class MetaApp {

	/**
	 * The application code is the primary key, so each code maps to exactly one row.
	 */
	@Id
	@Column(name = "appcode")
	private String xmlId;

	@Column(name = "app_name")
	private String appName;

	@Column(name = "app_tables")
	private String appTables;

	@Column(name = "app_proc")
	private String appProc;

	/**
	 * JAXB names come from these getter annotations while JPA maps the fields. Renaming a column
	 * therefore leaves the XML element name unchanged, and the reverse holds too.
	 */
	@XmlElement(name = "XMLID")
	public String getXmlId() {
		return xmlId;
	}

	public void setXmlId(String xmlId) {
		this.xmlId = xmlId;
	}

	@XmlElement(name = "APPNAME")
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	@XmlElement(name = "APPTABLES")
	public String getAppTables() {
		return appTables;
	}

	public void setAppTables(String appTables) {
		this.appTables = appTables;
	}

	@XmlElement(name = "APPPROC")
	public String getAppProc() {
		return appProc;
	}

	public void setAppProc(String appProc) {
		this.appProc = appProc;
	}
}
