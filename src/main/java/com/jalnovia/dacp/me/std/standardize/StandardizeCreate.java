/*
 * Breaks table and column names into underscore-separated words and keeps per-word counts in
 * std_dictionary. The no-argument segmentTableName runs the steps in order: read names and their
 * counts from tablefile and column_val, split them while dropping active type-0 keywords, insert
 * the words into std_dictionary_temp, merge that table into std_dictionary through
 * analysisSegment, and finally empty it, so analysisSegment must run before removeSegmentTemp.
 */
package com.jalnovia.dacp.me.std.standardize;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.analyzer.api.IKAnalyzerSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardizeCreate {
	private static Logger LOG = LoggerFactory.getLogger(StandardizeCreate.class);
	JdbcTemplate jdbcTemplate = new JdbcTemplate();
	IKAnalyzerSegment segmentIk = new IKAnalyzerSegment();
	SmartChineseAnalyzerSegment segmentSmart = new SmartChineseAnalyzerSegment();
	/**
	 * Description:表名和列名分词		
	 */
	public void segmentTableName(){

		List list = new ArrayList();
		getSegmentSource(list);
		getColumnSegmentSource(list);

		List<SegResult> segResults = new ArrayList<SegResult>();
		segmentTableName(list, segResults);
		//保存
		saveSegmentWords(segResults, "0");
		//处理 词频
		analysisSegment();
		removeSegmentTemp();
	}

	/**
	 * Appends every active row of std_keywords to the caller's list.
	 */
	public void getKeywords(List keywords){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT KEYWORD,std_TYPE,STATUE FROM std_keywords WHERE STATUE = 1");
		List list = jdbcTemplate.queryForList(sql.toString());
		for(int i = 0;i < list.size(); i++){
			keywords.add(list.get(i));
		}
	}

	public void getSegmentSource(List sources){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DATANAME NAME,COUNT(*) SUM FROM tablefile GROUP BY DATANAME");
		List list = jdbcTemplate.queryForList(sql.toString());
		for(int i = 0;i < list.size(); i++){
			sources.add(list.get(i));
		}
		LOG.info("《《《获取表名源完毕》》》");
	}
	public void getColumnSegmentSource(List columnSources){
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT COLNAME NAME,count(*) SUM FROM column_val GROUP BY COLNAME");
		List list = jdbcTemplate.queryForList(sql.toString());
		for(int i = 0;i < list.size(); i++){
			columnSources.add(list.get(i));
		}
		LOG.info("《《《获取列名源完毕》》》");
	}

	public void segmentTableName(List list,List<SegResult> outs){
		for(int i = 0; i < list.size(); i++){
			Map map  = (Map)list.get(i);
			String sentence = getMapKey(map, "NAME");
			// A missing or empty SUM becomes 0; any other non-integer text makes Integer.parseInt
			// throw.
			int count = Integer.parseInt("".equals(getMapKey(map, "SUM"))?"0":getMapKey(map, "SUM"));
			// Braces and dollar signs are removed before splitting on underscores, so
			// "{SYS}_CUST$_INFO" yields SYS, CUST and INFO; an empty name yields one empty word.
			String[] nameList = sentence.replaceAll("\\{", "").replaceAll("\\}", "").replaceAll("\\$", "").split("_");
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT KEYWORD FROM STD_KEYWORDS WHERE STATUE = '1' AND std_type = '0'");
			// The keyword list is queried again for each source row.
			List<String> keywordsList = jdbcTemplate.queryForList(sql.toString(),String.class);
			for(int k = 0; k < nameList.length; k++){
				if(!keywordsList.contains(nameList[k])){
					SegResult segResult = new SegResult();
					segResult.setSentence(sentence);
					segResult.setWord(nameList[k]);
					segResult.setCount(count);
					outs.add(segResult);
				}
			}
		}
		LOG.info("<<<<分词完毕>>>>");		
	}

	public void saveSegmentWords(List<SegResult> outs,String segType){
		StringBuffer sql = new StringBuffer();
		sql.append("insert into std_dictionary_temp(word,word_count,SENTENCE,STATUE,std_type)values(?,?,?,?,?)");
		
		for(SegResult seg : outs){
			List params = new ArrayList();
			params.add(seg.getWord());
			params.add(seg.getCount());
			params.add(seg.getSentence());
			params.add("1");
			params.add(segType);
			jdbcTemplate.update(sql.toString(),params.toArray());
		}		
		LOG.info("<<<<保存完毕>>>>");
		
	}
	public void analysisSegment(){
		StringBuffer sql = new StringBuffer();
		StringBuffer sql_q = new StringBuffer();
		StringBuffer sql_i = new StringBuffer();
		StringBuffer sql_u = new StringBuffer();
		// Words equal to any STD_KEYWORDS keyword, whatever its status or type, are left out. SUM
		// counts the temp rows with a non-null WORD_COUNT, that is how many source names held the
		// word, not the total of their counts.
		sql.append("SELECT WORD,COUNT(WORD_COUNT) SUM FROM std_dictionary_temp a LEFT JOIN STD_KEYWORDS b ON a.word = b.KEYWORD ");
		sql.append(" WHERE b.KEYWORD IS NULL group by WORD");

		List list = jdbcTemplate.queryForList(sql.toString());
		sql_q.append("select * from std_dictionary where enword = ? ");
		
	
		sql_i.append("insert into std_dictionary(enword,enword_count,STATUE,std_type)values(?,?,'1','0')");
		
		
		// The update only touches rows with STATUE = 1, while the lookup above matches any status,
		// so an existing row with another status is left unchanged.
		sql_u.append("UPDATE std_dictionary SET ENWORD_COUNT = ? WHERE ENWORD = ? AND STATUE = 1");
		
		for(int i = 0; i < list.size(); i++){
			Map map = (Map)list.get(i);
			String enword = getMapKey(map, "WORD");
			String sum = getMapKey(map, "SUM");
			List params = new ArrayList();
			params.add(enword);
			List temps = jdbcTemplate.queryForList(sql_q.toString(),params.toArray());
			if(temps.size() > 0){
				// An unchanged count of this word needs no update.
				String sumCom = getMapKey((Map)temps.get(0), "ENWORD_COUNT");
				if(sum.equals(sumCom)){
					continue ;
				}
				// The parameters go from [enword] to [sum, enword] to fit the update's
				// placeholders, while the insert branch appends to get [enword, sum]. Example:
				// word CUST with sum 4 and stored count 2 runs the update with (4, CUST).
				params.remove(0);
				params.add(0, sum);
				params.add(1, enword);
				sql = sql_u;
			}else{
				params.add(sum);
				sql = sql_i;
			}
			jdbcTemplate.update(sql.toString(),params.toArray());
		}
		LOG.info("<<<<词频统计处理完成>>>>");

	}
	private void removeSegmentTemp(){
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM STD_DICTIONARY_TEMP");
		jdbcTemplate.update(sql.toString());
	}

	private String getMapKey(Map map,String key){
		// Returns "" for a missing key or empty text; unlike the version in Standardize, the map
		// itself must not be null.
		return map.get(key)==null||"".equals(map.get(key).toString())?"":map.get(key).toString();
	}

	private void checkTableColumn(TableConfig tableConfig){

	}

	private void checkDataEncoding(TableConfig tableConfig){

	}
	public static void main(String[] args) {
		try {
			String sentence = "{}$sss";
			// The cleaned and split result is not kept, so the method only prints 1 unless the
			// chain throws.
			sentence.replaceAll("\\{", "").replaceAll("\\}", "").replaceAll("\\$", "").split("_");
			System.out.println("1");
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
