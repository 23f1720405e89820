package com.jalnovia.dacp.openkpi;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the open KPI REST service that the report exports read (setting
 * com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation = this program + "/openkpi").
 * It answers from table openkpi_value: a KPI's value at a date (yyyyMMdd or yyyyMM) for a set of
 * dimension members, dims "code=member,…" ("" = the total). The values of a KPI are current and the
 * same span a day, a month and a year before, with the rates of change against them; a span
 * startDate..endDate sums its dates.
 */
@RestController
@RequestMapping("/openkpi/api")
public class OpenKpiService {

	private static final String[] MEASURES = { "current", "yesterday", "lastMonth", "lastYear" };

	/**
	 * @return a row per region (member of a one-dimension set; regionId: that one alone) with the
	 *         KPIs' values as _kpi_value
	 */
	@RequestMapping("/kpiGrid/{kids}")
	public List<Map<String, Object>> kpiGrid(@PathVariable String kids, String date, String regionId) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, String> region : regions(kids, date, date, regionId)) {
			rows.add(row(kids, date, region));
		}
		return rows;
	}

	/**
	 * @return a row per date of the month up to the date, for the region (or the total)
	 */
	@RequestMapping("/kpiTrendGrid/{kids}")
	public List<Map<String, Object>> kpiTrendGrid(@PathVariable String kids, String date, String regionId) {
		List<Map<String, String>> regions = regions(kids, date.substring(0, 6), date, regionId);
		Map<String, String> region = allRegions(regionId) || regions.isEmpty() ? new LinkedHashMap<String, String>() : regions.get(0);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String day : dates(kids, date.substring(0, 6), date)) {
			Map<String, Object> row = row(kids, day, region);
			row.put("date", day);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * @return per KPI {id, dimensions, value, children}: the value of the members asked for
	 *         (dim/dimValue) and of each set with one member more
	 */
	@RequestMapping("/mkpi")
	public List<Map<String, Object>> mkpi(String id, String date, String startDate, String endDate, String dim, String dimValue) {
		String from = date != null ? date : startDate, to = date != null ? date : endDate;
		Map<String, String> members = members(dim, dimValue);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (String kid : id.split(",")) {
			Map<String, Object> kpi = kpi(kid, from, to, members);
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
			for (Map<String, String> child : memberSets(kid, from, to)) {
				if (child.size() == members.size() + 1 && child.entrySet().containsAll(members.entrySet())) {
					Map<String, Object> one = new LinkedHashMap<String, Object>();
					one.put("value", values(kid, from, to, child));
					one.put("drillDimensions", dimensions(child));
					children.add(one);
				}
			}
			kpi.put("children", children);
			result.add(kpi);
		}
		return result;
	}

	/**
	 * @return per KPI and date of the span (or of the month up to the date) {id, date, dimensions,
	 *         value}
	 */
	@RequestMapping("/mkpi/trend")
	public List<Map<String, Object>> mkpiTrend(String id, String date, String startDate, String endDate, String dim, String dimValue) {
		String from = date != null ? date.substring(0, 6) : startDate, to = date != null ? date : endDate;
		Map<String, String> members = members(dim, dimValue);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (String kid : id.split(",")) {
			for (String day : dates(kid, from, to)) {
				Map<String, Object> kpi = kpi(kid, day, day, members);
				kpi.put("date", day);
				result.add(kpi);
			}
		}
		return result;
	}

	private Map<String, Object> row(String kids, String date, Map<String, String> region) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("regionId", region.isEmpty() ? null : region.values().iterator().next());
		for (String kid : kids.split(",")) {
			for (Map.Entry<String, Object> value : values(kid, date, date, region).entrySet()) {
				row.put("_" + kid + "_" + value.getKey(), value.getValue());
			}
		}
		return row;
	}

	private Map<String, Object> kpi(String kid, String from, String to, Map<String, String> members) {
		Map<String, Object> kpi = new LinkedHashMap<String, Object>();
		kpi.put("id", kid);
		kpi.put("dimensions", dimensions(members));
		kpi.put("value", values(kid, from, to, members));
		return kpi;
	}

	private Map<String, Object> values(String kid, String from, String to, Map<String, String> members) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		int[] before = { 0, Calendar.DATE, Calendar.MONTH, Calendar.YEAR };
		for (int i = 0; i < MEASURES.length; i++) {
			boolean dayless = before[i] == Calendar.DATE && from.length() < 8;
			values.put(MEASURES[i], dayless ? null : sum(kid, shift(from, before[i]), shift(to, before[i]), members));
		}
		values.put("todayOnYesterday", rate(values.get("current"), values.get("yesterday")));
		values.put("monthOnMonth", rate(values.get("current"), values.get("lastMonth")));
		values.put("yearOnYear", rate(values.get("current"), values.get("lastYear")));
		return values;
	}

	private Double sum(String kid, String from, String to, Map<String, String> members) {
		Double sum = null;
		for (Map<String, Object> row : new JdbcTemplate().queryForList(
				"select dims, value from openkpi_value where kpi_id=? and op_time between ? and ?", kid, from, to)) {
			if (parse((String) row.get("dims")).equals(members) && row.get("value") != null) {
				sum = (sum == null ? 0 : sum) + ((Number) row.get("value")).doubleValue();
			}
		}
		return sum;
	}

	private List<Map<String, String>> memberSets(String kids, String from, String to) {
		List<Map<String, String>> sets = new ArrayList<Map<String, String>>();
		for (String kid : kids.split(",")) {
			for (String dims : new JdbcTemplate().queryForList("select distinct dims from openkpi_value where kpi_id=? and op_time between ? and ? order by dims",
					String.class, kid, from, to)) {
				if (!sets.contains(parse(dims))) {
					sets.add(parse(dims));
				}
			}
		}
		return sets;
	}

	private List<Map<String, String>> regions(String kids, String from, String to, String regionId) {
		List<Map<String, String>> regions = new ArrayList<Map<String, String>>();
		for (Map<String, String> set : memberSets(kids, from, to)) {
			if (set.size() == 1 && (allRegions(regionId) || set.containsValue(regionId))) {
				regions.add(set);
			}
		}
		return regions;
	}

	private List<String> dates(String kids, String from, String to) {
		List<String> dates = new ArrayList<String>();
		for (String kid : kids.split(",")) {
			for (String date : new JdbcTemplate().queryForList("select distinct op_time from openkpi_value where kpi_id=? and op_time between ? and ? order by op_time",
					String.class, kid, from, to)) {
				if (!dates.contains(date)) {
					dates.add(date);
				}
			}
		}
		return dates;
	}

	private static boolean allRegions(String regionId) {
		return regionId == null || regionId.isEmpty() || "0".equals(regionId) || "null".equals(regionId);
	}

	private static Map<String, String> members(String dim, String dimValue) {
		Map<String, String> members = new LinkedHashMap<String, String>();
		String[] codes = dim == null || dim.isEmpty() ? new String[0] : dim.split(",");
		String[] values = dimValue == null ? new String[0] : dimValue.split(",");
		for (int i = 0; i < codes.length && i < values.length; i++) {
			members.put(codes[i], values[i]);
		}
		return members;
	}

	private static Map<String, String> parse(String dims) {
		Map<String, String> members = new LinkedHashMap<String, String>();
		for (String member : dims == null || dims.isEmpty() ? new String[0] : dims.split(",")) {
			String[] pair = member.split("=", 2);
			members.put(pair[0], pair.length > 1 ? pair[1] : "");
		}
		return members;
	}

	private static List<Map<String, String>> dimensions(Map<String, String> members) {
		List<Map<String, String>> dimensions = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String> member : members.entrySet()) {
			Map<String, String> dimension = new LinkedHashMap<String, String>();
			dimension.put("code", member.getKey());
			dimension.put("name", member.getValue());
			dimensions.add(dimension);
		}
		return dimensions;
	}

	private static String shift(String date, int field) {
		if (field == 0) {
			return date;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(date.length() < 8 ? "yyyyMM" : "yyyyMMdd");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			calendar.add(field, -1);
			return format.format(calendar.getTime());
		} catch (Exception e) {
			return date;
		}
	}

	private static Double rate(Object current, Object before) {
		return current == null || before == null || ((Double) before) == 0 ? null
				: ((Double) current - (Double) before) / (Double) before;
	}
}
