package com.jalnovia.dacp.me.std.standardize;

import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.std.controller.Input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Standard English names for Chinese names: the Chinese name is split into words by the IK engine,
 * each word is looked up in the standard dictionary std_dictionary (its CNWORD, else one of its
 * synonyms SIMI_CNWORD) and the English words are joined with "_"; a table name begins with its
 * layer, as the naming check of StandardizeService.checkDataName asks.
 */
public class StandardizeNaming extends Standardize {

	/**
	 * 生成标准表名：层次_英文词_英文词
	 */
	public void getTabName(Input in, Output out) {
		naming(in, out, in.getLayer());
	}

	/**
	 * 生成标准字段名：英文词_英文词
	 */
	public void getColName(Input in, Output out) {
		naming(in, out, "");
	}

	/**
	 * Names every Chinese name of words, or word when words is empty. The result holds one map per
	 * name: cnName, enName, matchs (cnseg, enseg, type same|similar|notfound), dictionarytips (the
	 * words the dictionary lacks) and result (false when a word was not found; enName is then "").
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void naming(Input in, Output out, String prefix) {
		List<String> names = new ArrayList<String>();
		// words takes precedence; word is used only when words is null or empty.
		if (in.getWords() != null) {
			names.addAll(in.getWords());
		}
		if (names.isEmpty() && in.getWord() != null && !"".equals(in.getWord())) {
			names.add(in.getWord());
		}
		List<Map> results = new ArrayList<Map>();
		boolean all = true;
		for (String cnName : names) {
			Map res = new HashMap();
			List<Map> matchs = new ArrayList<Map>();
			Map tips = new HashMap();
			// With prefix "L" and English words a and b, enName is "L_a_b". An empty prefix gives
			// "a_b", with no leading underscore.
			StringBuffer enName = new StringBuffer(prefix == null ? "" : prefix);
			for (String seg : segmentIk.getSegmentResult(cnName)) {
				Map match = new HashMap();
				match.put("cnseg", seg);
				String type = "same";
				String enWord = getEnWord("SELECT ENWORD FROM std_dictionary WHERE CNWORD = ? AND STATUE = '1'", seg);
				if ("".equals(enWord)) {
					type = "similar";
					enWord = getEnWord("SELECT ENWORD FROM std_dictionary WHERE FIND_IN_SET(?, SIMI_CNWORD) > 0 AND STATUE = '1'", seg);
				}
				if ("".equals(enWord)) {
					type = "notfound";
					tips.put(seg, "词典表未维护");
				} else {
					enName.append(enName.length() > 0 ? "_" : "").append(enWord);
				}
				match.put("enseg", enWord);
				match.put("type", type);
				matchs.add(match);
			}
			// A name that yields no segments counts as not found.
			boolean found = tips.isEmpty() && !matchs.isEmpty();
			all = all && found;
			res.put("cnName", cnName);
			res.put("enName", found ? enName.toString() : "");
			res.put("matchs", matchs);
			res.put("dictionarytips", tips);
			res.put("result", found);
			results.add(res);
		}
		// The code is "200" even when some names fail, and only the message differs. With no names
		// at all, the success message is set and results is empty.
		out.setCode("200");
		out.setMessage(all ? "生成成功" : "部分词语在词典表未维护，未能生成名称");
		out.setResult(results);
	}

	@SuppressWarnings("rawtypes")
	private String getEnWord(String sql, String cnWord) {
		List<Map<String, Object>> list = jdbcTemplate.queryForList(sql, cnWord);
		// When several dictionary rows match, only the first row's ENWORD is used.
		return list.isEmpty() ? "" : getMapKey(list.get(0), "ENWORD");
	}
}
