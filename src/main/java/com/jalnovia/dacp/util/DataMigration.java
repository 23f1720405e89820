/*
 * Copies rows from a query or table into an existing target table, matching columns by lowercased
 * name and optionally limited to a comma-separated column list. When both data source names are
 * null or equal ignoring case, one insert ... select statement runs in that database; otherwise
 * the source rows are read and written to the target with parameterized batch inserts of 100.
 * Column metadata comes from where 1=2 queries, and the same source-ordered column set drives the
 * column list, the placeholders and each row's bound values, which keeps them aligned.
 */
package com.jalnovia.dacp.util;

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

/**
 * 跨库或本库 异构数据迁移
 * 
 * 
 *
 */
public class DataMigration {

	private static Logger LOG = LoggerFactory.getLogger(DataMigration.class);

	/**
	 * 迁移的内部实现, 可用于本库或跨库异构数据迁移。 无需创建迁移表，只要确保migInTabname已存在即可。
	 * 
	 * @param migDataSql
	 * @param migInTabname
	 * @param sourceDs
	 * @param targetDs                    sourceDs/targetDs 为空使用系统默认库
	 * @param isTruncateMigInTabname
	 * @param migInColumns       迁入字段,以逗号分隔，无需列出虚拟字段
	 * @return 成功迁移行数
	 */
	public int migrateUseSql(final String migDataSql, final String migInTabname, final String sourceDs,
			final String targetDs, boolean isTruncateMigInTabname, final String migInColumns) {
		// 初始化变量
		int successCount = -1;// 迁移成功行数
		final JdbcTemplate targJt = new JdbcTemplate(targetDs);// 迁入jdbc库
		final JdbcTemplate sourJt = new JdbcTemplate(sourceDs);// 迁出jdbc库(可理解为迁移表所在源数据库)
		// 删除迁入表数据
		if (isTruncateMigInTabname) {
			// Clears the target with delete from, on the target source, before either branch runs.
			targJt.update("delete from " + migInTabname);
		}

		// 同库 判断
		if ((sourceDs != null && sourceDs.equalsIgnoreCase(targetDs)) || (sourceDs == null && targetDs == null)) {
			// Reached only when both names are null or equal ignoring case; a null source with a
			// named target takes the batch path below.
			Map<String, Integer> targetColumnsMap = getTargetColumnsMap(targJt, migInTabname, migInColumns);
			// 源结果列名
			Set<String> sourceColumnNamesSet = sourJt.query("select * from (" + migDataSql + ") a where 1=2",
					new ResultSetExtractor<Set<String>>() {
						public Set<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
							// Wrapped in where 1=2, the query yields no rows, so only its metadata
							// is used to get the source labels.
							return genSourceColumnNamesSet(rs.getMetaData());
						}
					});
			// 组合成insert sql 语句
			String sql = spliceInsertSqlWithSameDataSource(sourceColumnNamesSet, targetColumnsMap, migInTabname,
					migDataSql);
			LOG.info("插入sql语句：" + sql);
			// Runs the insert ... select on the shared database and returns its affected-row
			// count, e.g. insert into t(id,name) select id,name from (sql) a.
			return sourJt.update(sql);
		}

