package com.jalnovia.dacp.dpa.service;

import java.util.Map;

/**
 * Each result must carry the key XMLID, which is used as the schedule target.
 */
public interface DingliIntenalService {


	/**
	 * 根据 table name 查询对应的文件定义 
	 */
	Map<String,Object> findTablefileByTBName(String tbname);
}
