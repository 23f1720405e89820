/*
 * Carries the details of one collected file as plain properties. Setters fill it and getters read
 * it back, with no checks or conversion; nothing here ties the fields to one another.
 */
package com.jalnovia.dacp.me.collection.file.model;

/**
 * One file found on a host over FTP or SSH, stored as a dag_collect_file row.
 */
public class FileMeta {

	private String xmlid;
	private String host;
	private String fileName;
	/**
	 * The extension is set apart from fileName, and nothing here keeps the two consistent.
	 */
	private String fileExt;
	private String path;
	/**
	 * The only numeric field; an object whose size was never set reports 0.
	 */
	private long size;
	/**
	 * Permission, owner and group are kept as text and are never parsed here.
	 */
	private String permission;
	private String owner;
	private String userGroup;
	/**
	 * Both times are strings, so their format is whatever the setter received; nothing here parses
	 * or orders them.
	 */
	private String lastModifyTime;
	private String createTime;

	public String getXmlid() {
		return xmlid;
	}
	public void setXmlid(String xmlid) {
		this.xmlid = xmlid;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileExt() {
		return fileExt;
	}
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getPermission() {
		return permission;
	}
	public void setPermission(String permission) {
		this.permission = permission;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getUserGroup() {
		return userGroup;
	}
	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}
	public String getLastModifyTime() {
		return lastModifyTime;
	}
	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
