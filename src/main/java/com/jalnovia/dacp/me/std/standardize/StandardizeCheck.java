/*
 * Checks a table's naming against rules stored in the database, and also scores how similar a KPI
 * name is to existing ones. check() builds a TableConfig and runs four steps in a fixed order:
 * look up layer and topic, load the rules, apply each rule, then handle the report. Each step
 * returns early once an earlier step has cleared the continue-checking flag. The report map that
 * check() returns is what the save methods read. A stopped check carries "abnormalInfo"; a
 * completed one carries "checkReport" and "dictionarytips". The KPI methods form a separate path
 * that segments Chinese names and compares them using dictionary synonyms.
 */
package com.jalnovia.dacp.me.std.standardize;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.analyzer.api.IKAnalyzerSegment;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardizeCheck extends Standardize{
	private static Logger LOG = LoggerFactory.getLogger(StandardizeCheck.class);	
	/**
	 * Shared instance built when the class loads. Per-check state lives in the TableConfig that
	 * check() creates, not in fields of this instance.
	 */
	private static StandardizeCheck standardizeCheck = new StandardizeCheck();
	
	public static StandardizeCheck getInstance() {
		return standardizeCheck;
	}

		
		
	/**
	 * The result is whatever report the steps left behind. If parameters or rules are missing, it
	 * holds only "abnormalInfo". Otherwise it holds the table identity, the topic and layer, the
	 * per-rule items and the dictionary tips. A NumberFormatException from a non-numeric length
	 * rule is not caught and leaves this method.
	 */
	public Map check(String xmlid,String dbName,String tableName) {
		TableConfig tableConfig = new TableConfig();
		tableConfig.setXMLID(xmlid);
		tableConfig.setDbName(dbName);
		tableConfig.setTableName(tableName);
		
		//表主题与层次
		getLayerAndTopic(tableConfig);
		//表检查规则
		getBasicCriterion(tableConfig);
		//表检查
		tableCheck(tableConfig);
		//处理检查结果
		handleCheckReport(tableConfig);
		
		// The report map is owned by tableConfig; callers pass it on to saveCheckResult,
		// saveCheckLog or saveDictionaryTips.
		return tableConfig.getCheckReport();		
	}
	
	/**
	 * Resolves the table's layer, topic and Chinese name from TABLEFILE. Failures are signalled by
	 * throwing inside the try block. The catch block then stops the check and stores abmap, which
	 * refreshAbnomalInfoMap filled just before the throw, as "abnormalInfo".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getLayerAndTopic(TableConfig tableConfig) {
		Map abmap = new HashMap();
		abmap.put("xmlid", tableConfig.getXMLID());
		abmap.put("tablename", tableConfig.getTableName());
		abmap.put("dbname", tableConfig.getDbName());
		try {
			//检查参数与规则是否完整
			//表数据库名、表名、xmlid
			if (!tableConfig.isContinueChecking()) {
				// Skipping here keeps a check that was already stopped from overwriting its
				// earlier abnormal info.
				return;
			}

			// Joins the identifiers as xmlid:dbname:tablename for use in the error messages, e.g.
			// "X1:DB1:T_USER".
			String info = new StringBuffer().append(tableConfig.getXMLID())
					           .append(":")
					           .append(tableConfig.getDbName())
					           .append(":")
					           .append(tableConfig.getTableName())
					           .toString();
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append("SELECT DISTINCT DATANAME,SCHEMA_NAME,DATACNNAME,LEVEL_VAL,TOPICCODE FROM TABLEFILE a");
			// The placeholder order is dataname, xmlid, dbname, and the params list is filled in
			// that same order below.
			sql.append(" WHERE 1 = 1 and a.dataname = ? and a.xmlid = ? and a.dbname = ? ");
			//表数据库名、表名、xmlid不能为空
			if ("".equals(tableConfig.getTableName())
					|| "".equals(tableConfig.getXMLID()) || "".equals(tableConfig.getDbName())) {
				// The B01 case fires when any of the three identifiers is exactly the empty
				// string, and the database is never queried.
				refreshAbnomalInfoMap(abmap, "B01", "参数不全", "error", "参数[" + info
								+ "]不全,需要传入数据库名，表名，XMLID");
				throw new Exception("参数有误");
			}
			
			// Must follow the placeholder order in the WHERE clause; reordering would bind the
			// table name to xmlid.
			params.add(tableConfig.getTableName());
			params.add(tableConfig.getXMLID());
			params.add(tableConfig.getDbName());
	
		
			// 根据表数据库名、表名、xmlid获取表信息
			// 通过表获取层次
			// 通过表获取表的主题维度
			// 表信息不存在
			Map map = getDbMap(sql.toString(), params);
			// No matching TABLEFILE row means the database and table names do not identify a known
			// table, so the check stops with B02.
			if (map == null) {
				refreshAbnomalInfoMap(abmap, "B02", "参数有误", "error", "参数[" + info
								+ "],请传入正确的数据库名，表名");
				throw new Exception("参数有误");
			}

			// 层次
			List convertMapList = new ArrayList();
			if ("".equals(getMapKey(map, "LEVEL_VAL"))) {
				tableConfig.setLayer(getMapKey(map, "LEVEL_VAL"));
			} else {
				tableConfig.setLayer(getMapKey(map, "LEVEL_VAL"));
			}
			
			//表主题代码为空处理
			if ("".equals(getMapKey(map, "TOPICCODE"))) {
				// The layer may be empty, but the topic may not. getBasicCriterion always filters
				// rules by topic, so a missing topic stops the check with B04.
				refreshAbnomalInfoMap(abmap, "B04", "表主题信息异常", "error",
						"基础信息异常：表[" + info
								+ "]主题没有维护，停止检查");
				throw new Exception("表信息未维护或者未采集到，停止检查");
			}
			
			tableConfig.setTopic(getMapKey(map, "TOPICCODE"));
			tableConfig.setTableCNName(getMapKey(map, "DATACNNAME"));
		} catch (Exception ex) {
			// Every exception, including database errors, ends here. The check is marked stopped
			// so the later steps skip, and abmap carries whatever abnormal info was recorded.
			tableConfig.setContinueChecking(false);
			tableConfig.getCheckReport().put("abnormalInfo", abmap);
			LOG.error(ex.getMessage());			
		}		
	}

	
	private String getTopic(String topic) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ROWCODE,ROWNAME,PARENTCODE FROM metaedimdef WHERE DIMCODE = 'DIM_TOPIC' and ROWNAME=''");
		return "";
	}
	
	/**
	 * 查询表检查规则
	 * @param tableConfig
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getBasicCriterion(TableConfig tableConfig) {
		Map abmap = new HashMap();
		abmap.put("xmlid", tableConfig.getXMLID());
		abmap.put("tablename", tableConfig.getTableName());
		abmap.put("dbname", tableConfig.getDbName());
		try {
			if (!tableConfig.isContinueChecking()) {
				return;
			}
			//查寻规则表
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sql.append(" SELECT RULECODE,RULENAME,PARENTCODE,RULETYPE,FUNC_ID,FUNC_NAME,RULELEVEL,RULETOPIC,RULEDEF,REMARK FROM STD_TABLE_RULE ");
			// 检查规则的层次可能为空，检查规则可以不用区分层次管理;所以查询的规则的层次有两种形式
			if (!"".equals(tableConfig.getLayer())) {
				// With a layer, rules must match both layer and topic. With an empty layer, every
				// rule of the topic applies whatever its level. For example, layer "ODS" and topic
				// "T1" bind two parameters, while an empty layer binds only "T1".
				sql.append(" WHERE RULELEVEL = ? and RULETOPIC= ?");
				params.add(tableConfig.getLayer());
				params.add(tableConfig.getTopic());
			} else {
				sql.append(" WHERE RULETOPIC= ?");
				params.add(tableConfig.getTopic());
			}
			// Each row is a map of the STD_TABLE_RULE columns. tableCheck later adds "detail" and
			// "result" to these same maps.
			List list = jdbcTemplate.queryForList(sql.toString(), params.toArray());
			// A topic or layer with no rules stops the check with B05 rather than producing an
			// empty report.
			if(list.isEmpty()){
				refreshAbnomalInfoMap(abmap, "B05", "稽核规则异常", "error", "稽核规则异常：[层次:"+ tableConfig.getLayer()+",主题："+tableConfig.getTopic()+"]检查规则没有维护，请先维护检查规则!");
				throw new Exception("表基本检查规则没有维护，停止检查");
			}
			// 设置检查基本规则
			tableConfig.getParamsMap().put("BASICCRITERION", list);
		} catch (Exception e) {
			// This catch sets abnormalInfo the same way getLayerAndTopic does, but it does not
			// log.
			tableConfig.setContinueChecking(false);
			tableConfig.getCheckReport().put("abnormalInfo", abmap);
		}
		
	}
	
	/**
	 * 表检查 包含表前缀、表后缀、表名长度、表中文名、字段中文名检查
	 * @param tableConfig
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void tableCheck(TableConfig tableConfig) {
		// getBasicCriterion guarantees BASICCRITERION is a non-empty list only when checking is
		// still allowed, so the flag test must come before the cast below.
		if (!tableConfig.isContinueChecking()) {
			return;
		}
		// 查询表检查规则
		List maps = (List) tableConfig.getParamsMap().get("BASICCRITERION");
		
		Map dictInfo = new HashMap();
		// 结果设置
		//模型名称
		tableConfig.getCheckReport().put("tablename",tableConfig.getTableName());
		//模型数据库
		tableConfig.getCheckReport().put("dbname",tableConfig.getDbName());
		// 模型的xmlid
		tableConfig.getCheckReport().put("xmlid",tableConfig.getXMLID());		
		//模型主题
		tableConfig.getCheckReport().put("ruletopic",tableConfig.getTopic());
		//模型层次
		tableConfig.getCheckReport().put("rulelevel",tableConfig.getLayer());
		
        // Each rule row gets its own detail map m and a boolean result. A rule whose FUNC_ID is
        // not handled, or whose definition is empty for the first three kinds, stays false with
        // only the identifiers in its detail.
        List<Map> checkItems = new ArrayList<Map>();
		for (int i = 0; i < maps.size(); i++) {
			// The row map itself is mutated and added to checkItems, so the report items carry all
			// the rule columns plus "detail" and "result".
			Map map = (Map) maps.get(i);
			String ruleDef = getMapKey(map, "RULEDEF");
			String funcId = getMapKey(map, "FUNC_ID");
			Map m = new HashMap();
			m.put("funcid",funcId);
			m.put("tablename", tableConfig.getTableName());
			m.put("xmlid", tableConfig.getXMLID());
			m.put("dbname", tableConfig.getDbName());
			boolean chkResult= false;
			if ("STD_TABLEPREFIX".equals(funcId) && !"".equals(ruleDef)) {
				// Passes only when the name starts with the prefix followed by an underscore. With
				// rule "DW", "DW_USER" passes but "DWUSER" fails.
				if (tableConfig.getTableName().indexOf(ruleDef + "_") == 0) {
					chkResult = true;
					m.put("detail", "表名前缀符合标准化规范");
				} else {
					m.put("detail", "表名前缀不符合标准化规范，标准化前缀是：" + ruleDef + "");
				}
			} else if ("STD_TABLESUFFIX".equals(funcId) && !"".equals(ruleDef)) {
				// The name must end with the suffix. No "_" separator is required here, unlike the
				// prefix rule.
				if (tableConfig.getTableName().endsWith(ruleDef)) {
					chkResult = true;
					m.put("detail", "表名后缀符合标准化规范");
				} else {
					m.put("detail", "表名后缀不符合标准化规范，标准化后缀是："
							+ ruleDef + "");
				}
			} else if ("STD_TABLELENGTH".equals(funcId) && !"".equals(ruleDef)) {
				// The limit is exclusive. With rule "30", a 29-character name passes and a
				// 30-character name fails.
				int length = Integer.parseInt(ruleDef);
				if ((tableConfig.getTableName().length()) < length) {
					chkResult = true;
					m.put("detail", "表名长度符合标准化规范");
				} else {
					m.put("detail", "表名长度不符合标准化规范，标准长度是："
							+ ruleDef + "");
				}
			} else if("STD_TABLECN".equals(funcId)){
				//表中文名分词匹配
				tableDeepCheck(tableConfig);
				// tableDeepCheck stores its segment-match result in the result map, and those
				// entries are merged into m. That is why "result" and "dictionarytips" can then be
				// read from m.
				Map m2 =(Map)tableConfig.getResultMap().get("table_annotation_result");
				m.putAll(m2);
				String f= getMapKey(m,"result");
				Map dicts = (Map)m.get("dictionarytips");
				dictInfo.putAll(dicts);
				if("true".equals(f)){
					chkResult = true;
				}
			}else if("STD_COLUMNCN".equals(funcId)){/*字段中文检测*/
				this.columnCheck(tableConfig);
				Map m2 =(Map)tableConfig.getResultMap().get("column_annotation_result");
				m.putAll(m2);
				String f= getMapKey(m,"result");
				Map dicts = (Map)m.get("dictionarytips");
				dictInfo.putAll(dicts);
				if("true".equals(f)){
					chkResult = true;
				}
			}
			
			// The detail map and outcome are written back onto the rule row, which is the shape
			// saveCheckResult later reads as "detail" and "result".
			map.put("detail",m);
			map.put("result",chkResult);
			checkItems.add(map);
		}
		
		//添加查词表结果
		tableConfig.getCheckReport().put("dictionarytips", dictInfo);
		//添加检查结果
		tableConfig.getCheckReport().put("checkReport",checkItems);
	}
	
	/**
	 * Compares the English table name with its Chinese name through wordSegmentMatch and stores
	 * the outcome under "table_annotation_result" for tableCheck to read.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void tableDeepCheck(TableConfig tableConfig) {
		if (!tableConfig.isContinueChecking()) {
			return;
		}
		tableConfig.getResultMap().put("table_annotation_result", this.wordSegmentMatch(tableConfig.getTableName(), tableConfig.getTableCNName()));
	}
	
	
	/**
	 * Runs wordSegmentMatch on every column of the table from column_val. A column also passes if
	 * the industry table std_tablefield_rule maps its name to exactly its Chinese name. The
	 * table-level result is true only if every column passes and at least one column exists.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void columnCheck(TableConfig tableConfig) {
		if (!tableConfig.isContinueChecking()) {
			return;
		}
		//查询字段列表
		StringBuffer sql = new StringBuffer();
		List<String> params = new ArrayList<String>();
		sql.append("SELECT XMLID,DATANAME,COLNAME,COLCNNAME,DATATYPE,LENGTH,REMARK,ISNULLABLE,PRECISION_VAL,SCALE,COL_SEQ,KEY_SEQ,INDEX_SEQ,PARTY_SEQ,FKTABNAME,FKCOLNAME,ENDPOS,EFF_DATE,CREATER,STATE_DATE,STATE,UNICODE,ISPRIMARYKEY FROM column_val ");
		sql.append(" WHERE 1 = 1 and XMLID = ? and DATANAME = ? ");
		params.add(tableConfig.getXMLID());
		params.add(tableConfig.getTableName());
		// Columns are matched by xmlid and table name only; the database name is not part of this
		// filter.
		List list  = jdbcTemplate.queryForList(sql.toString(), params.toArray());
		
		// 判断规定表是否合规
		List<Map> columnResult = new ArrayList<Map>();
		Map mapResult = new HashMap();
		//字典表
		Map dictionarytips = new HashMap();
		mapResult.put("tablename", tableConfig.getTableName());
		mapResult.put("xmlid", tableConfig.getXMLID());
		mapResult.put("dbname", tableConfig.getDbName());		
		
		boolean flag = true;
		
		for (int index = 0; index < list.size(); index++) {
			Map map = (Map) list.get(index);
			String colName = this.getMapKey(map, "COLNAME");
			String colCnName = this.getMapKey(map, "COLCNNAME");
			/*标准化词库匹配*/
			Map  result = this.wordSegmentMatch(colName, colCnName);
			//词典
			if(result !=null && result.get("dictionarytips") !=null){
				// Tips are moved out of each per-column result into one table-wide map. This keeps
				// the per-column entries small and gathers all unknown segments for
				// saveDictionaryTips.
				Map dictTips = (Map)result.get("dictionarytips");
				dictionarytips.putAll(dictTips);
				result.remove("dictionarytips");
			}
			
			//单个单词是否匹配
			boolean isThisWordMatch = true;
			//标准化词库匹配结果为false时标记为不匹配
			if("false".equals(this.getMapKey(result, "result"))){
				// The Boolean result from wordSegmentMatch is compared as the string "false"
				// through getMapKey.
				isThisWordMatch = false;
				result.put("detail", "字段中文名检测不匹配");
			}else {
				result.put("detail", "标准化词典库中找到完全匹配项");
			}
			//增加行业词库匹配验证
			String tablefieldRuleMatchSql = "select element_name from std_tablefield_rule where element_val = ?";
			List<String> tablefileRulePara = new ArrayList<String>();
			tablefileRulePara.add(colName);
			Map tableFiledRuleMatchMap = this.getDbMap(tablefieldRuleMatchSql, tablefileRulePara);
			String tablefieldRuleMatchCnname = this.getMapKey(tableFiledRuleMatchMap, "ELEMENT_NAME");
			// colCnName is dereferenced here, so it must be non-null whenever the industry lookup
			// returns a name.
			if(tablefieldRuleMatchCnname != null && !"".equals(tablefieldRuleMatchCnname) && colCnName.equals(tablefieldRuleMatchCnname)){
				isThisWordMatch = true;
				result.put("result", true);
					result.put("detail", "行业词典库中找到完全匹配项");
				}
			
			if(isThisWordMatch==false){
				flag = false;
			}
			columnResult.add(result );			
		}
		
		// An empty column list fails the check with an error note. Without this, flag would stay
		// true because the loop never runs.
		if(list !=null && list.size()==0){
			flag = false;
			mapResult.put("error", "未获取到该表字段列表");
		}
		
		mapResult.put("detail", columnResult);
		mapResult.put("result", flag);		
		mapResult.put("dictionarytips", dictionarytips);
		tableConfig.getResultMap().put("column_annotation_result",mapResult);
	}
		
	/**
	 * @param enName
	 * @param cnName
	 * @return 分词匹配结果
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map wordSegmentMatch(String enName, String cnName) {
		
		// The result holds the inputs, a list of per-segment matches, the unknown segments as
		// "dictionarytips", and an overall "result". The result is true only if every kept segment
		// matches; with no segments left, it stays true.
		Map resmap = new HashMap();
		resmap.put("enName", enName);
		resmap.put("cnName", cnName);
		resmap.put("cn_SegmentationType","IKAnalyzer");
		resmap.put("en_SegmentationType","SmartChineseAnalyzer");
		

		// 根据_分词
		List<String> enNameSeg = new ArrayList<String>();
		//取标准化关键词，用于过滤分词结果
		StringBuffer sql_keywords = new StringBuffer();
		sql_keywords.append("SELECT KEYWORD FROM STD_KEYWORDS WHERE STATUE = '1' ");
		// Active keywords, those with STATUE '1', are dropped from the English segments before
		// matching. They are reloaded on every call, once per column in columnCheck.
		List<String> keywordsList = jdbcTemplate.queryForList(sql_keywords.toString(),String.class);
		// With keyword "DW", the name "DW_USER_NAME" gives segments "USER" and "NAME". Segments
		// are tested against keywords before trimming and stored trimmed.
		String[]  arry = enName.split("_");
		for(int k=0;k<arry.length;k++){
			// Keyword filtering is an exact, case-sensitive List.contains test.
			if(!keywordsList.contains(arry[k])){
				enNameSeg.add(arry[k].trim());
			}
		}

		List cnNameSeg = new ArrayList();

		//查词
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ENWORD,CNWORD,SIMI_CNWORD,SIMI_ENWORD FROM STD_DICTIONARY WHERE ENWORD = ? ");
		

		// 判断英文分词中的中文表述是否在中文名出现，如果所有的中文都在则匹配
		boolean flag = true;
		List<Map> matchs = new ArrayList<Map>();
		Map error = new HashMap();
		for (int i = 0; i < enNameSeg.size(); i++) {
			List params = new ArrayList<String>();
			Map res = new HashMap();
			String seg = enNameSeg.get(i);
			params.add(seg);
						
			// Each segment is looked up by ENWORD. An empty CNWORD means the dictionary has no
			// Chinese word for the segment.
			Map obj = this.getDbMap(sql.toString(), params);
			String cnWord = this.getMapKey(obj, "CNWORD");

			res.put("enseg", seg);
			if("1".equals(SIMILAR_SURPORT)){
				res.put("supportsimilarmatching", "yes");
			}else{
				res.put("supportsimilarmatching", "no");
			}
			// Unknown segments go into the error map as well as the match list, and they fail the
			// whole name.
			if("".equals(cnWord)){
				res.put("cnseg", "");
				res.put("type", "notfound");
				
				error.put(seg, "词典表未维护");
				flag = false;
				matchs.add(res);				
			}else{
				// A plain substring test: the segment matches if its dictionary Chinese word
				// appears anywhere in the Chinese name.
				if (cnName.indexOf(cnWord) > -1) {
					res.put("type", "same");
					res.put("cnseg", cnWord);
					res.put("similarMatching", "no");
				}else{
					boolean simiFlag = false;
					if("1".equals(SIMILAR_SURPORT)){
						// Synonyms are stored as one comma-separated string. The first non-empty
						// synonym found inside the Chinese name becomes the matched segment.
						String[] cnSimiWord = this.getMapKey(obj, "SIMI_CNWORD").trim().split(",");
						if(cnSimiWord.length==0){
							error.put(seg, "词典表近义词未维护");
						}
						for(int k=0;k<cnSimiWord.length;k++){
							// The loop stops at the first hit, so later synonyms are never
							// recorded even if they also occur.
							if(!"".equals(cnSimiWord[k]) && cnName.indexOf(cnSimiWord[k]) > -1 ){
								simiFlag = true;
								res.put("cnseg", cnSimiWord[k]);
								break;
							}
						}
						
						if(simiFlag==true){
							res.put("type", "similar");
							res.put("similarMatching", "yes");
						}else{
							res.put("type", "notfound");
							flag = false;
						}
					}else{
						res.put("type", "notfound");
						res.put("cnseg", "");
						res.put("similarMatching", "false");
						flag = false;
					}
				}
				//将分词匹配信息添加至列表
				matchs.add(res);
			}
		}

		// The per-segment list keeps the dictionary order of segments, and each entry's "type" is
		// one of "same", "similar" or "notfound".
		resmap.put("matchs", matchs);
		resmap.put("dictionarytips",error);		
		resmap.put("result", flag);
		return resmap;
		
	}
	
	
	private void handleCheckReport(TableConfig tableConfig) {
	}
	
	/**
	 * Replaces the stored rule results for the report's xmlid with one row per checkItems entry.
	 * The first 13 values come from the report header and rule columns, followed by the result, a
	 * check time and the detail JSON. It expects a report from a completed check, where
	 * "checkReport" is present.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void saveCheckResult(Map map){
		StringBuffer sql = new StringBuffer();
		sql.append("insert into std_table_result (");
		sql.append("xmlid,dbname,RULETOPIC,RULELEVEL");
		sql.append(",DATANAME,OP_TIME,RULECODE,PARENTCODE,RULETYPE");
		sql.append(",FUNC_ID,FUNC_NAME,RULENAME,RULEDEF");
		sql.append(",REMARK,CHKRESULT,CHKDATE,CHKREMARK ");
		sql.append(") values(?,?,?,?,?,?,?,?, ?,?,?,?,? ,?,?,?,?)");
		
		// This list is the checkItems list built in tableCheck; each element is a rule row with
		// "detail" and "result" added.
		List list = (List)map.get("checkReport");
		List<Object[]> p = new ArrayList<Object[]>();
		// Earlier rows of this xmlid are replaced, once, before the batches are written.
		String delSql = "delete from std_table_result where xmlid = ?";
		jdbcTemplate.update(delSql, new Object[]{getMapKey(map,"xmlid")});
		for(int i=0;i<list.size();i++){
			Map m = (Map)list.get(i);
			List<Object> params = new ArrayList<Object>();
			params.add(getMapKey(map,"xmlid"));
			params.add(getMapKey(map,"dbname"));
			params.add(getMapKey(map,"ruletopic"));
			params.add(getMapKey(map,"rulelevel"));
			params.add(getMapKey(map,"tablename"));
			params.add(formatDate(new Date(), "yyyyMMdd"));
			params.add(getMapKey(m,"rulecode"));
			params.add(getMapKey(m,"parentcode"));
			params.add(getMapKey(m,"ruletype"));
			params.add(getMapKey(m,"func_id"));
			params.add(getMapKey(m,"func_name"));
			params.add(getMapKey(m,"rulename"));
			params.add(getMapKey(m,"ruledef"));
			params.add(getMapKey(m,"remark"));
			params.add(getMapKey(m,"result"));
			params.add(formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSSS"));
			
			// Each column-name rule first clears the xmlid's column results and then writes its
			// own. With several such rules, only the last one's column rows remain.
			if("STD_COLUMNCN".equals(this.getMapKey(m, "func_id"))){
				String delColumnSql = "delete from std_table_column_result where xmlid = ?";
				this.jdbcTemplate.update(delColumnSql, new Object[]{getMapKey(map,"xmlid")});
				this.saveColumnCheckResult(m);
			}
			
			// For the column-name rule this detail includes the whole per-column list, so the JSON
			// can be large.
			Map res =(Map)m.get("detail");
			
			if (res != null) {
				JsonHelper jsonHelper = JsonHelper.getInstance();
				String json = jsonHelper.write(res);				
				// The detail JSON must be the 17th parameter, matching CHKREMARK, so that the
				// column order stays aligned with the insert.
				params.add(json.toString());
			}else{
				params.add(null);
			}
						
			p.add(params.toArray());
			// The first flush happens at index 100 with 101 rows, then every 100 rows after that.
			// The final batchUpdate writes whatever remains, including all rows when there are
			// fewer than 101.
			if (i > 1 && i % 100 == 0) {
				jdbcTemplate.batchUpdate(sql.toString(), p);
				p.clear();
			}
		}
		// Also runs when p is empty, for example when the checkItems list is empty.
		jdbcTemplate.batchUpdate(sql.toString(), p);
	}

	/**
	 * Records why a check stopped, using the identifiers and the "detail" entry of the report's
	 * abnormal-info map. It expects a report from a stopped check.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void saveCheckLog(Map map){
		Map m = (Map)map.get("abnormalInfo");
		StringBuffer sql  = new StringBuffer();
		sql.append(" INSERT INTO std_table_result_log(XMLID,DBNAME,DATANAME,faile_cause,faile_time)");
		sql.append(" VALUES (?,?,?,?,?) ");
		
		List list =  new ArrayList();
		list.add(this.getMapKey(m, "xmlid"));
		list.add(this.getMapKey(m,"dbname"));
		list.add(this.getMapKey(m, "tablename"));
		list.add(this.getMapKey(m, "detail"));
		list.add(this.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSSS"));
		
		this.jdbcTemplate.update(sql.toString(), list.toArray());
	}
	
	/**
	 * Inserts each unknown segment from the report's tips as a new tip, with type and maintenance
	 * flags both "0". A segment already present in std_dictionary_tips is left alone, so repeated
	 * checks do not duplicate it.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void saveDictionaryTips(Map map){
		Map dicts = (Map)map.get("dictionarytips");
		if(dicts !=null){
			StringBuffer sql = new StringBuffer();
			StringBuffer sql_q =new StringBuffer();
			sql.append(" INSERT INTO std_dictionary_tips(segword,remark,std_type,is_maintain,tips_time)");
			sql.append(" VALUES(?,?,?,?,?)");
			sql_q.append("select segword from std_dictionary_tips where segword=? ");
			List<Object[]> params = new ArrayList<Object[]>();
			Set set = dicts.keySet();
			Iterator it = set.iterator();
			int i=0;
			while (it.hasNext()) {
				String seg = (String)it.next();
				if(dicts.containsKey(seg)){
					List param = new ArrayList();
					List param_q = new ArrayList();
					String remark = getMapKey(dicts,seg);
					param.add(seg);
					param.add(remark);
					param.add("0");
					param.add("0");                    
					param.add(this.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss.SSSS"));
					//判断表中是否已存在，存在则不插入
					param_q.add(seg);
					// One existence query is run per segment before any insert. Segments within a
					// single call cannot collide because they are keys of one map.
					List l =  jdbcTemplate.queryForList(sql_q.toString(),param_q.toArray());
					if(l !=null && l.size() < 1)
						params.add(param.toArray());
					//批量插入
					if (i > 1 && i % 100 == 0 && params.size()>0) {
						// i counts segments examined, not queued inserts, so a flush can happen
						// with fewer than 100 rows queued.
						jdbcTemplate.batchUpdate(sql.toString(), params);
						params.clear();
					}
					i++;
				}
			}
			if (params.size()>0) {
				jdbcTemplate.batchUpdate(sql.toString(), params);
			}
		}
	}
	
	
	/**
	 * Writes one std_table_column_result row per column. It takes the column values from the
	 * column-name rule's detail and the rule name, level, definition and remark from the rule row
	 * itself.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public void saveColumnCheckResult(Map map){
		Map m2 = (Map)map.get("detail");
		if(m2==null){
			return;
		}
		String f = this.getMapKey(m2, "result");
		String tablename = this.getMapKey(m2, "tablename");
		String xmlid = this.getMapKey(m2, "xmlid");
		String dbname = this.getMapKey(m2, "dbname");
		
		// This is the per-column list from columnCheck; each entry comes from wordSegmentMatch,
		// with its own "result" and "detail" text.
		List columns = (List)m2.get("detail");
		StringBuffer sql = new StringBuffer();
		sql.append(" INSERT INTO std_table_column_result( ");
		sql.append("xmlid,dbname,dataname,columnname,");
		sql.append("columncnname,rulename,rulelevel,ruledef,");
		sql.append("remark,chkdate,chkresult,");
		sql.append("chkremark");
		sql.append(")  VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
		
		List<Object[]> params = new ArrayList<Object[]>();
		for(int i=0;i<columns.size();i++){
			Map m = (Map)columns.get(i);
			List param = new ArrayList();
			param.add(xmlid);
			param.add(dbname);
			param.add(tablename);
			param.add(getMapKey(m,"enName"));
			param.add(getMapKey(m,"cnName"));
			// These four values are the same for every column because they come from the rule row,
			// not the column.
			param.add(getMapKey(map,"rulename"));
			param.add(getMapKey(map,"rulelevel"));
			param.add(getMapKey(map,"ruledef"));
			param.add(getMapKey(map,"remark"));
			param.add(formatDate(new Date(),"yyyy-MM-dd HH:mm:ss.SSSS"));
			param.add(getMapKey(m,"result"));
			
			param.add(getMapKey(m,"detail"));
			params.add(param.toArray());
			
			if (i > 1 && i % 100 == 0) {
				jdbcTemplate.batchUpdate(sql.toString(), params);
				params.clear();
			}
		}
		jdbcTemplate.batchUpdate(sql.toString(), params);
	}
	
	public static void main(String args[]){
		String s = "{CALL=字典表[CALL]中文没有维护, DIM=same, CELL=similar}";
		System.out.println(true);
	}

	/**
	 * Compares a KPI name with every other name in stat_zb_def using checkSimilar. It keeps those
	 * at or above the threshold, counting similarity 1 as "same" and the rest as "similar". For
	 * example, with threshold 0.8, scores of 1, 0.85 and 0.5 give sameCnt 1, simiCnt 1 and two
	 * detail entries.
	 */
	@SuppressWarnings("rawtypes")
	public Map checkKpiSimilar(String doc, double threshold) {
		// A threshold of exactly 1 switches to an exact-name lookup, whose map has a different
		// shape: "similarity" with no counts and no detail.
		if(threshold==1){
			return checkKpiUnique(doc);
		}
		
		Map map = new HashMap();
		//指标名称
		map.put("doc", doc);
		map.put("type", "simiCheck");
		//查询指标表
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ZB_NAME from stat_zb_def where zb_name <> '" + String.valueOf(doc).replace("'", "''") + "'");
		
		@SuppressWarnings("unchecked")
		List<String> zbList = this.jdbcTemplate.queryForList(sql.toString(), String.class);
		//相似指标列表
		List mapList = new ArrayList();
		int simiCnt = 0;
		int sameCnt = 0;
		// One dictionary query runs per unmatched segment of doc, for every KPI compared, so the
		// cost grows with the size of stat_zb_def.
		for(String zb: zbList){
			Map m = checkSimilar(doc, zb);
			//相似度
			String simi = this.getMapKey(m,"similarity");
			double simiD = Double.parseDouble(simi);
			// checkSimilar stores either an int 1 or a double; both are read back through
			// getMapKey and parsed as a double.
			if(simiD >=threshold){
				if(simiD==1){
					sameCnt++;
				}else{
					simiCnt ++;
				}
				mapList.add(m);
			}
		}
		
		//相同相似指标数量
		map.put("threshold",threshold);
		map.put("sameCnt", sameCnt);
		map.put("simiCnt",simiCnt);
		map.put("result", "sucess");
		map.put("detail", mapList);
		return map;
	}
	
	/**
	 * Upserts the similarity result by KPI name: it updates the row if one exists, otherwise it
	 * inserts. Any exception is logged and swallowed, so callers are not told when the save fails.
	 */
	@SuppressWarnings("rawtypes")
	public void saveCheckKpiSimilar(Map map){
		//插入指标表语句
		StringBuffer sql_i = new StringBuffer();
		sql_i.append("INSERT INTO std_kpi_rule_result(ZB_NAME,SIMI_THRESHOLD,SAMECNT,SIMICNT,DETAIL,UPDATE_TIME)");
		sql_i.append("VALUES(?,?,?,?,?,?);");
		//更新指标表语句
		StringBuffer sql_u = new StringBuffer();
		sql_u.append("UPDATE std_kpi_rule_result SET ");
		sql_u.append(" SIMI_THRESHOLD = ?,SIMICNT=?,SAMECNT=?,DETAIL=?,UPDATE_TIME=? ");
		sql_u.append(" WHERE ZB_NAME = ?");
		
		StringBuffer sql_q = new StringBuffer();
		sql_q.append("select * from std_kpi_rule_result where zb_name=? ");
		try{
			//查询语句
			List qList = this.jdbcTemplate.queryForList(sql_q.toString(), new Object[]{this.getMapKey(map, "doc")});
			
			// The update binds SIMICNT before SAMECNT while the insert binds SAMECNT first. Each
			// parameter list follows its own statement's column order.
			if(qList.size()>0)
			{
				List param = new ArrayList();
				param.add(this.getMapKey(map,"threshold"));
				param.add(this.getMapKey(map, "simiCnt"));
				param.add(this.getMapKey(map, "sameCnt"));
				param.add(JsonHelper.getInstance().write(map.get("detail")));
				param.add(this.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
				param.add(this.getMapKey(map,"doc"));
				
				jdbcTemplate.update(sql_u.toString(),param.toArray());
				
			}else{
				List param = new ArrayList();
				param.add(this.getMapKey(map,"doc"));
				//相似度阈值
				param.add(this.getMapKey(map,"threshold"));
				//相同相似指标数量
				param.add(this.getMapKey(map, "sameCnt"));
				param.add(this.getMapKey(map, "simiCnt"));
				param.add(JsonHelper.getInstance().write(map.get("detail")));
				param.add(this.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
				jdbcTemplate.update(sql_i.toString(),param.toArray());
			}

		}catch(Exception e){
			// Only the KPI name is logged with the message; the stack trace goes to standard
			// error.
			e.printStackTrace();
			LOG.error("保存指标稽核结果出错，指标名称:{}",this.getMapKey(map,"doc"));
		}
	}
	
	
	
	/**
	 * Sets "similarity" to 1 if a KPI with exactly this name exists and to 0 otherwise. A name
	 * that occurs several times still gives 1.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map checkKpiUnique(String doc) {
		//指标名称
		Map map = new HashMap();
		map.put("doc",doc);
		map.put("type", "uniqueCheck");
		//查询指标表
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ZB_NAME from stat_zb_def where zb_name=?");
		
		List zbList = this.jdbcTemplate.queryForList(sql.toString(),new Object[]{doc});
		
		// Any number of matching rows counts as "exists".
		if(zbList.size() > 0){
			LOG.info("存在同名指标，建议跟换指标名称");
			map.put("similarity", 1);
		}else{
			LOG.info("不存在同名指标，进行相似性指标检查");
			map.put("similarity", 0);
		}
		map.put("result", "success");
		return map;
	}
	
	/**
	 * Scores two KPI names as 2 times the matched segments divided by the total number of segments
	 * of both names. A doc segment counts once if it occurs in refer, or once if any of its active
	 * dictionary synonyms occurs in refer.
	 */
	public Map<String ,Object> checkSimilar(String doc, String refer) {
		Map res = new HashMap();
		//指标名称
		res.put("doc", doc);
		//参考指标名称
		res.put("refer", refer);
		
		//如果指标名称完全匹配,则相似度为1
		if(doc.equals(refer)){
			// Identical names return the integer 1 without segmenting or querying.
			res.put("similarity", 1);
			res.put("result", "success");
			return res;
		}
		
		new JdbcTemplate();
		//查询词典表的近义词
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT SIMI_CNWORD FROM std_dictionary WHERE CNWORD = ? and statue='1'");
		
		//中文分词对象
		IKAnalyzerSegment ik = new IKAnalyzerSegment();
		//doc分词后结果
		List<String> docList = ik.getSegmentResult(doc);
		//refer分词后结果
		List<String> referList = ik.getSegmentResult(refer);
		
		//分词之间的相似数量
		int similarCnt = 0;
		//分词完全相同的数量
		int sameCnt = 0;
		// Only doc's segments are walked, and each counts at most once, as either same or similar.
		for(int i= 0; i < docList.size(); i++){
			String d = docList.get(i);
			if(referList.contains(d)){
				sameCnt++;
			}else {
				List param = new ArrayList();
				param.add(d);
				Map simiWord =  this.getDbMap(sql.toString(), param);
				// A segment with no dictionary row or no synonyms adds nothing to either count.
				if(simiWord==null || "".equals(this.getMapKey(simiWord,"SIMI_CNWORD").toString())){
					LOG.info("未查询到近义词列表...");
					continue;
				}
				String simiwordList =  this.getMapKey(simiWord,"SIMI_CNWORD").toString();
				String[] simiwordArray = simiwordList.split(",");
				//检索近义词是否相同
				for(int k = 0; k< simiwordArray.length;k++){
					// Synonyms are split on commas without trimming, so they must match refer's
					// segments exactly.
					if(referList.contains(simiwordArray[k])){
						similarCnt++;
						break;
					}
				}
			}
		}
		
		//计算指标相似系数
		double similarity = 2*(sameCnt + similarCnt ) * 1.0 / ( docList.size() + referList.size());
		res.put("similarity", similarity);
		res.put("result", "success");
		return res;
	}
}
