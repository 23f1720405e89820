/*
 * Runs an HBase metadata collection on request and returns a summary map. Connection and target
 * settings come from the JSON params column of the DAG_COLLECT_CFG row whose xmlid is HBASECONCFG.
 * HbaseMigration then migrates table information first and column information second, and each
 * step returns source and success counts. The response records the start and end timestamps, the
 * elapsed seconds, both counts summed over the two steps, the ZooKeeper quorum and port as the
 * source, and the target data source.
 */
package com.jalnovia.dacp.me.collection.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.collection.hbase.HbaseMigration;
import com.jalnovia.dacp.util.JsonHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * HBase元数据采集Controller
 */
@Controller
@RequestMapping(value="/webservice/metahivedata")
public class MetaHbaseGathercontroller {

	
	/**
	 * When no config row exists, every setting stays an empty string or false, and the migrations
	 * are still called with those values.
	 */
	@RequestMapping(value = "test")
	@ResponseBody
	public Object test() {
		
		List<Map<String, Object>> confInfo = null;
		String host_address = "";
		String host_port = "";
		String migInTabname = "";
		String migInColTabname = "";
		String targetDs = "";
		String xmlid = "";
		String start_date = "";
		String end_date = "";
		long collection_time = 0;
		boolean isTruncateMigInTabname = false;
		// 数据采集开始时间
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		start_date = formatter.format(new Date()); 
		
		// 获取后台程序配置
		JdbcTemplate targJt = new JdbcTemplate();
		confInfo = targJt.queryForList("SELECT * FROM DAG_COLLECT_CFG WHERE xmlid='HBASECONCFG'");
		
	    if(confInfo != null && confInfo.size() > 0) {
	    	
			// params must hold a JSON object with every key read below, because a missing key
			// yields null and the following toString call fails.
			HashMap ret  =  (HashMap) JsonHelper.getInstance().read(confInfo.get(0).get("params").toString());
			host_address  = ret.get("hbase.zookeeper.quorum").toString(); // ip
			host_port = ret.get("clientPort").toString(); // 端口
			migInTabname = ret.get("migInTabname").toString(); // 表数据的信息表
			migInColTabname = ret.get("migInColTabname").toString(); // 字段数据的信息表
			targetDs = ret.get("targetDs").toString(); // 目标数据源
			// Boolean.valueOf returns true only for the text 'true' in any letter case; any other
			// value, such as 'yes', gives false.
			isTruncateMigInTabname = Boolean.valueOf(ret.get("isTruncateMigInTabname").toString());
			xmlid = confInfo.get(0).get("xmlid").toString();
	    }
	    
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The table pass runs before the column pass, and both use the same truncate flag; each
		// result map must carry sourceCount and successCount, which are read below.
		HbaseMigration hbaseMigration = new HbaseMigration();
		// 采集表开始
		HashMap<String, Object> tabResultMap = hbaseMigration.migrateTableInfoSql(host_address, host_port, migInTabname, targetDs, isTruncateMigInTabname);
	
		// 采集字段开始
		HashMap<String, Object> colResultMap = hbaseMigration.migrateColumnsInfoSql(host_address, host_port, migInColTabname, targetDs, isTruncateMigInTabname);
		
		
		// 数据采集结束时间
		end_date = formatter.format(new Date()); 
		
		// 相隔时间，单位：秒
		try {
			// Both timestamps are reparsed from second-resolution text, so milliseconds are
			// dropped; for example, 10:00:00 to 10:01:05 gives 65000 ms / 1000 = 65.
			collection_time = (formatter.parse(end_date).getTime() - formatter.parse(start_date).getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		 map.put("starttime", start_date);
		 map.put("endtime", end_date);
		 map.put("duration", collection_time+"s");
		 // Totals add the table and column counts; for example, 12 tables plus 340 columns gives
		 // 352.
		 map.put("sour_record", Integer.valueOf(tabResultMap.get("sourceCount").toString()) + Integer.valueOf(colResultMap.get("sourceCount").toString()));
		 map.put("targ_record", Integer.valueOf(tabResultMap.get("successCount").toString()) + Integer.valueOf(colResultMap.get("successCount").toString()));
		 // The source is reported as the quorum and port joined by a comma.
		 map.put("source", host_address +","+host_port);
		 map.put("target", targetDs);
		 map.put("xmlid", xmlid);
		 
		 
		 return map;
	}
}
