/*
 * JAXB-mapped geometry attributes: integer position and size, a relative flag, and as defaulting
 * to geometry.
 */
package com.jalnovia.dacp.me.meta.rela;

import javax.xml.bind.annotation.XmlAttribute;

class MxGeometry {
	@XmlAttribute
	public int x;
	@XmlAttribute
	public int y;
	@XmlAttribute
	public int width;
	@XmlAttribute
	public int height;
	@XmlAttribute
	public String relative;
	@XmlAttribute
	public String as = "geometry";
}
