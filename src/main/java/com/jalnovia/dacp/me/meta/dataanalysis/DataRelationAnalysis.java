/*
 * Base for analyses over TRANSDATAMAP's SOURCE-to-TARGET rows. init empties a result table before
 * the walks. tabRelationRecursion walks downstream depth-first. It moves a shared TableModel's
 * current name, raises its depth counter for each non-temporary hop, and records the visited nodes
 * in a TableNodeList, which is attached to the model wherever a path ends. tabDirectiveRelation
 * counts distinct non-temporary tables that are reached directly or only through tables whose
 * names contain .TMP_.
 */
package com.jalnovia.dacp.me.meta.dataanalysis;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据关系衍生性分析抽象类
 */
public abstract class DataRelationAnalysis{
	private static Logger LOG = LoggerFactory.getLogger(DataRelationAnalysis.class); 
	/**
	 * 处理前的初始化工作
	 */
	protected void init(String tableName){
		JdbcTemplate jtp = new JdbcTemplate();
		// The table name is concatenated into the statement, so it must be a bare table name;
		// every row in that table is deleted.
		jtp.update("delete from "+tableName);
	}
	
	/**
	 * 递归分析出深度和直接深度
	 * @param tab TableModel
	 * @param tableNodeList TableNodeList
	 * @throws Exception
	 */
	protected void tabRelationRecursion(TableModel tab, TableNodeList tableNodeList) throws Exception {
		try {
			JdbcTemplate jdbcTemplate=new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			List<String> params = new ArrayList<>();
			sql.append("SELECT DISTINCT TARGET,SOURCE FROM TRANSDATAMAP where Source = ? and source <> target");
			params.add(tab.getTableName());
			// The transformation-name filter is added only when the model has a non-empty
			// transName.
			if(tab.getTransName()!= null && !"".equals(tab.getTransName())){
				params.add(tab.getTransName());
				sql.append(" and transname=?");
			}
			List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql.toString() , params.toArray());

			// Rows are visited from last to first; the branch order decides the outcome:
			// same-as-source, then back to the header table, then already on this path, and
			// otherwise a deeper recursion.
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
			    else{
				    //递归查询
					tab.setTableName(target);
					tableNodeList.getTableNodes().add(target);
					//临时表不算在深度
					if(target.indexOf(".TMP_")<0)
						tab.setTimes(tab.getTimes()+1) ;
					tabRelationRecursion(tab,tableNodeList);
			    }
			}
			// A table with no outgoing rows ends a path, and the node list is attached to the
			// model.
			if(maps.isEmpty()){
				tab.getTableNodeLists().add(tableNodeList);
			}
		} catch (Exception e) {
			LOG.error("分析表关系出错...",e);
			throw e;
		}
	}
	
	/**
	 * 递归分析直接关系（处理遇到临时表时）
	 * @param tab TableModel
	 * @param linklist List 所经过的链
	 * @param directTables List 直接关系的列表
	 */
	protected void tabDirectiveRelation(TableModel tab ,String source,List<String> linklist,List<String> directTables) throws Exception	 {
		try {
			JdbcTemplate jdbcTemplate=new JdbcTemplate();
			StringBuilder sql = new StringBuilder();
			List<String> params = new ArrayList<>();
			sql.append("SELECT DISTINCT TARGET,SOURCE FROM TRANSDATAMAP where Source = ?  and target <> source ");
			params.add(source);
			// linklist holds the nodes on the current chain and is used to stop loops through
			// temporary tables.
			linklist.add(source);
			if(tab.getTransName()!= null && !"".equals(tab.getTransName())){
				params.add(tab.getTransName());
				sql.append(" and transname=?");
			}
			List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql.toString() , params.toArray());
			for (int i = 0 ; i<maps.size(); i++) {
				Map<String, Object> m = maps.get(i);
				String target = m.get("TARGET").toString();
				//如果目标是临时表，则向下再找一层
				if(target.indexOf(".TMP_")>-1){ 
					// Each temporary branch gets its own copy of the chain, so sibling branches do
					// not see each other's nodes; the walk stops when that temporary table is
					// already on the chain.
					List<String> temps = new ArrayList<String>();
					//如果linklist里含有当前临时表，停止递归
					 temps.addAll(linklist);
					
				    if(!temps.contains(target)){
						tabDirectiveRelation(tab ,target,temps ,directTables ) ;
				    }
				}else{ 
					//如果linklist和directTables里没有包含当前表表示直接关系最后登结点，则计数一次   
					if(!linklist.contains(target) && !directTables.contains(target)){
						directTables.add(target);
						tab.setDirectTimes(tab.getDirectTimes()+1);
					}
				}
			} 
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the counts reached so far are kept.
			LOG.error("分析直接表关系出错...",e);
		}
	}
	
	/**
	 * 刷新数据结构,目标表加到List中，并刷新
	 * @param tab TableModel
	 * @param tableNodeList TableNodeList
	 * @param target 目标表
	 */
	private void refreshDataRelation(TableModel tab, TableNodeList tableNodeList,String target) {
		// The same list object can be attached to the model more than once, once for each loop or
		// end that is found.
		tableNodeList.getTableNodes().add(target);
		tab.getTableNodeLists().add(tableNodeList);
	}
}
