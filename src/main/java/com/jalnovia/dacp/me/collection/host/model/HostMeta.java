/*
 * Carries one file system's disk figures for a host as text properties, set and read back without
 * conversion.
 */
package com.jalnovia.dacp.me.collection.host.model;

/**
 * One file-system line of a host's df output, stored as a dag_collect_host row; use is the available space.
 */
public class HostMeta {

	private String xmlid;
	private String ip;
	/**
	 * filesystem and mountpoint are separate values; nothing here checks that they belong
	 * together.
	 */
	private String filesystem;
	private String filetype;
	/**
	 * size, used, use and usedpercent are strings, so units and any percent sign stay as the
	 * setter gave them; comparing or summing them needs parsing first.
	 */
	private String size;
	private String used;
	private String use;
	private String usedpercent;
	private String mountpoint;

	public String getXmlid() {
		return xmlid;
	}
	public void setXmlid(String xmlid) {
		this.xmlid = xmlid;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getFilesystem() {
		return filesystem;
	}
	public void setFilesystem(String filesystem) {
		this.filesystem = filesystem;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String used) {
		this.used = used;
	}
	public String getUse() {
		return use;
	}
	public void setUse(String use) {
		this.use = use;
	}
	public String getUsedpercent() {
		return usedpercent;
	}
	public void setUsedpercent(String usedpercent) {
		this.usedpercent = usedpercent;
	}
	public String getMountpoint() {
		return mountpoint;
	}
	public void setMountpoint(String mountpoint) {
		this.mountpoint = mountpoint;
	}
}
