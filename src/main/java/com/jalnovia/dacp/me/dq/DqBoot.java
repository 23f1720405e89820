/*
 * Runs one data-quality job chosen by dealtype: "know" reads a JSON rule list from MetaInfo and
 * passes it to StatKnowledge, "devcheck" runs ObjDevDqCheck, and "runcheck" runs ObjRunDqCheck.
 * The check types act on the single named object, or, when objname is empty, on each object
 * returned by a query. statStart is the entry point, and it first derives the previous-period task
 * ids from taskid. delaSqlText then substitutes those ids into the object query, which comes from
 * the constructor's sqltext when given and otherwise from MetaInfo configuration.
 */
package com.jalnovia.dacp.me.dq;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.check.ObjDevDqCheck;
import com.jalnovia.dacp.me.dq.check.ObjRunDqCheck;
import com.jalnovia.dacp.me.dq.checkfunc.MetaInfo;
import com.jalnovia.dacp.me.stat.StatKnowledge;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.TaskDate;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 数据质量处理入口。处理类型: know (知识分类), devcheck (开发质量检查), runcheck (运行质量检查)。
 * 内部参数: ptaskid 上一期任务ID, pmtaskid 上个月任务ID, pytaskid 上一年任务ID,
 * 根据taskid计算: 6位为月度任务, 否则为日任务。
 */
public class DqBoot {

	private Logger logger = LoggerFactory.getLogger(DqBoot.class);

	private String dealtype; // 处理类型
	private String objtype; // 对象类型
	private String objname; // 对象名称
	private String taskid; // 数据月份/日期

	private String sqltext;

	/**
	 * These stay empty unless statStart sees a non-empty taskid, so delaSqlText then replaces
	 * $ptaskid and $pmtaskid with empty text.
	 */
	private String ptaskid = ""; // 上一期taskid
	private String pmtaskid = ""; // 上一月taskid
	private String pytaskid = ""; // 上一年taskid
	private String cycletype = "D"; // 处理周期类型

	public DqBoot(String dealtype, String objtype, String objname, String taskid, String sqltext) {

		super();
		this.dealtype = dealtype;
		this.objtype = objtype;
		this.objname = objname;
		this.taskid = taskid;

		this.sqltext = sqltext;
	}

	/**
	 * Returns -1 only when the know branch has no knowmap configured and 0 otherwise, including
	 * for an unrecognised dealtype, which does nothing. initTaskInfo must run first because the
	 * batch branches build SQL from the derived task ids.
	 */
	public Integer statStart() {
		// 1.初始化基础数据
		if (!"".equals(taskid) && taskid != null)
			this.initTaskInfo();

		if ("know".equalsIgnoreCase(dealtype)) {
			// 知识分类
			JsonHelper jsonHelper = JsonHelper.getInstance();

			String knowmapStr = new MetaInfo(objtype).knowmap;
			if ("".equals(knowmapStr) || knowmapStr == null) {
				logger.error("没有配置参数:" + knowmapStr);
				return -1;
			}
			// The knowmap text must parse to a JSON array of string-to-string objects, or the
			// unchecked cast fails when elements are used.
			List<Map<String, String>> knowMapList = (List<Map<String, String>>) jsonHelper.read(knowmapStr);
			StatKnowledge statKnowledge = new StatKnowledge();
			statKnowledge.startKnowedge(objtype, knowMapList, sqltext);

		} else if ("devcheck".equalsIgnoreCase(dealtype) && !"".equals(objname) && objname != null) {

			ObjDevDqCheck objMetaDqChk = new ObjDevDqCheck(objname, objtype);
			objMetaDqChk.StartCheck();
		} else if ("devcheck".equalsIgnoreCase(dealtype)) {
			this.startBatchMetaCheck(objtype);

		}

		else if ("runcheck".equalsIgnoreCase(dealtype) && !"".equals(objname) && objname != null) {
			// Missing objtype or taskid is only printed; the check still starts with those values.
			if (objtype == null || "".equals(objtype))
				System.out.println("运行质量检测，必须输入对象类型");

			if (taskid == null || "".equals(taskid))
				System.out.println("运行质量检测，必须输入数据时间");

			System.out.println("开始进行对象运行质量检测,对象类型:" + objtype + ",名称:" + objname + ",时间:" + taskid);

			ObjRunDqCheck runChk = new ObjRunDqCheck(objtype, objname, taskid);
			runChk.startCheck();

		} else if ("runcheck".equalsIgnoreCase(dealtype)) {
			if (objtype == null || "".equals(objtype))
				System.out.println("运行质量检测，必须输入对象类型");

			if (taskid == null || "".equals(taskid))
				System.out.println("运行质量检测，必须输入数据时间");

			this.startBatchRunCheck(objtype, taskid);

		}

		return 0;
	}

