/*
 * JAXB-mapped mxCell written as XML attributes plus an optional mxGeometry child; constructors
 * cover plain cells, labelled typed cells, weighted edges and per-member cells placed under parent
 * "0".
 */
package com.jalnovia.dacp.me.meta.rela;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

class MxCell {
	@XmlAttribute
	public String id;
	@XmlAttribute
	public String parent;
	@XmlAttribute
	public String style;
	@XmlAttribute
	public String value;
	@XmlAttribute
	public String script;
	@XmlAttribute
	public String vertex;
	@XmlAttribute
	public String objtype;
	@XmlAttribute
	public String source;
	@XmlAttribute
	public String target;
	@XmlAttribute
	public String linkType;
	@XmlAttribute
	public String edge;
	@XmlAttribute
	public Integer zbvalue;
	@XmlAttribute
	public String month;
	@XmlAttribute
	public String membername;
	@XmlAttribute
	public String memberid;
	
	
	@XmlElement
	public MxGeometry mxGeometry;
	
	
	
	public  MxCell(){
		
	}
	
	
	public MxCell (String id){
		this.id = id;
	}
	
	public MxCell (String id, String value,String objtype){
		this.id = id;
		this.value = value;
		this.objtype = objtype;
	}
	
	/**
	 * zbvalue must be decimal integer text, or Integer.parseInt throws NumberFormatException.
	 */
	public MxCell(String id, String source, String target, String linktype,String zbvalue){
		this.id = id;
		this.source = source;
		this.target = target;
		this.zbvalue = Integer.parseInt(zbvalue);
	}
	
	public MxCell(String month, String memberid, String membername, String zbvalue){
		// The id joins month and memberid with a hyphen, e.g. "A" and "7" give "A-7".
		this.id = month+"-" +memberid;
		this.memberid = memberid;
		this.month = month;
		this.parent = "0";
		this.value = membername;
		this.zbvalue = Integer.parseInt(zbvalue);
	}

	/**
	 * Adds the parsed text to the boxed total, e.g. 5 plus "3" gives 8; zbvalue must already be
	 * set by a constructor, or unboxing null throws.
	 */
	public void addZBValue(String zbvalue){
		this.zbvalue += Integer.parseInt(zbvalue);
	}
	
	public MxCell(String id, String parent){
		this.id = id;
		this.parent = parent;
	}
}
