/*
 * Base class for the standardization steps, holding a JdbcTemplate, two segmenters and small
 * helpers: date formatting, null-tolerant map reads, filling an error-info map and fetching one
 * row by SQL.
 */
package com.jalnovia.dacp.me.std.standardize;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.analyzer.api.IKAnalyzerSegment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Standardize {
	IKAnalyzerSegment segmentIk = new IKAnalyzerSegment();
	SmartChineseAnalyzerSegment segmentSmart = new SmartChineseAnalyzerSegment();	
	protected JdbcTemplate jdbcTemplate = new JdbcTemplate();
	protected String SIMILAR_SURPORT = "1";
	
	/*
	 * @param para date
	 *  日期对象
	 * @param para model
	 *  日期格式
	 * @return 按照日期格式类型转换后得到的字符串
	 */

	protected String formatDate(Date date,String model){
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state and
		// is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(model);
		return sdf.format(date);		
	}
	
	/**
	 * Returns "" for a null map, a missing key or a value whose text is empty; otherwise the
	 * value's toString.
	 */
	public String getMapKey(Map map,String key){		
		return (map==null||map.get(key)==null||"".equals(map.get(key).toString()))?"":map.get(key).toString();
	}
	
	/*
	 * 输入输出库中异常信息内容赋值
	 */
	protected void refreshAbnomalInfoMap(Map map,String code,String name,String type,String detail){
		//标准代码
		map.put("code", code);
		//标准名称
		map.put("name", name);
		map.put("type", type);
		//异常信息描述
		map.put("detail", detail);
	}
	
	/*
	 * 根据sql 查询 dbMap
	 */
	protected Map getDbMap(String sql,List params){
		// Every exception from the query is swallowed and becomes a null return, which callers
		// must check for.
		Map map = null;
		try{
			map = jdbcTemplate.queryForMap(sql, params.toArray());
		}catch(Exception e){
			map = null;
		}
		return map;
	}
}
