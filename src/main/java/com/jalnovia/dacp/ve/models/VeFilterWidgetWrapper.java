/*
 * Reads a filter widget's parameter map: the constructor takes the "items" list once, and
 * getSheetName searches that list for a download item.
 */
package com.jalnovia.dacp.ve.models;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class VeFilterWidgetWrapper {

	private VeWidget widget;
	
	private Map<String, Object> parameters;
	
	private List<Map<String, Object>> items;

	public String getId() {
		
		return widget.getId();
	}
	
	public VeFilterWidgetWrapper(VeWidget widget) {
		
		this.widget = widget;
		
		this.parameters = widget.getParameters();
		
		this.items = (List<Map<String, Object>>) parameters.get("items");
	}
	
	public String getSheetName() {

		Map<String, Object> downloadItemDefine = getDownloadItemDefine(items);
		if (downloadItemDefine == null) {
			return null;
		}
		
		return (String) downloadItemDefine.get("sheetName");
	}
	
	public List<Map<String,Object>> getItemDefine(){
		
		return items;
	}
	
	/**
	 * Returns the first item whose className is "download", ignoring case. Null items are skipped,
	 * and a null list or no match gives null, which getSheetName passes on as a null sheet name.
	 */
	private Map<String, Object> getDownloadItemDefine(List<Map<String, Object>> itemDefs) {
		
		Map<String, Object> downloadItemDefine = null;

		if (itemDefs != null) {
			for (Map<String, Object> itemDef : itemDefs) {
				if (itemDef != null && "download".equalsIgnoreCase((String) itemDef.get("className"))) {
					downloadItemDefine = itemDef;
					break;
				}
			}
		}
		
		return downloadItemDefine;
	}
}
