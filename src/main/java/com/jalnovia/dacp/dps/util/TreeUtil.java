package com.jalnovia.dacp.dps.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds trees of rows.
 */
public class TreeUtil {

	/**
	 * Puts each row into the list under childrenKey of the row whose idKey equals its parentKey;
	 * rows without such a parent are the roots. The order of the rows is kept.
	 *
	 * @return the roots
	 */
	public static List<Map<String, Object>> listToTree(List<Map<String, Object>> list, String idKey, String parentKey, String childrenKey) {
		Map<String, Map<String, Object>> byId = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> row : list) {
			// Ids are compared as text, so Integer 5 and "5" match. A missing id becomes "null".
			// With duplicate ids, the later row wins the lookup.
			byId.put(String.valueOf(row.get(idKey)), row);
		}
		List<Map<String, Object>> roots = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : list) {
			Map<String, Object> parent = byId.get(String.valueOf(row.get(parentKey)));
			// A row naming itself as parent becomes a root instead of its own child, which avoids
			// a cycle.
			if (parent == null || parent == row) {
				roots.add(row);
			} else {
				// If childrenKey is already set on a row, its value must be a List, or this cast
				// fails.
				List<Map<String, Object>> children = (List<Map<String, Object>>) parent.get(childrenKey);
				if (children == null) {
					children = new ArrayList<Map<String, Object>>();
					parent.put(childrenKey, children);
				}
				children.add(row);
			}
		}
		return roots;
	}
}
