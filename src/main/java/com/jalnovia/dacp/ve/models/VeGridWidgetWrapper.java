/*
 * Gives typed access to a grid widget's parameter map, read from the widget once in the
 * constructor: the header column list, the store id and the "attach" settings. getHeader can drop
 * the columns named in a comma list. It works on a copy, so the widget's own header list keeps its
 * entries.
 */
package com.jalnovia.dacp.ve.models;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class VeGridWidgetWrapper {

    private VeWidget widget;

    private Map<String, Object> gridParameters;

    public VeGridWidgetWrapper() {
    }

    public VeGridWidgetWrapper(VeWidget widget) {

        if (widget == null) {
            throw new IllegalArgumentException("组件为空");
        }

        this.widget = widget;

        gridParameters = widget.getParameters();
    }

    public Map<String, Object> getAttach() {
        Map<String, Object> attach = null;
        if (gridParameters != null && gridParameters.containsKey("attach")) {
            attach = (Map<String, Object>) gridParameters.get("attach");
        }

        return attach;
    }

    public String getId() {

        return widget.getId();
    }

    public String getName() {

        return widget.getName();
    }

    /**
     * Columns are filtered only when a hidden list is given and containHidden is false. For "a,B",
     * columns whose dataIndex is "A" or "b" are dropped; the pieces are not trimmed, so " b"
     * matches nothing.
     */
    public List<Map<String, Object>> getHeader(boolean containHidden, String hiddenHeader) {
        List<Map<String, Object>> header = (List<Map<String, Object>>) gridParameters.get("header");
        if (hiddenHeader != null && !containHidden) {
            String hiddenHeaders[] = hiddenHeader.split(",");
            header = removeItem(header, hiddenHeaders);
        }
        return header;
    }

    public String getStoreId() {
        return (String) gridParameters.get("storeId");
    }

    public List<Map<String, Object>> removeItem(List<Map<String, Object>> header, String[] hiddenHeaders) {
        List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
        copy.addAll(header);
        Set<String> copyHidden = new HashSet<String>();
        for (String hidden : hiddenHeaders) {
            copyHidden.add(hidden.toUpperCase());
        }
        if (hiddenHeaders != null && copy != null) {
            for (Iterator<Map<String, Object>> it = copy.iterator(); it.hasNext(); ) {
                String dataIndex = (String) it.next().get("dataIndex");
                if (dataIndex != null && copyHidden.contains(dataIndex.toUpperCase())) {
                    it.remove();
                }
            }
        }
        return copy;
    }


    /**
     * Returns attach.isTransform. A missing attach map gives false, and so does a missing or
     * non-Boolean value, because the unboxing or cast exception is caught.
     */
    public boolean isRoll() {
        try {
            Map<String, Object> attachMap = (Map<String, Object>) gridParameters.get("attach");
            if (attachMap == null) {
                return false;
            }
            return (Boolean) attachMap.get("isTransform");
        } catch (Exception e) {
            return false;
        }
    }
}
