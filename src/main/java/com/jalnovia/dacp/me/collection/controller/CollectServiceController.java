/*
 * Starts a relational-database metadata collection for a database registered by name in the
 * metadbcfg table, and reports the outcome. The handler reads that row twice: once as a full map
 * for connection settings, with the password passed through DesCipher.decrypt, and once for its
 * url, from which the database type is taken. The type picks a MySQL or Oracle collection adapter.
 * That adapter is started in the request thread with a CollectionConfig marked as a first, merged
 * run and tagged with a freshly generated collect number. Each outcome is wrapped in an Output
 * carrying a status code, with 200 plus the collect number on completion and 999 with the
 * exception text on any failure.
 */
package com.jalnovia.dacp.me.collection.controller;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.StringHelper;
import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.collection.reldb.CollectionService;
import com.jalnovia.dacp.me.collection.reldb.adapter.MysqlCollectionAdapter;
import com.jalnovia.dacp.me.collection.reldb.adapter.OracleCollectionAdapter;
import com.jalnovia.dacp.me.collection.reldb.model.CollectionConfig;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/collectservice/")
@Controller
public class CollectServiceController {
	
    public static Logger LOG = LoggerFactory.getLogger(CollectServiceController.class);
	
	@RequestMapping(value = "/{dbName}")
	@ResponseBody
	public Object initDataCatalog(@PathVariable String dbName) {
		Output out=new Output();
		
		try{
			CollectionConfig cc=new CollectionConfig();
		   
			// Keys are read lower-case ('url', 'driverclassname', 'username', 'password'), so the
			// map returned for the row must use those spellings.
			Map<String, Object> sourceDataBaseInfo=this.getDatabaseInfo(dbName);
			
		    cc.setIsFirstCollect("yes");
			cc.setIsMergeCollect("y");
			// The same generated id becomes the collect number and, on success, the result
			// returned to the caller, which ties the response to this run's configuration.
			String xmlid= StringHelper.getNewXmlid();
			cc.setCollectNo(xmlid);
			cc.setSourceDatabaseName(dbName);
			
			cc.setSourUrl((String)sourceDataBaseInfo.get("url"));
			cc.setSourDriverClass((String)sourceDataBaseInfo.get("driverclassname"));
			cc.setSourUsername((String)sourceDataBaseInfo.get("username"));
			// The password is stored DES-encrypted in metadbcfg and is decrypted here before being
			// handed to the adapter.
			cc.setSourPassword(DesCipher.decrypt((String)sourceDataBaseInfo.get("password")));
			
			CollectionService cs=null;
			
			// Each call to getDatabaseType runs its query again, so the Oracle branch reads
			// metadbcfg twice; the type comes from a substring test on the JDBC url.
			if("mysql".equalsIgnoreCase(this.getDatabaseType(dbName))){
				cs=new MysqlCollectionAdapter();
			}else if("oracle".equalsIgnoreCase(this.getDatabaseType(dbName))){
				OracleCollectionAdapter oracle=new OracleCollectionAdapter();
				oracle.setCondition("");
				cs=oracle;
			}
			
			if(null!=cs){
				 // start runs synchronously, so the response is sent only after collection returns
				 // or throws.
				 cs.start(cc);
				 out.setCode("200");
				 out.setMessage("执行完毕");
				 out.setResult(xmlid);
			}else{
				out.setCode("201");
				out.setMessage("未支持的数据库类型");
			}
			
		}catch(Exception ex){
			// Any failure, including a url of an unsupported type, ends here and is returned as
			// code 999 rather than propagated to Spring.
			ex.printStackTrace();
			out.setCode("999");
			out.setMessage("系统异常，请联系管理员:"+StringHelper.getExceptionMessage(ex));
			out.setError(StringHelper.getExceptionMessage(ex));
		}
		
		 return out;
	 }
	
	
	
	private String getDatabaseType(String dbName) throws Exception {
		String dbtype="";
		try{
	      String sql="SELECT url from metadbcfg WHERE DBNAME=? ";
		      
		  JdbcTemplate jdbcTemplate = new JdbcTemplate();
	      dbtype=jdbcTemplate.queryForObject(sql,String.class,dbName);
	      
	      if(dbtype.indexOf("mysql")>-1){
	    	  dbtype="mysql";
	      }else if(dbtype.indexOf("oracle")>-1){
	    	  dbtype="oracle";
	      }else{
	    	  throw new Exception("未支持的数据库类型！！！");
	      }
		  return dbtype;
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Returns the whole metadbcfg row for dbName as a column-to-value map; the caller takes the
	 * url, driver, user and encrypted password from it.
	 */
	private Map<String, Object> getDatabaseInfo(String dbName) throws Exception {
		Map<String, Object> databaseInfo=new HashMap<String, Object>();
		try{
	      String sql="SELECT * from metadbcfg WHERE DBNAME=? ";
		      
		  JdbcTemplate jdbcTemplate = new JdbcTemplate();
		  
		  databaseInfo=jdbcTemplate.queryForMap(sql,dbName);
		 
	      
	     return databaseInfo;
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}

}