		// 异数据源迁移
		successCount = sourJt.query(migDataSql, new ResultSetExtractor<Integer>() {
			// The whole copy runs while the source result set is open; target metadata and the
			// inserts go through targJt meanwhile.
			public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
				// 源结果列名
				Set<String> sourceColumnNamesSet = genSourceColumnNamesSet(rs.getMetaData());

				// 插入表结果字段信息 key:columName
				Map<String, Integer> targetColumnsMap = getTargetColumnsMap(targJt, migInTabname, migInColumns);

				// 组合成insert sql 语句
				String sql = spliceInsertSql(sourceColumnNamesSet, targetColumnsMap, migInTabname);
				LOG.info("插入sql语句：" + sql);// insert into tablename(id,name,sex) values (?,?,?)

				// Shadows the outer count; the value returned here becomes the method's result.
				int successCount = 0;// 迁移条数
				List<Object[]> batchArgs = new ArrayList<Object[]>(100);
				while (rs.next()) {
					List<Object> args = genInsertArguments(rs, targetColumnsMap);
					if (LOG.isDebugEnabled())
						LOG.debug("sql语句：" + sql + ",Bindvals:" + Arrays.toString(args.toArray()));
					batchArgs.add(args.toArray());
					successCount++;
					// Flushes every 100 rows: with 250 rows, batches go out at 100 and 200, the
					// last 50 are sent after the loop, and 250 is returned.
					if (successCount % 100 == 0) {
						targJt.batchUpdate(sql, batchArgs);
						batchArgs.clear();
					}
				}
				if (batchArgs.size() > 0)
					targJt.batchUpdate(sql, batchArgs);
				return successCount;
			}
		});
		return successCount;
	}

	/**
	 * 按表名迁移, 可用于本库或跨库异构数据迁移。 无需创建迁移表，只要确保migInTabname已存在即可。
	 * 
	 * @param migOutTabname
	 * @param migInTabname
	 * @param sourceDs
	 * @param targetDs
	 * @param isTruncateMigInTabname
	 * @param migInColumns           迁入字段,以逗号分隔，无需列出虚拟字段
	 * @return
	 */
	public int migrateUseTabname(String migOutTabname, final String migInTabname, final String sourceDs,
			final String targetDs, boolean isTruncateMigInTabname, final String migInColumns) {
		// Every source column is selected; only those the target table also has, by lowercased
		// name, are copied.
		return migrateUseSql("select * from " + migOutTabname, migInTabname, sourceDs, targetDs,
				isTruncateMigInTabname, migInColumns);
	}

	/**
	 * 源数据处理
	 * 
	 * @param rsmd
	 * @return
	 * @throws SQLException
	 */
	private Set<String> genSourceColumnNamesSet(ResultSetMetaData rsmd) throws SQLException {
		// A linked set keeps select-list order, which fixes the order of the insert columns and
		// placeholders; labels are lowercased to match target names.
		Set<String> sourceColumnNamesSet = new LinkedHashSet<String>();
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			sourceColumnNamesSet.add(rsmd.getColumnLabel(i + 1).toLowerCase());
		}
		return sourceColumnNamesSet;
	}

	/**
	 * 生成插入数据参数
	 * 
	 * @param rs
	 * @param targetColumnsMap 插入表数据结构
	 * @return
	 * @throws SQLException
	 */
	private List<Object> genInsertArguments(ResultSet rs, Map<String, Integer> targetColumnsMap) throws SQLException {
		List<Object> args = new ArrayList<Object>();
		Object obj;
		ResultSetMetaData rsmd = rs.getMetaData();
		// Walks source columns in the same order and with the same target-membership test as the
		// column list, so each value lands on its placeholder.
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			String columnName = rsmd.getColumnLabel(i + 1).toLowerCase();
			if (targetColumnsMap.containsKey(columnName)) {
				obj = JdbcUtils.getResultSetValue(rs, i + 1);
				// A String headed for a BLOB column is turned into bytes with the platform default
				// charset.
				if (Types.BLOB == targetColumnsMap.get(columnName).intValue() && obj instanceof String) {
					obj = ((String) obj).getBytes();
				}
				args.add(obj);
			}
		}
		return args;
	}

	/**
	 * 采用预编译及面向方法设计, 首先组合成sql语句待call
	 * 
	 * @param sourceColumnNamesSet
	 * @param targetColumnsMap
	 * @param migInTabname
	 * @return
	 */
	private String spliceInsertSql(Set<String> sourceColumnNamesSet, Map<String, Integer> targetColumnsMap,
			String migInTabname) {
		// 生成插入语句
		StringBuilder insertSql = new StringBuilder("insert into ");// 主
		insertSql.append(migInTabname).append("(")// 表名
				.append(spliceInsertSqlColumns(sourceColumnNamesSet, targetColumnsMap)).append(") values (");// 插入列
		Iterator<String> iterator = sourceColumnNamesSet.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (targetColumnsMap.containsKey(key)) {
				insertSql.append("?,");// values
			}
		}
		// Drops the comma after the last placeholder, e.g. ?,?, becomes ?,?.
		insertSql.deleteCharAt(insertSql.length() - 1).append(")");// 去除最后的逗号
		return insertSql.toString();
	}

	/**
	 * 获取迁入列名
	 * 
	 * @param sourceColumnNamesSet
	 * @param targetColumnsMap
	 * @return
	 */
	private String spliceInsertSqlColumns(Set<String> sourceColumnNamesSet, Map<String, Integer> targetColumnsMap) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = sourceColumnNamesSet.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (targetColumnsMap.containsKey(key)) {
				sb.append(key).append(",");
			}
		}
		// Strips the trailing comma; if no source column is in the target map the builder is empty
		// and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * 同库迁移时生成 insert ... select 语句
	 * 
	 * @param sourceColumnNamesSet
	 * @param targetColumnsMap
	 * @param migInTabname
	 * @param migDataSql
	 * @return
	 */
	private String spliceInsertSqlWithSameDataSource(Set<String> sourceColumnNamesSet,
			Map<String, Integer> targetColumnsMap, String migInTabname, String migDataSql) {
		// 生成插入语句
		StringBuilder insertSql = new StringBuilder("insert into ");// 主
		insertSql.append(migInTabname).append("(");
		String columnsStr = spliceInsertSqlColumns(sourceColumnNamesSet, targetColumnsMap);// 插入列
		// The same lowercased list names both the target columns and what is selected from the
		// aliased subquery.
		insertSql.append(columnsStr).append(") ").append("select ").append(columnsStr).append(" from (")
				.append(migDataSql).append(") a");
		return insertSql.toString();
	}

	/**
	 * SQL 迁移结果列信息
	 * 
	 * @param targJt
	 * @param migInTabname
	 * @param migInColumns
	 * @return Map<String, Integer> key:列名, value:类型
	 */
	private Map<String, Integer> getTargetColumnsMap(JdbcTemplate targJt, final String migInTabname,
			final String migInColumns) {
		// The where 1=2 query returns no rows; only the target table's metadata is read.
		return targJt.query("select * from " + migInTabname + " where 1=2",
				new ResultSetExtractor<Map<String, Integer>>() {
			public Map<String, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
				Set<String> migInColumnsSet = new HashSet<String>();
				// 需迁入列名
				if (migInColumns != null && migInColumns.length() > 0) {
					String[] migInColumnsArr = migInColumns.split(",");
					for (int i = 0; i < migInColumnsArr.length; i++) {
						// Blank entries are skipped and the rest trimmed and lowercased, e.g. "
						// ID, name ,," gives {id, name}.
						if (migInColumnsArr[i].trim().length() > 0) {
							migInColumnsSet.add(migInColumnsArr[i].trim().toLowerCase());
						}
					}
				}

				// 迁入表结果字段信息 key:columName
				ResultSetMetaData rsmd = rs.getMetaData();
				Map<String, Integer> tagColumnsMap = new LinkedHashMap<String, Integer>();
				for (int i = 0; i < rsmd.getColumnCount(); i++) {
					String key = rsmd.getColumnName(i + 1).toLowerCase();
					// An empty filter set keeps every target column; otherwise only listed ones
					// are kept, keyed by getColumnName and mapped to their java.sql.Types code.
					if (migInColumnsSet.size() == 0 || migInColumnsSet.contains(key))
						tagColumnsMap.put(key, rsmd.getColumnType(i + 1));
				}
				return tagColumnsMap;
			}
		});
	}
}
