/*
 * Runs knowledge statistics for each distinct object in a caller-supplied query. It lists the
 * distinct objname values from that query, then builds a StatObjKnow for each object and calls
 * startStat, which does the per-field work and writes the results. Progress goes both to the
 * logger and to standard output.
 */
package com.jalnovia.dacp.me.stat;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class StatKnowledge {
	private  Logger logger = LoggerFactory.getLogger(StatKnowledge.class);
	/**
	 * Objtype，对象类型，文件、数据库表。。。
	 * knowMapList,可以同时对多个知识点进行同步统计分析建模
	 * rulecode：规则类别；
	 * field：指标编码；
	 * parentcode：父指标编码；1级指标为“”或null
	 * 
	 * 统计具体对象项的知识
	 * @param Objtype
	 * @param knowMapList
	 * @param sqltext
	 */
	public void startKnowedge(String Objtype,List<Map<String,String>> knowMapList,String sqltext){
		String statFieldname= "";
		// Joins the field entry of each knowledge map with commas, giving for example "a,b" for
		// the fields a and b.
		for(int i=0;i<knowMapList.size();i++){
			Map<String,String> knowMap=knowMapList.get(i);
			if(("").equals(statFieldname)){
				statFieldname = knowMap.get("field");
			}else{
				statFieldname = statFieldname + "," + knowMap.get("field");
			}
		}
		JdbcTemplate jdbcTemplate = new JdbcTemplate("");
		// sqltext is used as a derived table, so it must be a complete SELECT that returns an
		// objname column.
		String sql = "select distinct objname from ("+sqltext+") a";
		List<String> objList= jdbcTemplate.query(sql, new RowMapper() {

			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		        return rs.getString(1);
		    }
		});
		System.out.println("共有:"+objList.size()+",进行知识统计分析");
		
		logger.debug("共有:"+objList.size()+",进行知识统计分析");
		
		// Objects run one after another, and no exception is caught here, so an error in one
		// object's statistics ends the loop.
		for(Integer i=0;i<objList.size();i++){
			logger.debug("当前统计对象["+i+"],"+objList.get(i)+",共有:"+objList.size()+",进行知识统计分析");
			System.out.println("当前统计对象["+i+"],"+objList.get(i)+",共有:"+objList.size()+",进行知识统计分析");
			StatObjKnow statObjKnow=new StatObjKnow(Objtype,objList.get(i),knowMapList,sqltext);
			statObjKnow.startStat();
		}
		logger.debug("完成,共进行了:"+objList.size()+"个研究统计。");
		System.out.println("完成,共进行了:"+objList.size()+"个研究统计。");
		
	}
	
	
}
