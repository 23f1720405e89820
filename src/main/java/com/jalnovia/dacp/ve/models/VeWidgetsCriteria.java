/*
 * Filters a page's widget list by store id, class name or id. Each find method puts a new filtered
 * list in place of the held one and returns this, so calls chain and narrow step by step, and
 * later searches on the same instance see only the narrowed list. getAllGridWidgets picks grids by
 * id, or by the class ve.GridWidget when no id is given, and sorts them.
 */
package com.jalnovia.dacp.ve.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VeWidgetsCriteria {

	private List<VeWidget> widgets = new ArrayList<VeWidget>();
	
	private String gridClassName = "ve.GridWidget";

	public List<VeWidget> getWidgets() {

		return widgets;
	}

	public VeWidgetsCriteria(VePage page) {
		this(page.getWidgets());
	}
	
	public VeWidgetsCriteria(List<VeWidget> widgets) {

		this.widgets = widgets;
	}
	
	private void sortGridWidget(List<VeWidget> gridWidgets){
		if(gridWidgets!=null&&gridWidgets.size()>0){
			Collections.sort(gridWidgets, new Comparator<VeWidget>() {
				public int compare(VeWidget o1, VeWidget o2) {
					String s1=(String)o1.getParameters().get("parentElementId");
					String s2=(String)o2.getParameters().get("parentElementId");
					// Orders by parentElementId as text; String.valueOf turns a missing id into
					// "null", so it sorts as that word instead of throwing.
					return String.valueOf(s1).compareTo(String.valueOf(s2));
				}
			});
		}
	}

	public List<VeWidget> getAllGridWidgets(String gridId) {

		List<VeWidget> gridWidgets = null;
		if (gridId != null) {
			gridWidgets = findWidgetById(gridId).getWidgets();
		} else {
			gridWidgets = findWidgetsByClassName(gridClassName).getWidgets();
		}
		sortGridWidget(gridWidgets);
		return gridWidgets;

	}

	public List<VeWidget> getAllGridWidgets() {

		return getAllGridWidgets(null);
	}

	/**
	 * The storeId match ignores case, and widgets or parameter maps that are null are skipped.
	 */
	public VeWidgetsCriteria findWidgetsByBindStoreId(String bindStoreId) {
		List<VeWidget> result = new ArrayList<VeWidget>();
		VeWidget widget;

		for (int i = 0; i < widgets.size(); i++) {
			widget = widgets.get(i);
			if (widget != null && widget.getParameters() != null && bindStoreId.equalsIgnoreCase((String) widget.getParameters().get("storeId"))) {
				result.add(widget);
			}
		}

		widgets = result;

		return this;
	}

	public VeWidgetsCriteria findWidgetsByClassName(String className) {

		List<VeWidget> result = new ArrayList<VeWidget>();
		VeWidget widget;

		for (int i = 0; i < widgets.size(); i++) {
			widget = widgets.get(i);
			if (className.equalsIgnoreCase(widget.getClassName())) {
				result.add(widget);
			}
		}

		widgets = result;

		return this;
	}
	
	/**
	 * Keeps at most the first widget with this id. A null id leaves the list as it is, and no
	 * match leaves it empty.
	 */
	public VeWidgetsCriteria findWidgetById(String id) {
		
		if (id != null) {
			List<VeWidget> result = new ArrayList<VeWidget>();
			VeWidget widget;
	
			for (int i = 0; i < widgets.size(); i++) {
				widget = widgets.get(i);
				if (widget.getId().equals(id)) {
					result.add(widget);
					break;
				}
			}
	
			widgets = result;
	
			return this;
		} else {
			return this;
		}
	}
}
