/*
 * Copies rows produced by a query into a target table and returns how many rows were moved. The
 * target's column names and JDBC types are read first; then only source columns whose lowercased
 * label is also a target column are written. When both templates report equal DataSources, a
 * single "insert ... select" statement runs on the source template. Otherwise the source rows are
 * streamed, the matching values are bound, and they go to the target in batches of 100. The target
 * table can optionally be emptied first.
 */
package com.jalnovia.dacp.me.collection.reldb;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.JdbcUtils;

public class DataTransfer {
	
	private static Logger LOG = LoggerFactory.getLogger(DataTransfer.class);

	
	/**
	 * 采用SQL的方式，将数据从一个表转移到另一个表。sourJt和targJt可以使用同一个数据源
	 * @param migDataSql 执行SQL语句，查询出待插入数据
	 * @param migInTabname 目标插入表格名称
	 * @param sourJt 数据来源数据源
	 * @param targJt 数据去向数据源
	 * @param isTruncateMigInTabname 是否先清空目标表
	 * @param migInColumns 限定目标表中插入的数据列
	 * @return 返回迁移数据条目
	 */
	public int migrateUseSql(final String migDataSql, final String migInTabname,
			final JdbcTemplate sourJt, final JdbcTemplate targJt, boolean isTruncateMigInTabname, final String migInColumns) {
		
		int successCount = -1;
		// The delete runs on the target before either path, so it also happens in the
		// same-DataSource case.
		if(isTruncateMigInTabname){
			//清空目标表
			targJt.update("delete from " + migInTabname);
		}
		
		//如果源数据库和目标数据库是一个，则直接使用SQL进行插入
		if(sourJt.getDataSource().equals(targJt.getDataSource())){
			final Map<String, Integer> targetColumnsMap = getTargetColumnsMap(targJt, migInTabname, migInColumns);
			
			//采用直接插入
			Set<String> sourceColumnNamesSet = sourJt.query("select * from (" + migDataSql + ") a where 1=2", new ResultSetExtractor<Set<String>>(){
				@Override
				public Set<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
					// Wrapping the query with "where 1=2" returns no rows, so only the result
					// metadata is read to get the source column labels.
					return genSourceColumnNamesSet(rs.getMetaData());
				}
			});
			// On this path the returned count is what the database reports for the single
			// insert-select, not a count of rows read.
			String sql = spliceInsertSqlWithSameDataSource(sourceColumnNamesSet, targetColumnsMap, migInTabname, migDataSql);
			LOG.info("插入sql语句：" + sql);
			return sourJt.update(sql);
		}
		
