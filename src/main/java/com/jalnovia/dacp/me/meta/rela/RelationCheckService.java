/*
 * Traces data lineage. For each target read from transdatamap, it follows source links back
 * through TRANSDATAMAP and writes every path it finds to metaobj_rela. checkTransdatamap drives
 * the work: getStartNodeList, then trackRelation, then saveCheckTransdatamapResult for each
 * target. trackRelation recurses once per source step and fills a result list supplied by the
 * caller.
 */
package com.jalnovia.dacp.me.meta.rela;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelationCheckService {

	public static Logger LOG = LoggerFactory
			.getLogger(RelationCheckService.class);
	static RelationCheckService relationCheckService = new RelationCheckService();

	public static RelationCheckService getInstance() {
		return relationCheckService;
	}

	public void checkTransdatamap() throws Exception {
		// distinct works on target and transname pairs, so a target listed under two transnames is
		// traced twice.
		List<Map<String, Object>> startNodeList = getStartNodeList();

		LOG.info("要检查的模型数:{}个", startNodeList.size());

		for (int i = 0; i < startNodeList.size(); i++) {
			Map map = startNodeList.get(i);
			String target = map.get("target").toString();
			String transname = map.get("transname").toString();

			LOG.info("正在检查:{}", target);

			// Each path starts with the target itself, so a target with no sources still yields a
			// one-element path.
			ArrayList list = new ArrayList();// 链路
			list.add(target);
			List<ArrayList> lists = new ArrayList<ArrayList>();// 结果集

			trackRelation(target, list, lists);

			saveCheckTransdatamapResult(target, transname, lists);
		}
	}

	private void saveCheckTransdatamapResult(String target, String transname,
			List<ArrayList> lists) throws Exception {
		try {

			String sql = "insert into metaobj_rela(objname,relatype,relaname,data_time,RELALIST,transname)values(?,?,?,?,?,?)";
			JdbcTemplate jdbc = new JdbcTemplate();

			// 当前时间
			Calendar c = Calendar.getInstance();
			Date d = c.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatted once per call, so every row for this target shares one data_time.
			String time = sdf.format(d);

			for (List<String> l : lists) {
				List<Object[]> params = new ArrayList<Object[]>();

				// Writes one row per node of the path, each carrying the whole path as RELALIST,
				// e.g. path [A, B, C] gives three rows with relaname A, B and C and RELALIST "[A,
				// B, C]".
				for (String relaname : l) {
					List<String> param = new ArrayList<String>();

					param.add(target);
					param.add("DATA");
					param.add(relaname);
					param.add(time);
					param.add(l.toString());
					param.add(transname);

					params.add(param.toArray());

					if (param.size() % 20 == 0) {
						jdbc.batchUpdate(sql, params);
						params.clear();
					}

				}

				if (params.size() > 0) {
					jdbc.batchUpdate(sql, params);
					params.clear();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			throw ex;
		}
	}

	/**
	 * 读取所有数据模型。 模型名不包含/,不包含TMP/TEMP
	 * 
	 * @return
	 * @throws Exception
	 */
	private List getStartNodeList() throws Exception {
		List list = new ArrayList();

		try {
			String sql = "select distinct target,transname from transdatamap where target is not null and target not like '%TMP%' and target not like '%TEMP%' and target not like '%/%'";

			JdbcTemplate jdbc = new JdbcTemplate();

			list = jdbc.queryForList(sql);
		} catch (Exception ex) {
			ex.printStackTrace();

			throw ex;
		}

		return list;
	}

	/***
	 * 追踪关系
	 * 
	 * @param target
	 * @param list
	 * @param lists
	 */
	public void trackRelation(String target, ArrayList list, List<ArrayList> lists) {
		// Single quotes are doubled so the name stays inside one SQL string literal. Rows with a
		// null source are excluded, so they never count as a branch.
		String sql = "SELECT transtype,taggettype,sourcetype,transname,target,source,state FROM TRANSDATAMAP  WHERE Target = '"
				+ String.valueOf(target).replace("'", "''") + "' and source is not null";

		JdbcTemplate jdbcTemplate = new JdbcTemplate();

		List temp = jdbcTemplate.queryForList(sql);

		if (temp == null || temp.size() == 0) {
			lists.add(list);
			return;
		}
		// 只有一个来源
		else if (temp.size() == 1) {
			Map map = (Map<String, Object>) temp.get(0);
			String source = map.get("source").toString();

			// 闭环
			if (list.contains(source)) {
				list.add(source);
				LOG.info("闭环链路:{},模型:{}", list.toString(), source);

				list.add(source);

				return;
			}

			list.add(source);
			trackRelation(source, list, lists);
		}
		// 有分支
		else {

			for (int i = 0; i < temp.size(); i++) {
				Map map = (Map<String, Object>) temp.get(i);
				String source = map.get("source").toString();

				ArrayList ll = new ArrayList(list);

				// 闭环
				if (ll.contains(source)) {
					LOG.info("闭环链路:{},模型:{}", ll.toString(), source);

					ll.add(source);

					// Only this branch stops; the remaining sibling branches are still traced.
					continue;
				}
				
				ll.add(source);
				trackRelation(source, ll, lists);
			}
		}
	}
}
