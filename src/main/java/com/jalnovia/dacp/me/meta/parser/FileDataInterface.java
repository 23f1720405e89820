package com.jalnovia.dacp.me.meta.parser;

import java.util.Map;

/**
 * 定义了导出数据接口
 * 
 */
public interface FileDataInterface {
	/**
	 * 导出文件数据
	 * 
	 * @param objDef
	 *            定义对象集合
	 * 
	 */
	public String exportFileData(final Map objDef);

}