		successCount = sourJt.query(migDataSql, new ResultSetExtractor<Integer>(){
			
			@Override
			public Integer extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				Set<String> sourceColumnNamesSet = genSourceColumnNamesSet(rs.getMetaData());
				
				// The target metadata is queried through targJt while the source result set is
				// still open inside this extractor.
				final Map<String, Integer> targetColumnsMap = getTargetColumnsMap(targJt, migInTabname, migInColumns);

				//获取insert into 脚本
				String sql = spliceInsertSql(sourceColumnNamesSet, targetColumnsMap, migInTabname);
				LOG.info("插入sql语句：" + sql);
				
				int successCount = 0;
				// The initial capacity matches the batch size used below.
				List<Object[]> batchArgs = new ArrayList<Object[]>(100);
				while(rs.next()){
					//准备插入参数
					List<Object> args = genInsertArguments(rs, targetColumnsMap);
					
					if(LOG.isDebugEnabled()){
						LOG.debug("sql语句：" + sql + ",Bindvals:" + Arrays.toString(args.toArray()));
					}
					
					batchArgs.add(args.toArray());
					
					successCount++;
					// With 250 source rows, batches are sent after rows 100 and 200, and the
					// remaining 50 are sent after the loop.
					if(successCount % 100 == 0){
						targJt.batchUpdate(sql, batchArgs);
						//清空作为下一批次的准备
						batchArgs.clear();
					}
				}
				//提交最后不足一批的剩余数据
				if(batchArgs.size() > 0){
					targJt.batchUpdate(sql, batchArgs);
				}
				
				// The count is rows read from the source, not the sum of batchUpdate results.
				return successCount;
			}
			
		});
		
		//返回加载数据条目
		return successCount;
	}
	
	

	/**
	 * Labels are kept in select order. A repeated label keeps only its first position.
	 */
	private Set<String> genSourceColumnNamesSet(
			ResultSetMetaData rsmd) throws SQLException {
		Set<String> sourceColumnNamesSet = new LinkedHashSet<String>();
		// JDBC column indexes are 1-based, hence i+1.
		for(int i=0;i< rsmd.getColumnCount();++i){
			//取出全部in字段
			sourceColumnNamesSet.add(rsmd.getColumnLabel(i+1).toLowerCase());
		}
		return sourceColumnNamesSet;
	}
	
	/**
	 * 生成插入语句参数
	 * @param rs SQL查询返回结果集
	 * @param targetColumnsMap 目标数据表存储结构
	 * @return 插入语句参数
	 * @throws SQLException
	 */
	private List<Object> genInsertArguments(final ResultSet rs,
			final Map<String, Integer> targetColumnsMap)
			throws SQLException {
		
		List<Object> args = new ArrayList<Object>();
		ResultSetMetaData rsmd = rs.getMetaData();
		for(int i=0;i< rsmd.getColumnCount();++i){
			//根据需求将源表中的列数据插入到目标表中
			String columnName = rsmd.getColumnLabel(i+1).toLowerCase();
			
			// Columns are skipped by the same membership test that spliceInsertSql uses, so the
			// argument order follows the order of the "?" placeholders.
			if(!targetColumnsMap.containsKey(columnName)) continue;
			
			Object obj = JdbcUtils.getResultSetValue(rs, i+1);
			
			int columnTypeValue = targetColumnsMap.get(columnName);
			// getBytes() with no argument encodes the string in the platform default charset.
			if(Types.BLOB == columnTypeValue && obj instanceof String){
				//字符串写入BLOB列时转换为字节数组
				obj = ((String)obj).getBytes();
			}
			args.add(obj);
		}
 		return args;
	}
	
	/**
	 * 根据来源记录集合生成插入SQL
	 * @param sourceColumnNamesSet
	 * @param targetColumnsMap
	 * @param migInTabname
	 * @return
	 */
	private String spliceInsertSql(
			final Set<String> sourceColumnNamesSet,
			final Map<String, Integer> targetColumnsMap,
			final String migInTabname) {
		//拼接SQL
		StringBuilder insertSql = new StringBuilder("insert into ");
		// The number of "?" placeholders equals the number of listed columns because both loops
		// use the same filter.
		insertSql.append(migInTabname).append("(").append(spliceInsertSqlColumns(sourceColumnNamesSet, targetColumnsMap)).append(") values (");
		
		for (Iterator<String> iterator = sourceColumnNamesSet.iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			if(!targetColumnsMap.containsKey(key)) continue;
			
			insertSql.append("?,");
		}
		// This removes the trailing comma left by the last "?,".
		insertSql.deleteCharAt(insertSql.length()-1);
		insertSql.append(")");
		return insertSql.toString();
	}
	


	private String spliceInsertSqlColumns(
			final Set<String> sourceColumnNamesSet,
			final Map<String, Integer> targetColumnsMap) {
		StringBuilder sb = new StringBuilder();
		for (Iterator<String> iterator = sourceColumnNamesSet.iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			if(!targetColumnsMap.containsKey(key)) continue;
			sb.append(key).append(",");
		}
		
		// If no source column matches a target column, sb is empty and deleteCharAt(-1) throws
		// StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}

	/**
	 * 生成insert into {migInTabname}() select ... 语句，即脚本在数据库内部执行，不需要加载的方式
	 * @param sourceColumnNamesSet
	 * @param targetColumnsMap
	 * @param migInTabname
	 * @param migDataSql 
	 * @return
	 */
	private String spliceInsertSqlWithSameDataSource(
			final Set<String> sourceColumnNamesSet,
			final Map<String, Integer> targetColumnsMap,
			final String migInTabname, final String migDataSql) {
		//拼接SQL
		StringBuilder insertSql = new StringBuilder("insert into ");
		insertSql.append(migInTabname).append("(");
		
		String columnsStr = spliceInsertSqlColumns(sourceColumnNamesSet, targetColumnsMap);
		
		// For table t, columns "id,name" and query Q, this builds "insert into t(id,name) select
		// id,name from (Q) a".
		insertSql.append(columnsStr).append(") ").append("select ").append(columnsStr).append(" from (").append(migDataSql).append(") a");
		
		return insertSql.toString();
	}
	
	private Map<String, Integer> getTargetColumnsMap(
			final JdbcTemplate targJt, final String migInTabname, final String migInColumns) {
		//查询出目标表插入字段名称
		//TargetColumnsMap的key列名，value列类型
		return targJt.query("select * from " + migInTabname + " where 1=2", new ResultSetExtractor<Map<String, Integer>>(){
			@Override
			public Map<String, Integer> extractData(ResultSet rs)
					throws SQLException, DataAccessException {
				
				Set<String> migInColumnsSet = new HashSet<String>();
				// A value of " ID, ,name" gives {id, name}. A null or empty value leaves the set
				// empty, which selects every target column.
				if(migInColumns != null && migInColumns.length() > 0){
					String[] migInColumnsArr = migInColumns.split(",");
					for (int i = 0; i < migInColumnsArr.length; i++) {
						if(migInColumnsArr[i].trim().length() > 0){
							migInColumnsSet.add(migInColumnsArr[i].trim().toLowerCase());
						}
					}
				}
				
				ResultSetMetaData rsmd = rs.getMetaData();
				//使用LinkedHashMap，保持列的遍历顺序
				Map<String, Integer> tagColumnsMap = new LinkedHashMap<String, Integer>();
				for(int i=0;i< rsmd.getColumnCount();++i){
					//根据情况和传入的迁入列名获取目标表数据列
					String key = rsmd.getColumnName(i+1).toLowerCase();
					// Names in migInColumns that the table lacks are ignored without error.
					if(migInColumnsSet.size() == 0 || migInColumnsSet.contains(key)){
						tagColumnsMap.put(key, rsmd.getColumnType(i+1));
					}
				}
				return tagColumnsMap;
			}});
	}
}
