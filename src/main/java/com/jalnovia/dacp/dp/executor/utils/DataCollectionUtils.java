/*
 * Static helpers that read platform metadata through a JdbcTemplate passed in by the caller or
 * from configuration. They build an FTP URL from data_trans_ftpserv and fetch and decrypt database
 * credentials per team. They also assemble table-creation metadata from tablefile and column_val
 * into a map whose column keys match those RationalDbProcessor reads. Lookups log failures and
 * return null, the string "null" or "none" instead of throwing, so callers must test for those
 * values.
 */
package com.jalnovia.dacp.dp.executor.utils;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc  数据采集相关工具类
 */
public class DataCollectionUtils {

    /**
     * 获取逃逸路径 ${add_six_month(16,1)}\_xxx\_yyyy.txt
     * 解析公式获取 逃逸路径
     * @param escapePath 逃逸路径 YYYYMM="${add_six_month(16,1)}”
     * @param data 最新的批次号 + YYYYMM YYYYMM="201610"
     * @return
     */
    public static String mappEscapePath(String escapePath, Map<String,Object> data){
        return DpExecutorUtils.variableSubstitution(escapePath,data);
    }
    
    public static String fetchFtpSiteInfo(String ftpSite,JdbcTemplate jdbcTemplate){
    	Map<String,Object> ftpInfo = null;
    	String ftpSiteInfo = null;
    	try{
			String fetchSql = "select * from data_trans_ftpserv where servname = ?";
			ftpInfo = jdbcTemplate.queryForMap(fetchSql,new Object[]{ftpSite});
			// A missing row or column throws inside the try, so the method logs a warning and
			// returns null.
			String ftptype = ftpInfo.get("ftptype").toString();
	        String ip = ftpInfo.get("ip").toString();
	        String username = ftpInfo.get("username").toString();
	        String password = ftpInfo.get("password").toString();
	        String port = ftpInfo.get("port").toString();
	        ftpSiteInfo = String.format("%s://%s:%s@%s:%s/",
	        		ftptype,username,URLEncoder.encode(password,"UTF-8"),ip,port);
    	} catch (Exception e) {
    		LogWriter.addLog("WARN", "严重告警：从data_trans_ftpserv未获取到 数据源{} 的信息,{}", ftpSite, e.getMessage());
    	}
    	return ftpSiteInfo;
    }

	/**
	 * 以配置文件与参数文件连接
	 * @param dsName
	 * @param teamCode
	 * @param jdbcTemplate
     * @return
     */
	public static Map<String, Object> fetchDBUserInfoByTeam(String dsName,String teamCode,JdbcTemplate jdbcTemplate){
		Map<String,Object> dbUserInfo = null;
		String table = null;
		try{
			// A null teamCode or one shorter than four characters reads metadbcfg. Longer codes
			// read the team table named in configuration, data_trans_database by default, with its
			// columns aliased to the same keys.
			if(null == teamCode || teamCode.length()<4){
				String fetchSql = "SELECT username,password,url, alias FROM metadbcfg where dbname = ?" ;
				dbUserInfo = jdbcTemplate.queryForMap(fetchSql,new Object[]{dsName});
			}else{
				// 多团队 去获取对应团队的用户名和密码
				table = Configuration.getInstance().getProperty("com.jalnovia.dacp.core.DataSourceHolder.transDbTableName");
				String fetchSql = "select username,password,jndiname url,localalias alias from " + (table!=null?table:"data_trans_database") +
						" where dbname = ? and team_code=?" ;
				dbUserInfo = jdbcTemplate.queryForMap(fetchSql,new Object[]{dsName,teamCode});
			}
            // dbUserInfo is assigned before decryption, so if decryption throws, the map is still
            // returned with the stored password.
            String password = dbUserInfo.get("password").toString();
            dbUserInfo.put("password",DesCipher.decrypt(password));
		}catch(Exception e){
			LogWriter.addLog("ERROR", "严重告警：从"+table+"未获取到 数据源{} 多团队组用户{}的密码未取到,{}", dsName,teamCode,e.getMessage());
		}
		return dbUserInfo;
	}
    
