/*
 * Builds the create-table DDL from a table model's stored configuration by filling a template
 * chosen by datasource type. buildDDl layers values into tableMeta and gets column, partition,
 * order-by, key and segment entries from getColumnsInfos, which joins sequenced columns through
 * sortList. It then substitutes the merged map into the template and stores the text in ddl. It
 * relies on cfgObj and meta being loaded by the base class before buildDDl runs.
 */
package com.jalnovia.dacp.dp.executor.processors.Table;

import com.jalnovia.dacp.dp.executor.utils.DataCollectionUtils;
import com.jalnovia.dacp.dp.executor.utils.DpExecutorUtils;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTableFromPropertyProcessor extends CreateTableProcessor {
	/**
	 * Collects template values across buildDDl calls and is never cleared, so a second buildDDl on
	 * the same instance keeps entries from the first.
	 */
	private Map<String, Object> tableMeta = new HashMap<String, Object>();

	public void buildDDl() {
		String ddlTemplate = DataCollectionUtils
				.getProperties(meta.getDsType());

		// The order of the putAll calls sets precedence: model config, then extend_cfg JSON, then
		// column-derived keys, then extra0..N, then meta.variables. A caller variable with the
		// same name therefore overrides all earlier values.
		tableMeta.putAll(cfgObj);

		// 解析模型扩展字段
		if (cfgObj.get("extend_cfg") != null
				&& cfgObj.get("extend_cfg").toString().length() > 0) {
			parseExtendCfg();
		}
		Map cols = getColumnsInfos(meta.getDsType(),
				(List<Map<String, Object>>) cfgObj.get("columns"));
		tableMeta.put("columns", cols.get("columns"));
		tableMeta.put("partitions", cols.get("partitions"));
		tableMeta.put("orderby", cols.get("orderby"));
		tableMeta.put("key_seq", cols.get("key_seq"));
		tableMeta.put("segment_seq", cols.get("segment_seq"));
		tableMeta.put("colComments", cols.get("comments"));
		tableMeta.put("tableName", meta.getTableName());

		if (meta.getExtraParam() != null) {
			tableMeta.putAll(meta.getExtraParam());
		}

		tableMeta.putAll(meta.variables);

		ddl = DpExecutorUtils.variableSubstitution(ddlTemplate, tableMeta);
	}

	/**
	 * Returns a one-entry map of desc_key to a comma-joined column list, ordered by seq values
	 * sorted as strings, so "10" comes before "2". For hive each name is followed by its type and
	 * an optional (length,precision), e.g. seqs b=1, a=2 give "b string,a decimal(10,2)". Other
	 * types get names only. Each seq is matched against every column, so two columns sharing seq
	 * "1" each appear twice. With no matches the value is an empty string.
	 */
	public Map<String, String> sortList(String dbType, String key, String desc_key, List<String> keySeqList, List<Map<String, Object>> ps) {
		Map<String, String> dest = new HashMap<String, String>();
		Object[] seqs = keySeqList.toArray();
		Arrays.sort(seqs);
		String desc = "";
		for (Object seq : seqs) {
			for (Map<String, Object> map : ps) {
				if (seq.toString().equals(map.get(key).toString())) {
					desc += map.get("colname");
					if (dbType.equalsIgnoreCase("hive")) {
						desc += " " + map.get("datatype");
						if (map.get("length") != null
								&& map.get("length").toString().length() > 0) {
							desc += ("(" + map.get("length"));
							if (map.get("precision_val") != null
									&& map.get("precision_val").toString()
											.length() > 0) {
								desc += ("," + map.get("precision_val"));
							}
							desc += ")";
						}
					}
					desc += ",";
				}
			}
		}

		if (desc.length() > 0) {
			dest.put(desc_key, desc.substring(0, desc.length() - 1));
		} else {
			dest.put(desc_key, desc);
		}
		return dest;
	}

	private Map<String, Object> getColumnsInfos(String dbType, List<Map<String, Object>> columns) {
		Map<String, Object> result = new HashMap<String, Object>();

		List<Map<String, Object>> ncs = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> os = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> segmentList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> key_seqs = new ArrayList<Map<String, Object>>();

		List<String> partitionSeqList = new ArrayList<String>();
		List<String> orderbySeqList = new ArrayList<String>();
		List<String> segmentSeqList = new ArrayList<String>();
		List<String> keySeqList = new ArrayList<String>();

		for (Map<String, Object> cm : columns) {
			// For hive only party_seq is read: partition columns go to ps and are kept out of
			// columns, because Hive declares them in its partition clause. The order-by, key,
			// segment and comment lists stay empty, and orderby and segment_seq come back as empty
			// strings.
			if (dbType.equalsIgnoreCase("hive")) {
				if (cm.get("party_seq") != null && !cm.get("party_seq").equals("")) {
					partitionSeqList.add(cm.get("party_seq").toString());
					ps.add(cm);
				}else {
					ncs.add(cm);
				}
			}else {
				ncs.add(cm);
				if (cm.get("order_seq") != null
						&& !cm.get("order_seq").equals("")) {
					orderbySeqList.add(cm.get("order_seq").toString());
					os.add(cm);
				}
				// A key_seq of "0" marks a non-key column; any other non-null value, an empty
				// string included, counts as a key.
				if (cm.get("key_seq") != null && !cm.get("key_seq").equals("0")) {
					keySeqList.add(cm.get("key_seq").toString());
					key_seqs.add(cm);
				}
				if (cm.get("party_seq") != null
						&& !cm.get("party_seq").equals("")) {
					partitionSeqList.add(cm.get("party_seq").toString());
					ps.add(cm);
				}
				if (cm.get("segment_seq") != null
						&& !cm.get("segment_seq").equals("")) {
					segmentSeqList.add(cm.get("segment_seq").toString());
					segmentList.add(cm);
				}
				if (cm.get("comment") != null
						&& !cm.get("comment").equals("")
						&& !cm.get("comment").equals("无")) {
					comments.add(cm);
				}
			}
		}
		result.put("columns", ncs);
		result.put("comments", comments);
		// Key columns are passed on as raw column maps rather than joined by sortList.
		result.put("key_seq", key_seqs);

		Map<String, String> partitionMap = sortList(dbType, "party_seq",
				"partitions", partitionSeqList, ps);
		result.putAll(partitionMap);

		Map<String, String> orderbyMap = sortList(dbType, "order_seq",
				"orderby", orderbySeqList, os);
		result.putAll(orderbyMap);

		Map<String, String> segmentMap = sortList(dbType, "segment_seq",
				"segment_seq", segmentSeqList, segmentList);
		result.putAll(segmentMap);

		return result;
	}

	/**
	 * Merges the extend_cfg JSON object into tableMeta. Column-derived keys such as columns or
	 * partitions are put afterwards, so they overwrite extend_cfg entries with the same names.
	 */
	private void parseExtendCfg() {
		Map<String, Object> extendCfgObj = (Map<String, Object>) JsonHelper
				.getInstance().read(cfgObj.get("extend_cfg").toString());
		tableMeta.putAll(extendCfgObj);
	}

}
