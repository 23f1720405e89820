/*
 * The /meta/api endpoint returns descriptions and column layouts for requested tables, but only
 * for tables currently granted to the calling interface code. It first reads the datanames granted
 * to intercode whose begin and end dates enclose today. Then it loads the tablefile rows for the
 * requested names. Each row becomes either an error entry or a map with names, cycle, source
 * tables from transdatamap and columns from column_val.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/meta")
public class MetaApiController {
	@RequestMapping(value="/api")
	@ResponseBody
	public Object metaModel(@RequestParam("intercode") String intercode,
            @RequestParam("tableList") String tableList){
		List<Map<String, Object>> result = new ArrayList<>();

		// Empty intercode or tableList returns an empty list without touching the database.
		if(intercode == null || intercode.isEmpty())
			return result;
		if(tableList == null || tableList.isEmpty())
			return result;
		JdbcTemplate jdbcTemplate =  new JdbcTemplate();
		String dbType = jdbcTemplate.getDatabaseType();
		// Only db2, oracle and mysql get a current-date expression, which is pasted into the SQL
		// text rather than bound.
		String currentDate = "";
		if("db2".equalsIgnoreCase(dbType)){
			currentDate = "CURRENT DATE";
		}else if("oracle".equalsIgnoreCase(dbType)){
			currentDate = "sysdate";
		}else if("mysql".equalsIgnoreCase(dbType)){
			currentDate = "SYSDATE()";
		}
		// 当前有效期内已授权给该接口的模型
		String applySql = "select dataname from external_inter_data_apply  where intercode = ? and begin_date <= "+currentDate +" AND end_date >= "+currentDate;
		List<String> applyDataList = (List<String>)jdbcTemplate.query(applySql, new Object[] { intercode },
			new ResultSetExtractor() {
				@Override
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					List<String> list = new ArrayList<>();
					while(rs.next()){
						String dataName = rs.getString(1);
						list.add(dataName);
					}
				return list;	}
			});
		// The -1 limit keeps trailing empty names, so "A,B," gives [A, B, ""] and the placeholders
		// "?,?,?". Each name is bound as a parameter.
		String[] dataName = tableList.split(",", -1);
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < dataName.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String sql = "select * from tablefile where dataname in("+placeholders+")";
		List<Map<String, Object>> tableInfoList = jdbcTemplate.queryForList(sql, (Object[]) dataName);
		// Entries follow the tablefile rows found, not the requested list, so names absent from
		// tablefile produce no entry at all.
		for (int i = 0; i < tableInfoList.size(); i++) {
			Map<String, Object> table = new HashMap<>();
			Map<String, Object> tableInfo = tableInfoList.get(i);
			String tableName = (String) tableInfo.get("dataname");
			table.put("tableName",tableName);
			// A table without a current grant gets only tableName and errorInfo.
			if(!applyDataList.contains(tableName)){
				table.put("errorInfo", "此模型未经授权，不能查询");
				result.add(table);
			}else{
				table.put("Name",tableInfo.get("datacnname"));
				table.put("dataDesc",tableInfo.get("remark"));
				table.put("dataCycle", tableInfo.get("cycletype"));
				String sourceSql = "select source from transdatamap where target = ?";
				// Sources are joined with commas and the trailing comma is removed: rows S1 and S2
				// give "S1,S2", and no rows give "".
				String sourceTable = (String)jdbcTemplate.query(sourceSql, new Object[] { tableName },
						new ResultSetExtractor() {
							@Override
							public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
								StringBuffer result = new StringBuffer();
								while(rs.next()){
									String source = rs.getString(1);
									result.append(source);result.append(",");
								}

							// 去掉末尾多余的逗号
							if(result.length() > 1)

							result.deleteCharAt(result.length()-1);
							return result.toString();
							}
						});
				table.put("sourceTable", sourceTable);
				// Tdesc is always null and modifyMap always an empty list in this response.
				table.put("Tdesc", null);
				List<Map<String,Object>> modifyMap = new ArrayList<>();
				table.put("modifyMap", modifyMap);
				// Columns come in col_seq order. isnull is 0 only for isnullable 'N', isprimkey is
				// 1 only when key_seq is 1, and defvalue is always empty.
				String colSql = "select a.colname as name,a.colcnname as cname,a.remark as cdesc,case when a.isnullable = 'N' then 0 else 1 end isnull ,a.datatype,'' defvalue,case when a.key_seq = 1 then 1 else 0 end isprimkey  from column_val a, tablefile b where a.dataname = b.dataname and a.dataname = ? order by a.col_seq";
				List<Map<String,Object>> columnMap = jdbcTemplate.queryForList(colSql, tableInfo.get("dataname"));
				table.put("columnMap", columnMap);
				result.add(table);
			}

		}
		return result;
	}
}