	/**
	 * 开始该任务的批量校验
	 * 
	 * @param objtype
	 * @param taskid
	 */
	private void startBatchRunCheck(String objtype, String taskid) {

		// This MetaInfo supplies the configured factsql and is shared by every per-object
		// ObjRunDqCheck created below.
		MetaInfo metaInfo = new MetaInfo(objtype, taskid);
		System.out.println("开始批量进行运行质量检查V2:taskid=" + taskid);

		JdbcTemplate jdbcTemplate = new JdbcTemplate();

		String factsql = "";
		if (this.sqltext != null && !"".equals(sqltext)) {
			factsql = this.delaSqlText(sqltext);
			System.out.println("2.加载要稽核的对象,从外部传入,脚本=" + factsql);

		} else {
			factsql = this.delaSqlText(metaInfo.factsql);
			System.out.println("2.加载要稽核的对象,从配置加载,脚本=" + factsql);

		}

		// Each returned row must carry an "objname" column, since that is the key read below.
		List data = jdbcTemplate.queryForList(factsql);
		for (int i = 0; i < data.size(); i++) {
			Map row = (Map) data.get(i);
			String objname = (String) row.get("objname");

			System.out.println("开始第:" + i + "个检查对象:" + objname + ",,共有对象:" + data.size());
			// 稽核对象的运行质量
			ObjRunDqCheck runChk = new ObjRunDqCheck(metaInfo, row, objname, taskid);
			runChk.startCheck();
		}

		System.out.println("3.本次稽核任务结束");

	}

	/**
	 * 批量进行meta数据开发质量稽核 1.查询需要稽核的对象列表。 2.进行稽核
	 */
	private void startBatchMetaCheck(String objtype) {
		System.out.println("开始批量进行开发质量检查,对象" + objtype);
		MetaInfo metaInfo = new MetaInfo(objtype);

		System.out.println("1.生成所有对象的规则脚本");

		// 2.加载要稽核的对象
		String factsql = "";

		if (this.sqltext != null && !"".equals(sqltext)) {
			factsql = this.delaSqlText(sqltext);
			System.out.println("2.加载要稽核的对象,从外部传入,脚本=" + factsql);

		} else {
			// Without an external query, the object list is built as select keyfield from
			// storetab, so both must be configured.
			if (metaInfo.keyfield == null || "".equals(metaInfo.keyfield)) {
				System.out.println("配置错误,没有配置对象的：keyfield");
				return;
			}

			if (metaInfo.storetab == null || "".equals(metaInfo.storetab)) {
				System.out.println("配置错误,没有配置对象的：tabname");
				return;
			}

			factsql = "select " + metaInfo.keyfield + " from " + metaInfo.storetab;
			System.out.println("2.加载要稽核的对象,从配置加载,脚本=" + factsql);

		}

		JdbcTemplate jdbcTemplate = new JdbcTemplate();
		List data = jdbcTemplate.queryForList(factsql);

		// 3.处理每个对象。
		for (int i = 0; i < data.size(); i++) {
			System.out.println("开始第:" + i + "个检查对象:" + objname + ",,共有对象:" + data.size());
			Map row = (Map) data.get(i);
			// Rows are looked up by the lowercased keyfield, so keyfield OBJ_NAME reads the column
			// key obj_name; rows with a null or empty name are skipped.
			String objname = (String) row.get(metaInfo.keyfield.toLowerCase());

			if (objname != null && !"".equals(objname)) {
				ObjDevDqCheck metadqChk = new ObjDevDqCheck(objname, objtype);
				metadqChk.StartCheck();
			}

		}
	}

	// 替换sql文本中的变量
	private String delaSqlText(String insql) {
		// Replacements are plain text, not patterns; with taskid 20240315, "dt='$taskid'" becomes
		// "dt='20240315'". $ptaskid does not contain $taskid as a substring, so the replacement
		// order does not corrupt it.
		String resultsql = insql;
		if (this.objname != null)
			resultsql = resultsql.replace("$objname", objname);

		if (this.taskid != null)
			resultsql = resultsql.replace("$taskid", this.taskid);
		resultsql = resultsql.replace("$ptaskid", this.ptaskid);
		resultsql = resultsql.replace("$pmtaskid", this.pmtaskid);

		return resultsql;

	}

	// 根据任务日期，初始化其他时间参数
	private void initTaskInfo() {
		// 判断是月度任务还是日期

		if (taskid.length() == 6) {
			// 月度任务
			cycletype = "M";

			// A six-character taskid such as 202403 counts as monthly, so its previous period is
			// one month back and pmtaskid stays empty.
			ptaskid = TaskDate.getTaskID(taskid, "m", -1);
			pytaskid = TaskDate.getTaskID(taskid, "y", -1);

		} else {
			// 日期任务
			cycletype = "D";

			// Any other length is treated as daily, and all three offsets, one day, one month and
			// one year back, are derived.
			ptaskid = TaskDate.getTaskID(taskid, "d", -1);
			pmtaskid = TaskDate.getTaskID(taskid, "m", -1);
			pytaskid = TaskDate.getTaskID(taskid, "y", -1);

		}

	}

}
