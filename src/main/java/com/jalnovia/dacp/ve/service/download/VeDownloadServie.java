/*
 * Supplies shared helpers for building report download files: finding the filter widget bound to a
 * store, deriving a unique file name, reading per-page and per-grid state from a nested options
 * map, turning KPI query items into a query-string condition, and pivoting KPI results into row
 * maps. The row helpers follow one convention: dimension members are stored under their codes, and
 * KPI values under keys that start with "_". transform and transformTrendData fill rows through
 * setKpiValue and setKpiTrendValue, which write value columns through setValue.
 */
package com.jalnovia.dacp.ve.service.download;

import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.ve.models.VeContext;
import com.jalnovia.dacp.ve.models.VeFilterWidgetWrapper;
import com.jalnovia.dacp.ve.models.VeGridWidgetWrapper;
import com.jalnovia.dacp.ve.models.VePage;
import com.jalnovia.dacp.ve.models.VeStoreWidgetWrapper;
import com.jalnovia.dacp.ve.models.VeWidget;
import com.jalnovia.dacp.ve.models.VeWidgetsCriteria;
import com.jalnovia.dacp.ve.utils.UuidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public  abstract class VeDownloadServie {

	/**
	 * Not read by any method here; defaults to false.
	 */
	protected boolean containHidden = false;
	/**
	 * The JVM's working directory (the "user.dir" system property) with a trailing "/".
	 */
	protected String defaultPath = System.getProperty("user.dir") + "/";
	private final static String DEFUALT_FILENAME = "report";


	/**
	 * Returns null when the store has no filter id or the filter widget has no child widgets;
	 * otherwise it wraps only the first child.
	 */
	protected VeFilterWidgetWrapper getFilterWidget(VeWidgetsCriteria veWidgetsCriteria,VeStoreWidgetWrapper store){
		VeFilterWidgetWrapper filter = null;
		String filterId = store.getFilterId();
		if(!StringUtils.isEmpty(filterId)){	// 创建带查询条件的下载文件
			List<VeWidget> formWidgets = veWidgetsCriteria.findWidgetById(filterId).getWidgets();
			VeWidget bindFilterWidget = null;
			if(formWidgets != null && formWidgets.size() > 0){
				// 此处应该只存在一个查询条件的Widget
				bindFilterWidget = formWidgets.get(0);
			}
			if(bindFilterWidget != null){
				filter = new VeFilterWidgetWrapper(bindFilterWidget);
			}
		}
		return filter;
	}


	/**
	 * Falls back in order: the given name, then the context name, then the context id, then
	 * "report". The chosen name then goes through getFileName(String) for cleaning and a suffix.
	 */
	protected String getFileName(VeContext veContext , String fileName){
		if (StringUtils.isEmpty(fileName)){
			fileName = veContext.getName();
			if (StringUtils.isEmpty(fileName)){
				fileName = veContext.getId();
				if (StringUtils.isEmpty(fileName)){
					fileName = DEFUALT_FILENAME;
				}
			}
		}

		return getFileName(fileName);
	}


	protected String getFileName(String fileName){
		if (!StringUtils.isEmpty(fileName)){
			fileName = (fileName.indexOf("/") != -1 ? fileName.replace("/", "\u3001") : fileName);
		}
		else{
			fileName = DEFUALT_FILENAME;
		}
		// The suffix is "@", then UuidUtil.UUID, then a fresh SimpleKey.genShortUuid() result.
		// This means the same base name still yields a new file name on each call.
		fileName = fileName + "@" + UuidUtil.UUID + SimpleKey.genShortUuid();

		return fileName;
	}

	/**
	 * stateOptions is expected to map page id to grid id to a map with a "hiddenHeaders" string.
	 * If any level is missing, "" is returned. A level of another type fails the cast with
	 * ClassCastException.
	 */
	protected String getGridHideHeader(VePage page , VeGridWidgetWrapper grid,Map<String,Object> stateOptions){
		if (stateOptions != null){
			String pageId = page.getId();
			Map<String,Object> pageObj = (Map<String,Object>)stateOptions.get(pageId);
			if(pageObj != null){
				Map<String,Object> gridObj = (Map<String,Object>)pageObj.get(grid.getId());
				if (gridObj !=null){
					String hiddenHeaders = (String)gridObj.get("hiddenHeaders");
					if (hiddenHeaders != null){
						return hiddenHeaders;
					}
				}
			}
		}
		return "";
	}

	/**
	 * Same nesting as getGridHideHeader, but the second level is keyed by filterId and the
	 * "stateOptions" map is read. Returns null when any level is missing.
	 */
	protected  Map<String,Object> getGridStateOptions(VePage page , String filterId ,Map<String,Object> stateOptions){
		Map<String,Object> storeStateOptions = null;
		if (stateOptions != null){
			String pageId = page.getId();
			Map<String,Object> pageObj = (Map<String,Object>)stateOptions.get(pageId);
			if(pageObj != null){
				Map<String,Object> gridObj = (Map<String,Object>)pageObj.get(filterId);
				if (gridObj !=null){
					storeStateOptions = (Map<String,Object>)gridObj.get("stateOptions");
				}
			}
		}
		return storeStateOptions;
	}

	/**
	 * Parses the toString form of the "date" or "dateBetween" entry rather than a typed value. For
	 * example, "{value=12-34, type=x}" gives start at "value=", end at the next ",", and the
	 * result "1234".
	 */
	protected String getKpiDate(Map<String, Object> queryItem){
		String date = null;
		if(queryItem != null && queryItem.get("date") != null){
			String dateInfo = queryItem.get("date").toString();
			int start = dateInfo.indexOf("value=");
			int end = dateInfo.indexOf(",", start);
			if(end == -1){
				end=dateInfo.indexOf("}", start);
			}
			date = dateInfo.substring(start + "value=".length(), end).replaceAll("-", "");
		}else if(queryItem != null && queryItem.get("dateBetween") != null){
			String dateInfo = queryItem.get("dateBetween").toString();
			int start = dateInfo.indexOf("value=");
			// Commas within the first 13 characters of the value are skipped. This lets a range
			// value that holds its own comma be returned whole, with dashes removed.
			int end = dateInfo.indexOf(",", (start + "value=".length() + 13));
			if (end == -1) {
				end=dateInfo.indexOf("}", start);
			}
			date = dateInfo.substring(start + "value=".length(), end).replaceAll("-", "");
		}

		return date;
	}

	protected String builKpiCondition(Map<String, Object> queryItem){
		StringBuilder condiBuilder = new StringBuilder();

		// Kept apart from dimValueBuilder because appendDim checks for "&dim", which "&dimValue"
		// also contains. In one shared builder, the first dim after a dimValue would be added with
		// a comma instead of starting "&dim=".
		StringBuilder dimBuilder = new StringBuilder();
		StringBuilder dimValueBuilder = new StringBuilder();
		if(queryItem != null){
			for(String key : queryItem.keySet()){
				Map<String,Object> queryItemDetail = ((Map<String,Object>)queryItem.get(key));
				if(queryItemDetail.get("type") != null && queryItemDetail.get("type").toString().equals("date")){
					if(queryItemDetail.get("value") != null && !queryItemDetail.get("value").toString().equals("")){
						condiBuilder.append("&date="+queryItemDetail.get("value").toString().replaceAll("-", ""));
					}
				}else if(queryItemDetail.get("type") != null && queryItemDetail.get("type").toString().equals("timebetween")){
					if(queryItemDetail.get("value") != null && !queryItemDetail.get("value").toString().equals("")){
						// The value's string form is split on commas. For "[12-34, 56-78]",
						// values[0] "[12-34" loses its "[" and becomes "1234". values[1] " 56-78]"
						// loses its space and "]" and becomes "5678".
						String[] values = queryItemDetail.get("value").toString().split(",");
						String startDate = values[0].substring(1,values[0].length()).replaceAll("-","");
						String endDate = values[1].substring(1,values[1].length()-1).replaceAll("-","");
						condiBuilder.append("&startDate="+startDate);
						condiBuilder.append("&endDate="+endDate);
					}
				}else if(queryItemDetail.get("type") != null && queryItemDetail.get("type").toString().equals("areaControl")){
					if(queryItemDetail.get("value") != null && !queryItemDetail.get("value").toString().equals("")){
						List<Map<String,Object>> areaControlValues = (List<Map<String,Object>>)queryItemDetail.get("value");
						for(Map<String,Object> areaControlValue : areaControlValues){
							Map<String,String> areaLevelName = (Map<String,String>)areaControlValue.get("areaLevelName");
							Object objId = areaControlValue.get("id");
							// An area entry counts only if it has a non-empty id and a
							// groupingIndex. The groupingIndex becomes the dimension, and the id
							// becomes its value, at the same position in both lists.
							if(objId != null && !objId.toString().equals("") && (areaLevelName.get("groupingIndex") != null)){
								appendDim(dimBuilder, areaLevelName.get("groupingIndex"));
								appendDimValue(dimValueBuilder, objId.toString());
							}
						}
					}
				}else if(queryItemDetail.get("type") != null && queryItemDetail.get("type").toString().equals("combox")){
					Object objId = queryItemDetail.get("id");
					Object objValue = queryItemDetail.get("value");
					if(objId != null && objValue != null && !objValue.toString().equals("")){
						appendDim(dimBuilder,objId.toString());
						appendDimValue(dimValueBuilder,objValue.toString());
					}
				}
			}
		}
		condiBuilder.append(dimBuilder).append(dimValueBuilder);
		return condiBuilder.toString();
	}

	/**
	 * The first call writes "&dim=" and later calls add ",<dim>", so all dimensions share one
	 * parameter.
	 */
	protected void appendDim(StringBuilder condiBuilder, String dimStr){
		if(condiBuilder.indexOf("&dim") > -1){
			condiBuilder.append(","+dimStr);
		}else{
			condiBuilder.append("&dim="+dimStr);
		}
	}

	/**
	 * The first call writes "&dimValue=" and later calls add ",<value>", keeping values aligned
	 * with appendDim's order.
	 */
	protected void appendDimValue(StringBuilder condiBuilder, String dimValueStr){
		if(condiBuilder.indexOf("&dimValue") > -1){
			condiBuilder.append(","+dimValueStr);
		}else{
			condiBuilder.append("&dimValue="+dimValueStr);
		}
	}

	/**
	 * For each KPI item, every child's value goes into the row for the child's "drillDimensions",
	 * and then the item's own value goes into the row for its "dimensions". KPIs with identical
	 * dimension members share one row, each adding its own "_<id>_..." columns.
	 */
	protected List<Map<String,Object>> transform(List<Map<String,Object>> data){
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		for(int i = 0; i < data.size(); i++){
			Map<String,Object> kpiMap = data.get(i);
			String kpiId = kpiMap.get("id").toString();
			Map<String,Object> kpiValueMap = (Map<String,Object>)kpiMap.get("value");
			List<Map<String,Object>> children = (List<Map<String,Object>>)kpiMap.get("children");
			List<Map<String,String>> dimensions = null;
			for(int j = 0; j < children.size(); j++){
				Map<String,Object> chidrenKpiMap = children.get(j);
				Map<String,Object> childrenKpiValueMap = (Map<String,Object>)chidrenKpiMap.get("value");
				dimensions = (List<Map<String,String>>)chidrenKpiMap.get("drillDimensions");
				setKpiValue(result, dimensions, childrenKpiValueMap, kpiId);
			}
			dimensions = (List<Map<String,String>>)kpiMap.get("dimensions");
			setKpiValue(result, dimensions, kpiValueMap, kpiId);
		}
		return result;
	}

	protected List<Map<String,Object>> transformTrendData(List<Map<String,Object>> data){
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		//时间维度
		for(int day=1;day<31;day++){
			Map<String,Object> mapDay = new HashMap<String, Object>();
			if(String.valueOf(day).length()==1){
				String _day = '0'+String.valueOf(day);
				mapDay.put("date",_day);
			}else {
				mapDay.put("date",String.valueOf(day));
			}
			result.add(mapDay);

		}

		for(int i = 0; i < data.size(); i++){
			Map<String,Object> kpiMap = data.get(i);
			setKpiTrendValue(result,kpiMap);
		}
		return result;
	}

	/**
	 * The row of the dimension members is the one that holds these members and no other (the
	 * values' columns start with "_"); it is started when there is none yet.
	 */
	protected void setKpiValue(List<Map<String,Object>> result,List<Map<String,String>> dimensions,
							   Map<String,Object> kpiValueMap,String kpiId){
		// Each dimension contributes code -> name, and these members identify a row.
		Map<String,Object> members = new HashMap<String,Object>();
		for(Map<String,String> dimension : dimensions){
			members.put(dimension.get("code"), dimension.get("name"));
		}
		Map<String,Object> record = null;
		for(Map<String,Object> oneRecord : result){
			// The "_" value columns are stripped from a copy, so the real row keeps its values
			// while only its members are compared.
			Map<String,Object> oneMembers = new HashMap<String,Object>(oneRecord);
			oneMembers.keySet().removeIf(key -> key.startsWith("_"));
			if(oneMembers.equals(members)){
				record = oneRecord;
				break;
			}
		}
		// With no dimension members, no row is created, so the values are dropped unless a row
		// with no member keys already exists.
		if(record == null && !members.isEmpty()){
			record = new HashMap<String,Object>(members);
			result.add(record);
		}
		if(record != null){
			setValue(record, kpiValueMap, kpiId);
		}
	}

	/**
	 * Matches the item to the row whose "date" equals the last two characters of the item's date.
	 * For example, a date ending in "07" lands on the pre-built "07" row.
	 */
	protected void setKpiTrendValue(List<Map<String,Object>> result, Map<String,Object> kpiMap){

		Map<String,Object> record = null;
		String kpiId = kpiMap.get("id").toString();

		String date = kpiMap.get("date").toString();

		Map<String, Object> kpiValueMap = (Map<String, Object>) kpiMap.get("value");

		List<Map<String, String>> dimensions = (List<Map<String, String>>) kpiMap.get("dimensions");

		for (int j = 0; j < dimensions.size(); j++) {
			String dimCode = dimensions.get(j).get("code");
			String dimCodeValue = dimensions.get(j).get("name");

			for (Map<String, Object> oneRecord : result) {

				if(date.substring(date.length()-2,date.length()).equals((String) oneRecord.get("date"))){
					record = oneRecord;
					// Each of the item's dimensions adds its code and name to the same day row.
					// setValue then rewrites that KPI's value columns.
					record.put(dimCode, dimCodeValue);
					break;
				}
			}
			if (record == null) {

				record = new HashMap<String, Object>();
				record.put(dimCode, dimCodeValue);

				record.put("date", date.substring(date.length()-2,date.length()));
				result.add(record);
			}
			setValue(record, kpiValueMap, kpiId);
		}

	}

	/**
	 * Writes seven columns named "_<kpiId>_<measure>", such as "_k1_current". A measure missing
	 * from kpiValueMap is stored as null. The leading "_" is what setKpiValue strips to tell
	 * values apart from members.
	 */
	protected void setValue(Map<String,Object> record,Map<String,Object> kpiValueMap,String kpiId){

		record.put("_"+kpiId+"_current", kpiValueMap.get("current"));
		record.put("_"+kpiId+"_yesterday", kpiValueMap.get("yesterday"));
		record.put("_"+kpiId+"_lastMonth", kpiValueMap.get("lastMonth"));
		record.put("_"+kpiId+"_lastYear", kpiValueMap.get("lastYear"));
		record.put("_"+kpiId+"_yearOnYear", kpiValueMap.get("yearOnYear"));
		record.put("_"+kpiId+"_monthOnMonth", kpiValueMap.get("monthOnMonth"));
		record.put("_"+kpiId+"_todayOnYesterday", kpiValueMap.get("todayOnYesterday"));
	}

	/**
	 * Parses the toString form of the "regionId" entry. Returns null when the entry is absent or
	 * "value=[{id=" or a following comma is not found.
	 */
	protected String getKpiRegion(Map<String, Object> queryItem){
		String regionId = null;
		if(queryItem != null && queryItem.get("regionId") != null){
			String regionInfo = queryItem.get("regionId").toString();
			int start = regionInfo.indexOf("value=[{id=");
			int end = regionInfo.indexOf(",", start);

			if(start != -1 && end != -1){
				regionId = regionInfo.substring(start + "value=[{id=".length(), end);
				// An empty first id is resolved only for "subType=select": later "{id=" entries
				// are scanned for the first non-empty one. For example, "{value=[{id=, n=a},
				// {id=7, n=b}], subType=select}" gives "7". When the entries run out, or the
				// subtype differs, the result is "0".
				if("".equals(regionId)){
					if(regionInfo.indexOf("subType=select") != -1){
						while("".equals(regionId) && start != -1 && end != -1){
							start=regionInfo.indexOf("{id=",start + "value=[{id=".length());
							end = regionInfo.indexOf(",", start);
							if(start != -1 && end != -1){
								regionId = regionInfo.substring(start + "{id=".length(), end);
							}else{
								regionId = "0";
							}
						}
					}else{
						regionId = "0";
					}
				}
			}
		}

		return regionId;
	}
}
