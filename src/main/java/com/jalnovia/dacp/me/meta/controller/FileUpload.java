/*
 * A mutable bean with one getter and setter per field that store and return values unchanged,
 * apart from status, which has only a setter. Nothing is checked or derived here, so every String
 * stays null and every count 0 until a caller sets it.
 */
package com.jalnovia.dacp.me.meta.controller;

/**
 * One upload of a model file (PDM, Excel), as kept in table dag_import: who imported which file
 * when, and how many of its objects went in.
 */
public class FileUpload {

	private String impid;

	private String impname;

	/**
	 * The time is held as text, so its format is whatever the caller writes; nothing here parses
	 * it.
	 */
	private String imptime;

	private String imptype;

	private String imper;

	private String filename;

	private String newfilename;

	private String filepath;

	private String filetype;

	/**
	 * objnum, successnum and failnum are three independent ints; no setter keeps them in step.
	 */
	private int objnum;

	private int successnum;

	private int failnum;

	/**
	 * A String that stays null when no setter call gives it a value.
	 */
	private String failreason;

	private String status;

	public String getImpid() {
		return impid;
	}

	public void setImpid(String impid) {
		this.impid = impid;
	}

	public String getImpname() {
		return impname;
	}

	public void setImpname(String impname) {
		this.impname = impname;
	}

	public String getImptime() {
		return imptime;
	}

	public void setImptime(String imptime) {
		this.imptime = imptime;
	}

	public String getImptype() {
		return imptype;
	}

	public void setImptype(String imptype) {
		this.imptype = imptype;
	}

	public String getImper() {
		return imper;
	}

	public void setImper(String imper) {
		this.imper = imper;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getNewfilename() {
		return newfilename;
	}

	public void setNewfilename(String newfilename) {
		this.newfilename = newfilename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public int getObjnum() {
		return objnum;
	}

	public void setObjnum(int objnum) {
		this.objnum = objnum;
	}

	public int getSuccessnum() {
		return successnum;
	}

	public void setSuccessnum(int successnum) {
		this.successnum = successnum;
	}

	public int getFailnum() {
		return failnum;
	}

	public void setFailnum(int failnum) {
		this.failnum = failnum;
	}

	public String getFailreason() {
		return failreason;
	}

	public void setFailreason(String failreason) {
		this.failreason = failreason;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
