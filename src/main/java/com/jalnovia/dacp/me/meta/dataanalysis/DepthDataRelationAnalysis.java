/*
 * For each non-temporary source table in TRANSDATAMAP, computes a downstream depth and a
 * direct-relation count, then stores one row per table in tabactive. task clears the given table,
 * collects and analyses the data, and then saves, in that order. Collection uses this class's own
 * recursion for depth and the inherited tabDirectiveRelation for direct counts, with one
 * TableModel per source. The stored second count is depth minus the direct count.
 */
package com.jalnovia.dacp.me.meta.dataanalysis;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 深度分析
 */
public class DepthDataRelationAnalysis extends DataRelationAnalysis implements Serializable{
	private static Logger LOG = LoggerFactory.getLogger(DepthDataRelationAnalysis.class); 
	
	/**
	 * 执行分析
	 * @param tableName 表名
	 * @throws Exception
	 */
	public void task(String tableName, String date) throws Exception{
		//第一步 初始化中间表数据
		init(tableName);
		//第二步 准备结果列表
		ArrayList<TableModel> tableInfoList = new ArrayList<TableModel>();
		//第三步 采集数据并分析
		acquireDataAndAnalysis(tableInfoList);
		//第四步 分析结果处理
		saveAnalysisResultToDataBase(tableInfoList) ;//设置深度 血缘深度；直接关系不包含其临时表的关系。
	}
	
	/**
	 * 数据采集并分析
	 * @param tableInfoList ArrayList<TableModel>
	 * @throws Exception
	 */
	private void acquireDataAndAnalysis(ArrayList<TableModel> tableInfoList) throws Exception{
		try{
			//获取所有表
			JdbcTemplate jdbcTemplate=new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			List<String> params = new ArrayList<>();
			// In LIKE, _ matches any single character, so this drops every source that contains
			// ".TMP" followed by at least one more character.
			sql.append("SELECT DISTINCT SOURCE FROM TRANSDATAMAP WHERE SOURCE NOT LIKE '%.TMP_%' ");
			List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql.toString() , params.toArray());
			
			int length = maps.size();
			for(int i=0;i<length;i++){
				TableModel tab = new TableModel();
				Map<String, Object> map = maps.get(i);
				tab.setTableName(map.get("SOURCE").toString());
				System.out.println("正在分析:"+i+"还有"+(length-i));
				//深度分析
				TableNodeList tableNodeList = new TableNodeList();
				// Each path starts with the source table itself, so a target that leads back to
				// the source counts as a loop.
				tableNodeList.getTableNodes().add(tab.getTableName());
				tabRelationRecursion(tab,tableNodeList) ;
				//深度分析结束，还原表信息，再做直接关系分析
				tab.setTableName(map.get("SOURCE").toString());
				List<String> linklist = new ArrayList<String>();
				List<String> tables = new ArrayList<String>();
				// New chain and result lists for each source keep the direct counts from one
				// source out of the next.
				tabDirectiveRelation(tab,tab.getTableName(),linklist,tables) ;
				tableInfoList.add(tab);
			}
			
			System.out.println("分析完毕");
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 将分析结果保存到表中
	 * @param tableInfoList List<TableModel>
	 */
	private void saveAnalysisResultToDataBase(ArrayList<TableModel> tableInfoList)  {
		try {
			JdbcTemplate jdbcTemplate=new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			List<Object> params = new ArrayList<>();
			sql.append("INSERT INTO tabactive(DATANAME,D_ETLTIMES,D_BASE1TIMES) VALUES(?,?,?)");
			
			for (TableModel tab : tableInfoList) {
				params.add(tab.getTableName());
				params.add(tab.getDirectTimes());
				// Worked example, with both counters starting at 0: A to DW.TMP_1 to DW.B to DW.C
				// gives times 2 (B and C) and directTimes 1 (B, reached through the temporary
				// table). The row stores D_ETLTIMES 1 and D_BASE1TIMES 1.
				params.add(tab.getTimes()- tab.getDirectTimes());
				jdbcTemplate.update(sql.toString() , params.toArray());
				// The parameter list is reused for each row, so it is cleared after each insert.
				params.clear();
			}
			LOG.info("---热度分析处理完毕---");
		} catch (Exception e) {
			// Insert failures are logged and not rethrown, so task ends normally and AnalysisTask
			// still reports success.
			LOG.error("热度分析处理完毕--》存储数据库出错,{}",e);
		}
	}
	
	/**
	 * 递归查询深度
	 */
	@Override
	protected void tabRelationRecursion(TableModel tab, TableNodeList tableNodeList){
		try {
			JdbcTemplate jdbcTemplate=new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			List<String> params = new ArrayList<>();
			sql.append("SELECT DISTINCT TARGET,SOURCE FROM TRANSDATAMAP where Source = ?  and target <> source ");
			params.add(tab.getTableName());
			if(tab.getTransName()!= null && !"".equals(tab.getTransName())){
				params.add(tab.getTransName());
				sql.append(" and transname=?");
			}
			List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql.toString() , params.toArray());
			
			// Rows are read from last to first; the branches are checked in the same order as in
			// the base class.
			for (int i = maps.size()-1; i>=0; i--) {
				String target = maps.get(i).get("TARGET")==null?"":maps.get(i).get("TARGET").toString();
				String source = maps.get(i).get("SOURCE")==null?"":maps.get(i).get("SOURCE").toString();
				//针对单节点的表，也就是只有源表，没有目标表的情况，目标表等于源表
				if(target!= null && target.equalsIgnoreCase(source)){
					tableNodeList.setTableInfo("单节点");
					refreshDataRelation(tab, tableNodeList, target);
				}
				//如果目标等于起始表，表示一个闭环，这种只记录一条数据
			    else if(target!= null && target.equalsIgnoreCase(tab.getHeaderTableName())){
					tableNodeList.setTableInfo("闭环");
					refreshDataRelation(tab, tableNodeList, target);
			    } 
			    //如果存在中间节点，即为死循环，这个也只记录其中一条
			    else if(target!= null && tableNodeList.getTableNodes().contains(target)){
			    	tableNodeList.setTableInfo("中间环");
					refreshDataRelation(tab, tableNodeList, target);
			    }
			    else if(target!= null){
			    	//递归查询
					tab.setTableName(target);
					tableNodeList.getTableNodes().add(target);
					//临时表不算在深度
					if(target.indexOf(".TMP_")<0)
						tab.setTimes(tab.getTimes()+1) ;
					tabRelationRecursion(tab,tableNodeList);
			    }
			}
			// A table with no outgoing rows closes a path, and its node list is attached to the
			// model.
			if(maps.isEmpty()){
				//保存当前列表
				tab.getTableNodeLists().add(tableNodeList);
			}
		} catch (Exception e) {
			LOG.error("分析表关系出错...",e);
		}
	}

	/**
	 * 刷新数据结构,目标表加到List中，并刷新
	 * @param tab TableModel
	 * @param tableNodeList TableNodeList
	 * @param target 目标表
	 */
	private void refreshDataRelation(TableModel tab, TableNodeList tableNodeList,String target) {
		// The base class's version is private and cannot be reached from here, so this class keeps
		// its own copy for its overriding walk.
		tableNodeList.getTableNodes().add(target);
		tab.getTableNodeLists().add(tableNodeList);
	}
	 
}
