/*
 * Collects table, column and view metadata from an Oracle source named in a request map. collect
 * logs the map as JSON, reads the source connection from metadbcfg, decrypts the password, stores
 * an owner filter in this instance's condition field and hands the CollectionConfig to the
 * inherited start. Each getSource override fills the %s of its SQL template with condition and
 * queries all_tables, all_tab_cols or all_views through the inherited sourceJdbcTemplate. Because
 * condition is held per instance, collect has to run on the same instance before those queries for
 * its filter to apply.
 */
package com.jalnovia.dacp.me.collection.reldb.adapter;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.MapHelper;
import com.jalnovia.dacp.me.collection.reldb.CollectionService;
import com.jalnovia.dacp.me.collection.reldb.model.CollectionConfig;
import com.jalnovia.dacp.me.collection.reldb.model.Column;
import com.jalnovia.dacp.me.collection.reldb.model.Table;
import com.jalnovia.dacp.me.collection.reldb.model.View;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reldb资产登记适配器
 *
 */
public class OracleCollectionAdapter extends CollectionService {

	private static Logger log = LoggerFactory.getLogger(MysqlCollectionAdapter.class);
	
	/**
	 * This is a per-instance filter. collect sets it to the owner clause for its owner list, or
	 * clears it when no owners are given.
	 */
	private String condition = "and a.owner in (%s)";

    /**
     * The trailing %s receives condition, and 1=1 keeps the where clause valid when condition is
     * empty. data_size is estimated as num_rows times avg_row_len; comments is selected unaliased
     * because OracleTableWrap reads that label.
     */
    private String tabSql = "select a.owner table_schema,a.table_name,c.created create_time,c.last_ddl_time update_time,b.table_type,a.num_rows table_rows,b.comments cnname, num_rows * avg_row_len data_size,b.comments " +
		" from all_Tables a left join all_tab_comments b on a.OWNER = b.owner and a.TABLE_NAME = b.table_name " +
		" left join (select * from all_objects where object_type='TABLE') c " +
		"  on c.owner = a.owner and c.object_name = a.table_name " +
		" where 1=1 %s";
	
	/**
	 * column_default is always an empty string, and nullable and data_length are renamed to the
	 * labels OracleColumnWrap reads.
	 */
	private String colSql =  "select a.owner table_schema,a.table_name,a.column_name,a.column_id ordinal_position, '' column_default,a.nullable is_nullable,a.data_type,a.data_length character_maximum_length,c.comments column_comment from all_tab_cols a left join all_col_comments c on" +
			" a.owner = c.owner and a.table_name=c.table_name and a.COLUMN_NAME = c.column_name where 1 = 1 %s";
	
	/**
	 * Views come from all_views, aliased to the labels ViewWrap reads; the fields that only MySQL
	 * keeps stay empty.
	 */
	private String viewSql = "select '' table_catalog,a.owner table_schema,a.view_name table_name,a.text view_definition,'' check_option,'' is_updatable," +
			"'' definer,'' security_type,'' character_set_client,'' collation_connection from all_views a where 1 = 1 %s";

	public void collect(Map map) {		
		try {
			log.info("参数{}", JsonHelper.getInstance().write(map));
			String sourceDs = MapHelper.getVal("sourceDs", map);
			String owners= MapHelper.getVal("owners", map);
			String isMergeCollect = MapHelper.getVal("isMergeCollect", map);
			
			if ("".equals(sourceDs) || sourceDs == null) {
				log.error("源端数据库未配置");
				throw new Exception("源端数据库未配置!");
			}
			CollectionConfig cfg = new CollectionConfig();
			
			String sql = "select DRIVERCLASSNAME,URL,USERNAME,PASSWORD from metadbcfg where DBNAME = ? ";
			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			Map m = jdbcTemplate.queryForMap(sql, sourceDs);
			String driverClassName = MapHelper.getVal("DRIVERCLASSNAME", m);
			String url = MapHelper.getVal("url", m);
			String username = MapHelper.getVal("username", m);
			String password = MapHelper.getVal("password", m);

			// For owners HR,SCOTT the loop builds 'HR','SCOTT', and condition becomes and a.owner
			// in ('HR','SCOTT'); a quote inside a name is doubled, so O'X is sent as 'O''X'.
			if (!("".equals(owners)) && owners != null) {
				String[] ownerArray = owners.split(",");
				String temp = "";
				for (int i =0 ; i < ownerArray.length; i++) {
					temp = temp + "'" + ownerArray[i].replace("'", "''") + "',";
				}
				// Removes the comma after the last name.
				temp = temp.substring(0, temp.length()-1);
				this.setCondition(String.format("and a.owner in (%s)", temp));	
			} else {
				// With no owners the filter is cleared, so every owner visible to the source
				// account is read.
				this.setCondition("");
			}
			
			cfg.setSourceDatabaseName(sourceDs);
			cfg.setSourDriverClass(driverClassName);
			cfg.setSourUrl(url);
			cfg.setSourUsername(username);
			// The password from metadbcfg goes through DesCipher.decrypt before it is stored on
			// the config.
			password = DesCipher.decrypt(password);
			cfg.setSourPassword(password);
			cfg.setIsMergeCollect(isMergeCollect);

			cfg.setCollectStatus("runing");
			start(cfg);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("源端数据库未配置");
		}
	}
	
	@Override
	public List<Table> getSourceTables(CollectionConfig cfg) throws Exception {
		try {
			return sourceJdbcTemplate.query(String.format(tabSql, condition), new OracleTableWrap());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	@Override
	public List<Column> getSourceColumns(CollectionConfig cfg) throws Exception {
		try {
			return sourceJdbcTemplate.query( String.format(colSql, condition) , new OracleColumnWrap());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	private String getDbName(CollectionConfig cfg) {
		String dbName = "";
		String sourUrl = cfg.getSourUrl();
		dbName = sourUrl.substring(sourUrl.lastIndexOf("/") + 1);
		return dbName;
	}

	public String getCondition() {
		return condition;
	}

	public String getTabSql() {
		return tabSql;
	}

	public String getColSql() {
		return colSql;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * A replacement template must keep exactly one %s and no other format specifier, since
	 * getSourceTables passes it to String.format with condition as the only argument.
	 */
	public void setTabSql(String tabSql) {
		this.tabSql = tabSql;
	}

	public void setColSql(String colSql) {
		this.colSql = colSql;
	}

	@Override
	protected List<View> getSourceViews(CollectionConfig cfg) throws Exception {
		return sourceJdbcTemplate.query(String.format(viewSql, condition), new ViewWrap());
	}


}