	public static String initCrtTabMeta(String cfgStr, String teamCode, JdbcTemplate jdbcTemplate) {
		
		// cfgStr must be JSON for a map that holds xmlid.
		Map<String,Object> cfgObj = (Map<String,Object>)JsonHelper.getInstance().read(cfgStr);
		String xmlid = (String)cfgObj.get("xmlid");
		
		try {
	        String fetchTableFileSql = "SELECT XMLID,EXTEND_CFG,SCHEMA_NAME,TABSPACE,datacnname,LOWER(datefmt) datefmt ,creater,eff_date,dbname  FROM tablefile   where xmlid=?";
	        Map<String,Object> tableFile = jdbcTemplate.queryForMap(fetchTableFileSql, new Object[]{xmlid});
	        // Several values are stored under two key spellings so that readers using either name
	        // find them.
	        cfgObj.put("extendCfg", tableFile.get("EXTEND_CFG"));
	        cfgObj.put("extend_cfg", tableFile.get("EXTEND_CFG"));
	        cfgObj.put("xmlId", xmlid);
	        cfgObj.put("schemaName", tableFile.get("SCHEMA_NAME"));
	        cfgObj.put("tabSpace", tableFile.get("TABSPACE"));
	        cfgObj.put("TABSPACE", tableFile.get("TABSPACE"));
	        cfgObj.put("datacnname", tableFile.get("datacnname"));

	        cfgObj.put("DWDBDURA", tableFile.get("DWDBDURA"));
	        cfgObj.put("DATEFMT", tableFile.get("DATEFMT"));
	        
	        cfgObj.put("creater", tableFile.get("creater"));
	        cfgObj.put("eff_date", tableFile.get("eff_date"));
	        cfgObj.put("dbname", tableFile.get("dbname"));
	        
		} catch (Exception e) {
			LogWriter.addLog("ERROR", "严重告警：从元数据表tablefile中未获取xmlid {} 的信息，请检查数据库名及模型名称.{}", xmlid, e.getMessage());
			return null;
		}
		String fetchColumnSql = "";
		try{
			// 字段信息
			fetchColumnSql = "SELECT colname,datatype,CASE WHEN key_seq ='1'  THEN '1' ELSE '0' END key_seq,party_seq,length,precision_val,isnullable,default_value,colcnname FROM column_val where xmlid = ? order by col_seq";
			
			List<Map<String, Object>> cfgArray = jdbcTemplate.queryForList(fetchColumnSql, new Object[]{xmlid});
		    // An empty result only logs a warning; columns stays absent and the JSON is still
		    // returned.
		    if(cfgArray ==null || cfgArray.size()==0){
		    	LogWriter.addLog("WARN", "从元数据表column_val中未获取数据编号xmlID：{}的字段信息,{}",xmlid);
		    }else{
				cfgObj.put("columns", cfgArray);
			}
		}catch(Exception e){
			LogWriter.addLog("ERROR", "严重告警：从元数据表column_val中未获取数据编号xmlID：{}的字段信息,{}",xmlid, e.getMessage());
			// A null from either query step tells getCreateTableMeta that the metadata is
			// unavailable.
			return null;
		}
		
        return JsonHelper.getInstance().write(cfgObj);
    
	}
	
	public static Map<String, Object> getCreateTableMeta(String xmlid, String teamCode, JdbcTemplate jdbcTemplate){
		
		Map<String,Object> cfgStr = new HashMap<String,Object>();
		cfgStr.put("xmlid", xmlid);
		
		// The xmlid is wrapped into JSON because initCrtTabMeta takes a JSON string, and the
		// result is parsed back into a map.
		String create = initCrtTabMeta(JsonHelper.getInstance().write(cfgStr), teamCode, jdbcTemplate);
		if(create == null){
			return null;
		}
		return (Map<String,Object>)JsonHelper.getInstance().read(create);
	}
	
	/**
	 * 获取数据库类型
	 * @param dsName
	 * @return
	 */
	public static String getDsType(String dsName){
		try{
			return DataSourceHolder.getInstance().getDataSourceType(dsName);
		}catch(Exception e){
			LogWriter.addLog("ERROR", "获取数据库类型出错 数据源：{}，异常：{}", dsName,e.getMessage());
			// "none" is returned rather than null, so string comparisons on the result do not
			// fail.
			return "none";
		}
	}
	
	/**
	 * 从tablefile中获取id值
	 * @param jdbc
	 * @return
	 */
	public static String getXmlId(String dataname,String dsName,JdbcTemplate jdbc){
		String fetchSql = "select xmlId from tablefile where dataname=? and dbname=?";
		try{
			Map<String,Object> tableFile = jdbc.queryForMap(fetchSql,new Object[]{dataname,dsName});
			return tableFile.get("xmlId").toString();
		}catch(Exception e){
			LogWriter.addLog("ERROR", "从tablefile中获取id失败，数据库：{},表名：{},原因：{}",dsName,dataname,e.getMessage());
			// Failure is signalled by the string "null", not a null reference, so callers must
			// compare against that text.
			return "null";
		}
	}
	
	/**
	 * 获取配置文件
	 * @param propertyName
	 * @return
	 */
	public static String getProperties(String propertyName){
		String value = Configuration.getInstance().getProperty(propertyName);
		if(value!=null && value.length()>0){
			return value;
		}
		LogWriter.addLog("ERROR", "{}属性未配置", propertyName);
		// As in getXmlId, an unset or empty property returns the text "null".
		return "null";
	}
}
