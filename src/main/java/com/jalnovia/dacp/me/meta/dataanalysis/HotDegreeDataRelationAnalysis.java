/*
 * Computes a usage count for each non-temporary source table recorded in TRANSDATAMAP and writes
 * one row per table, stamped with the caller's date, into TABACTIVE_HEAT_DEGREE. task first builds
 * one TableModel per distinct transformation/source pair. For each pair it walks source-to-target
 * mappings recursively to collect node paths, and it counts the direct non-temporary targets. It
 * then counts, for each source table, the distinct transformations whose models contain that
 * table, and inserts the results. The steps must run in this order because counting reads the
 * models built by the walk.
 */
package com.jalnovia.dacp.me.meta.dataanalysis;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//表活跃热度分析
public class HotDegreeDataRelationAnalysis extends DataRelationAnalysis implements Serializable{
	private static final long serialVersionUID = 1L;
	private static Logger LOG = LoggerFactory.getLogger(HotDegreeDataRelationAnalysis.class);
	/*
	 * tableName:要分析的表名称
	 */
	public void task(String tableName,String date) throws Exception{
		// tableName goes only to the inherited init; the models below are built from every pair in
		// TRANSDATAMAP, not just this table.
		init(tableName);
		//根据传过来的源表，查找所有与之相关表
		ArrayList<TableModel> tableInfoList = new ArrayList<TableModel>();
		//获取该所源表下所有的目标表
		acquireDataAndAnalysis(tableInfoList);
		//热度分析
		List<TableAnalysisResult> results = new ArrayList<TableAnalysisResult>();
		// Runs only after the whole model list is built, because each table's count scans every
		// model.
		analysisTask(tableInfoList,results);
		saveAnalysisResultToDataBase(results,date);
	}

