/*
 * Collects table, column and view metadata from a MySQL source named in a request map. collect
 * reads the source's driver, URL, user and password from metadbcfg, decrypts the password and
 * passes the filled CollectionConfig to the inherited start. The getSource overrides query
 * information_schema through the inherited sourceJdbcTemplate, limited to the schema whose name
 * getDbName takes from the source URL, and map rows with TableWrap, ColumnWrap and ViewWrap.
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

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reldb资产登记适配器
 *
 */
public class MysqlCollectionAdapter extends CollectionService {

	private static Logger log = LoggerFactory.getLogger(MysqlCollectionAdapter.class);
			
	/**
	 * These selects carry no where clause; each getSource method appends one for the schema. The
	 * table query selects no comment or size, and TableWrap sets neither.
	 */
	private static String getTab_SQL = "select table_schema,table_name,create_time,update_time,table_type,table_rows from information_schema.tables";
	private static String getCol_SQL = "select table_schema,table_name,column_name,ordinal_position,column_default,is_nullable,data_type,character_maximum_length,column_comment from information_schema.columns";
	private static String getView_SQL = "select table_catalog,table_schema,table_name,view_definition,check_option,is_updatable,definer,security_type,character_set_client,collation_connection from information_schema.VIEWS";
		
	public void collect(Map map) {		
		try {
			
			String sourceDs = MapHelper.getVal("sourceDs", map);
			String isMergeCollect = MapHelper.getVal("isMergeCollect", map);
			
			// A null or empty sourceDs throws here, and the catch below only prints and logs it,
			// so collect returns normally.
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
			
			cfg.setSourceDatabaseName(sourceDs);
			cfg.setSourDriverClass(driverClassName);
			cfg.setSourUrl(url);
			cfg.setSourUsername(username);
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
			return sourceJdbcTemplate.query(getTab_SQL + " where table_schema='" + this.getDbName(cfg) + "'", new TableWrap());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	@Override
	public List<Column> getSourceColumns(CollectionConfig cfg) throws Exception {
		try {
			return sourceJdbcTemplate.query(getCol_SQL + " where table_schema='" + this.getDbName(cfg) + "'", new ColumnWrap());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	@Override
	public List<View> getSourceViews(CollectionConfig cfg) throws Exception {
		try {
			// Views are filtered on the same schema, since information_schema.VIEWS has its own
			// table_schema column.
			return sourceJdbcTemplate.query(getView_SQL + " where table_schema='" + this.getDbName(cfg) + "'", new ViewWrap());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	private String getDbName(CollectionConfig cfg) {
		String dbName = "";
		String sourUrl = cfg.getSourUrl();
		int paramStart = sourUrl.indexOf("?");
		if (paramStart >= 0) {
			sourUrl = sourUrl.substring(0, paramStart);
		}
		dbName = sourUrl.substring(sourUrl.lastIndexOf("/") + 1);
		return dbName;
	}

}
