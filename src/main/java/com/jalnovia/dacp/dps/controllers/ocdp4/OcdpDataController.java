/*
 * Spring controller under /dps/ocdp4 that reads and writes per-team rows of the ocdp_audit_info
 * table, keyed by team_code and type. getOcdpInfo lists one team's rows, and save inserts or
 * updates the row for a team and type pair. checkQueueName and checkHdfsDir report whether a
 * different team's YARN or HDFS row already claims a queue name or folder path. They first narrow
 * rows with a LIKE filter on res_cfg, then compare one parsed JSON field exactly. Each handler
 * builds a fresh JdbcTemplate and returns a map with a success flag, plus msg on failure.
 */
package com.jalnovia.dacp.dps.controllers.ocdp4;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dps/ocdp4")
public class OcdpDataController {

	/**
	 * Shared by all handlers; it is the only state the controller holds.
	 */
	private static Logger LOG = LoggerFactory.getLogger(OcdpDataController.class);
	
	@RequestMapping(value = "/getOcdpInfo")
	@ResponseBody
	public Object getOcdpInfo(HttpServletRequest request) throws Exception {

		Map<String, Object> resultMap = new HashMap<>();
		String teamCode = request.getParameter("teamCode");
		try {
			JdbcTemplate jt = new JdbcTemplate();
			// Every row for the team is returned under "data"; an unknown or missing teamCode
			// yields whatever the query returns for it, still with success true.
			List<Map<String, Object>> list = jt.queryForList("select * from ocdp_audit_info where team_code=?", new String[] {teamCode});
			resultMap.put("data", list);
			resultMap.put("success", true);
			
		} catch (Exception e) {
			LOG.error("获取ocdp信息失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "获取ocdp信息失败");
		} finally {
			// Returning from finally means the map is the response on every path, including after
			// the catch has filled in the failure fields.
			return resultMap;
		}
	}
	
	@RequestMapping(value = "/checkQueueName")
	@ResponseBody
	public Object checkQueueName(HttpServletRequest request) throws Exception {

		Map<String, Object> resultMap = new HashMap<>();
		// Set before the query so the response carries hasQueue=false when nothing matches or when
		// the query fails.
		resultMap.put("hasQueue", false);
		String teamCode = request.getParameter("teamCode");
		String queueName = request.getParameter("queueName");
		// Substring pattern, e.g. queueName "etl" becomes "%etl%", which also matches rows holding
		// "etl_daily"; the exact check below removes such hits.
		String like = "%" + queueName + "%";
		try {
			JdbcTemplate jt = new JdbcTemplate();
			// team_code != ? leaves out the caller's own team, so re-saving one's own queue is not
			// reported as taken.
			List<Map<String, Object>> list = jt.queryForList("select * from ocdp_audit_info where team_code != ? and type='YARN' and res_cfg like ?", new String[] {teamCode,like});
			if (list == null || list.size() == 0) {
				//没在其他租户中找到相同队列
				resultMap.put("success", true);
				return resultMap;
			} else {
				//在其他租户中找到有相同队列名的队列，需要进一步判断是否在res_cfg中
				for (int i = 0; i < list.size(); i++) {
					String res_cfg = list.get(i).get("res_cfg").toString();
					try {
						JSONObject json = new JSONObject(res_cfg);
						// Exact but case-insensitive match on the queue_name key, so "ETL" and
						// "etl" count as the same queue.
						if (queueName.equalsIgnoreCase(json.getString("queue_name"))) {
							resultMap.put("hasQueue", true);
							break;
						}
					} catch (Exception ex) {
						// A row whose res_cfg is not valid JSON or lacks the key is logged and
						// skipped; the loop goes on to the next row.
						LOG.error("转json失败" + res_cfg, ex);
					}
				}
				resultMap.put("success", true);
				return resultMap;
			}
		} catch (Exception e) {
			LOG.error("判断队列是否已用失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "判断队列是否已用失败");
		} finally {
			return resultMap;
		}
	}
	
	@RequestMapping(value = "/checkHdfsDir")
	@ResponseBody
	public Object checkHdfsDir(HttpServletRequest request) throws Exception {

		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("hasDir", false);
		String teamCode = request.getParameter("teamCode");
		String folderPath = request.getParameter("folderPath");
		// As with queues, "/data/a" becomes "%/data/a%" and also matches "/data/ab", so the
		// folderPath key is compared exactly afterwards.
		String like = "%" + folderPath + "%";
		try {
			JdbcTemplate jt = new JdbcTemplate();
			List<Map<String, Object>> list = jt.queryForList("select * from ocdp_audit_info where team_code != ? and type='HDFS' and res_cfg like ?", new String[] {teamCode,like});
			if (list == null || list.size() == 0) {
				//没在其他租户中找到相同目录
				resultMap.put("success", true);
				return resultMap;
			} else {
				//在其他租户中找到有相同目录的，需要进一步判断是否在res_cfg中
				for (int i = 0; i < list.size(); i++) {
					String res_cfg = list.get(i).get("res_cfg").toString();
					try {
						JSONObject json = new JSONObject(res_cfg);
						// The HDFS rows keep the path under the folderPath key, not queue_name.
						if (folderPath.equalsIgnoreCase(json.getString("folderPath"))) {
							resultMap.put("hasDir", true);
							break;
						}
					} catch (Exception ex) {
						LOG.error("转json失败" + res_cfg, ex);
					}
				}
				resultMap.put("success", true);
				return resultMap;
			}
		} catch (Exception e) {
			LOG.error("判断hdfs目录是否已用失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "判断hdfs目录是否已用失败");
		} finally {
			return resultMap;
		}
	}
	
	@RequestMapping(value = "/save")
	@ResponseBody
	public Object save(HttpServletRequest request) throws Exception {

		Map<String, Object> resultMap = new HashMap<>();
		String teamCode = request.getParameter("teamCode");
		String type = request.getParameter("type");
		String res_cfg = request.getParameter("res_cfg");
		String status = request.getParameter("status");
		String remark = request.getParameter("remark");
		try {
			JdbcTemplate jt = new JdbcTemplate();
			// This lookup decides between insert and update, so a team and type pair is kept to
			// one row through this method.
			List list = jt.queryForList("select * from ocdp_audit_info where team_code=? and type=?", new Object[] {teamCode,type});
			if (list == null || list.size() == 0) {
				//没存在响应的数据，需要插入
				jt.update("insert into ocdp_audit_info(team_code,type,res_cfg,status,remark) values(?,?,?,?,?)", new Object[] {teamCode,type,res_cfg,status,remark});
			} else {
				//找到响应的数据，更新
				jt.update("update ocdp_audit_info set res_cfg=?,status=?,remark=? where team_code=? and type=?", new Object[] {res_cfg,status,remark,teamCode,type});
			}
			resultMap.put("success", true);
			
		} catch (Exception e) {
			LOG.error("ocdp数据保存失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "ocdp数据保存失败");
		} finally {
			return resultMap;
		}
	}
}
