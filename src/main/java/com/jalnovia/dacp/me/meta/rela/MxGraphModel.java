/*
 * JAXB root element whose root child is created with the object.
 */
package com.jalnovia.dacp.me.meta.rela;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
class MxGraphModel {
	@XmlElement
	public Root root = new Root();
}
