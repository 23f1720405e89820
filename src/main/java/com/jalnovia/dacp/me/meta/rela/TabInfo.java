/*
 * Holds one table's name, x/y position, width, height, and its fields as a map and a list.
 */
package com.jalnovia.dacp.me.meta.rela;

import java.util.List;
import java.util.Map;

class TabInfo{
	//正在解析的表
	public String  tabname;
	//相对x轴的空间位置
	public double x;
	//相对y轴的空间位置
	public double y;
	//相对x轴的宽度
	public double w;
	//相对y轴的宽度
	public double h;
	
	public Map  FieldArray;
	
	public List<String> FieldArrayList;	
}
