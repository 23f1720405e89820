/*
 * JAXB holder that writes its MxCell list as mxCell elements, seeded with MxCell("-1").
 */
package com.jalnovia.dacp.me.meta.rela;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

class Root {
	@XmlElement
	public List<MxCell> mxCell = new ArrayList<MxCell>();
	public Root(){
		mxCell.add(new MxCell("-1"));
	}
}