	//遍历所有源
	@SuppressWarnings("rawtypes")
	private void acquireDataAndAnalysis(ArrayList<TableModel> tableInfoList) throws Exception {
			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			ArrayList params = new ArrayList();
			sql.append("SELECT DISTINCT TRANSNAME,SOURCE FROM TRANSDATAMAP where source is not null and transname is not null");
			List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql.toString(), params.toArray()); //总的对应关系
			for(int i =maps.size()-1 ; i >=0 ; i--){
				TableModel tab = new TableModel();
				Map map = maps.get(i);
				tab.setTableName(map.get("SOURCE").toString()); //表名和程序名
				tab.setTransName(map.get("TRANSNAME").toString());
				/********** 根据源表，获取目标表，封装进去***********/
				TableNodeList tableNodeList  = new TableNodeList();
				tableNodeList.getTableNodes().add(tab.getTableName());
				tabRelationRecursion(tab, tableNodeList); //找到所有源表和目标表的关系
				/******* 直接关联的目标个数（排除中间表）******/
				tab.setTableName(map.get("SOURCE").toString()); //重新赋值
				tab.setTransName(map.get("TRANSNAME").toString());
				tabDirectiveRelation(tab);
				tableInfoList.add(tab);
			}
	}

	
	private void analysisTask(ArrayList<TableModel> tableInfoList, List<TableAnalysisResult> results) throws Exception{
		try {
			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			ArrayList params = new ArrayList();
			sql.append("SELECT DISTINCT SOURCE FROM TRANSDATAMAP WHERE SOURCE NOT LIKE '%.TMP_%'");
			List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql.toString(), params.toArray());
			for(int i = 0;i<maps.size();i++){
				Map map = maps.get(i);
				String tableName = map.get("SOURCE").toString();
				TableAnalysisResult res = new TableAnalysisResult(tableName);
				//遍历所有表，看看是否使用到了这个数据表
				int count = 0;
				// Holds the transformation names already counted for this table, so a
				// transformation with several source rows adds at most one: if T1 has models for
				// sources A and B that both reach X, the first model found counts once and the
				// second is skipped.
				List<String> transNameList = new ArrayList<String>(); //因为有的转换的源表很多，被记录多次
				for(int j = tableInfoList .size()-1 ; j >-1; j--){
					TableModel tab = tableInfoList .get(j);
					String trans = tab.getTransName();
					boolean flag = transNameList.contains(trans);
					// The check inside does not depend on k; the loop just runs it when the model
					// has at least one node list, so a model with none is never counted.
					for(int k = 0 ; k < tab.getTableNodeLists().size() ; k ++){
						if(!flag){
							if(tab.hasTableNode(tableName)){
								transNameList.add(trans);
								count ++;
								break;
							}
						}
					}
				}
				res.setTimes(count);
				results.add(res);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	private void saveAnalysisResultToDataBase(List<TableAnalysisResult> results,String date) throws Exception{
		try {
			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			List params = new ArrayList();
			sql.append("INSERT INTO TABACTIVE_HEAT_DEGREE(DATANAME,TIMES,record_DATE) VALUES(?,?,?)");
			for(TableAnalysisResult res : results){
				params.add(res.getTableName());
				params.add(res.getTimes());
				params.add(date);
				jdbcTemplate.update(sql.toString(), params.toArray());
				// Clearing after each insert keeps exactly three bound values per statement.
				params.clear();
			}
			LOG.info("---热度分析 处理完毕---");
		}catch (Exception e) {
			LOG.error("热度分析 --》 存储数据库出错,{}",e);
			throw e;
		}
	}

	//查看表关联关系  ==========递归  ==============主要作用是找到所有源和目标的关系
	@Override
	protected void tabRelationRecursion(TableModel tab, TableNodeList tableNodeList) {
		try{
			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			ArrayList params = new ArrayList();
			sql.append("SELECT DISTINCT TARGET,SOURCE FROM TRANSDATAMAP where Source = ? ");
			params.add(tab.getTableName());
			// The transformation name is never changed during the walk, so descent follows only
			// mappings of the same transformation; parameters are added in the order the
			// placeholders appear.
			if(tab.getTransName() != null && !"".equals(tab.getTransName())){
				params.add(tab.getTransName());  //这里要加上TRANSNAME
				sql.append(" and transname=?");
			}
			List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql.toString(), params.toArray());
			for(int i = maps.size()-1;i>=0;i--){
				// Null columns become empty strings, so the comparisons below never see null.
				String target_ = maps.get(i).get("TARGET") == null ? "" : maps.get(i).get("TARGET").toString();
				String source_ = maps.get(i).get("SOURCE") == null ? "" : maps.get(i).get("SOURCE").toString();
				//如果等于他自己说明是单节点
				if(target_!=null && target_.equalsIgnoreCase(source_)){
					tableNodeList.setTableInfo("单节点");
					refreshDataRelation(tab, tableNodeList, target_);
				}else if(target_!=null && target_.equalsIgnoreCase(tab.getHeaderTableName())){ //如果等于他的第一个节点，说明闭环
					tableNodeList.setTableInfo("闭环");
					refreshDataRelation(tab, tableNodeList, target_);
				}else if(target_!=null && tableNodeList.getTableNodes().contains(target_)){ //如果包含就是中间环
					tableNodeList.setTableInfo("中间环");
					refreshDataRelation(tab, tableNodeList, target_);
				}else{
					// An unseen target becomes the current table and is appended to the path;
					// times counts each such step except into names containing .TMP_, so
					// A→B→C.TMP_X adds 1.
					tab.setTableName(target_); //将下一个节点传入
					tableNodeList.getTableNodes().add(target_); //获取到了下一个节点
					if(target_.indexOf(".TMP_") < 0){ //临时表不算上
						tab.setTimes(tab.getTimes()+1);
					}
					tabRelationRecursion(tab,tableNodeList); //递归
				}
			}
			// No outgoing mapping means the path ended at a leaf, so the node list is recorded
			// now.
			if(maps.isEmpty()){
				tab.getTableNodeLists().add(tableNodeList);
			}
		}catch(Exception e){
			// Errors are logged and not rethrown, so the caller continues with whatever paths were
			// already recorded.
			LOG.error("分析表关系出错...",e);
		}
	}
	
	/*直接目标数量*/
	protected void tabDirectiveRelation(TableModel tab) throws Exception{
		try{
			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			ArrayList params = new ArrayList();
			// Counts distinct targets of the source, excluding temporary-table targets and
			// self-mappings.
			sql.append("SELECT DISTINCT TARGET,SOURCE FROM TRANSDATAMAP where Source = ?  and  TARGET NOT LIKE '%.TMP_%' and target <> source ");
			params.add(tab.getTableName());
			if(tab.getTransName() != null && !"".equals(tab.getTransName())){
				params.add(tab.getTransName());  //这里要加上TRANSNAME
				sql.append(" and transname=?");
			}
			List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql.toString(), params.toArray());
			tab.setDirectTimes(maps.size());
		}catch(Exception e){
			LOG.error("分析直接表关系出错...",e);
			throw e;
		}
	}
	
	
	private void refreshDataRelation(TableModel tab, TableNodeList tableNodeList, String target_){
		tableNodeList.getTableNodes().add(target_);
		tab.getTableNodeLists().add(tableNodeList);
	}

}
