/*
 * Collects table, column and view metadata for a source database named in a request map. collect
 * looks up the driver, URL, user and password in metadbcfg, decrypts the password, turns the
 * optional owners list into an owner filter, and passes the filled CollectionConfig to the
 * inherited start. The three getSource overrides then query the all_tables, all_tab_cols and
 * all_views dictionary views through the inherited sourceJdbcTemplate, splicing in that filter,
 * and map rows with OracleTableWrap, OracleColumnWrap and ViewWrap.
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
public class Db2CollectionAdapter extends CollectionService {

	private static Logger log = LoggerFactory.getLogger(MysqlCollectionAdapter.class);
	
	/**
	 * Static, so one value is shared by every instance; the latest collect call overwrites it and
	 * each later getSource query uses whatever it holds.
	 */
	private static String condition = "and a.owner in (%s)";

    /**
     * The trailing %s takes the owner filter, and 1=1 lets that filter be empty or begin with and.
     * data_size is estimated as num_rows times avg_row_len, and comments is selected a second time
     * without an alias because OracleTableWrap reads the comments label.
     */
    private static String tabSql = "select a.owner table_schema,a.table_name,c.created create_time,c.last_ddl_time update_time,b.table_type,a.num_rows table_rows,b.comments cnname, num_rows * avg_row_len data_size,b.comments " +
		" from all_Tables a left join all_tab_comments b on a.OWNER = b.owner and a.TABLE_NAME = b.table_name " +
		" left join (select * from all_objects where object_type='TABLE') c " +
		"  on c.owner = a.owner and c.object_name = a.table_name " +
		" where 1=1 %s";
	
	/**
	 * column_default is always an empty string here, and nullable and data_length are aliased to
	 * the labels OracleColumnWrap reads.
	 */
	private static String colSql =  "select a.owner table_schema,a.table_name,a.column_name,a.column_id ordinal_position, '' column_default,a.nullable is_nullable,a.data_type,a.data_length character_maximum_length,c.comments column_comment from all_tab_cols a left join all_col_comments c on" +
			" a.owner = c.owner and a.table_name=c.table_name and a.COLUMN_NAME = c.column_name where 1 = 1 %s";
	
	/**
	 * Views come from all_views, aliased to the labels ViewWrap reads; the fields that only MySQL
	 * keeps stay empty.
	 */
	private static String viewSql = "select '' table_catalog,a.owner table_schema,a.view_name table_name,a.text view_definition,'' check_option,'' is_updatable," +
			"'' definer,'' security_type,'' character_set_client,'' collation_connection from all_views a where 1 = 1 %s";

	public void collect(Map map) {		
		try {
			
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

			// An owners value such as HR,SCOTT becomes and a.owner in ('HR','SCOTT'); a single
			// quote inside a name is doubled, so O'X is sent as 'O''X'. Spaces after commas are
			// kept as part of the name.
			if (!("".equals(owners)) && owners != null) {
				String[] ownerArray = owners.split(",");
				String temp = "";
				for (int i =0 ; i < ownerArray.length; i++) {
					temp = temp + "'" + ownerArray[i].replace("'", "''") + "',";
				}
				// Drops the comma left after the last quoted name.
				temp = temp.substring(0, temp.length()-1);
				condition = String.format("and a.owner in (%s)", temp);	
			} else {
				condition = "";
			}
			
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
	
	@Override
	protected List<View> getSourceViews(CollectionConfig cfg) throws Exception {
		return sourceJdbcTemplate.query(String.format(viewSql, condition), new ViewWrap());
	}


}
