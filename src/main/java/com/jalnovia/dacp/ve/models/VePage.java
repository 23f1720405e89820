/*
 * Page record mapped to table dacp_ve_page and keyed by both page id and ve id. It also carries
 * its stores, its widgets and a parent context, none of which has a @Column mapping. toString
 * builds the page script by hand: it writes the stores and widgets as JSON and turns each quoted
 * "function" value into bare code with removeBracket. It then wraps them with the ve id, page id,
 * name and parent page id.
 */
package com.jalnovia.dacp.ve.models;

import com.jalnovia.dacp.jdbc.persistence.Column;
import com.jalnovia.dacp.jdbc.persistence.Persistence;
import com.jalnovia.dacp.jdbc.persistence.Table;
import com.jalnovia.dacp.util.JsonHelper;

import java.io.Serializable;
import java.util.List;

@Table(name = "dacp_ve_page")
public class VePage extends Persistence implements Serializable {

    @Column(name = "id", isPrimaryKey = true)
    private String id;

    @Column(name = "ve_id", isPrimaryKey = true)
    private String veId;

    @Column(name = "name")
    private String name;

    @Column(name = "parent_page_id")
    private String parentPageId;

    @Column(name = "page_group_id")
    private String pageGroupId;

    @Column(name = "page_group_name")
    private String pageGroupName;

    @Column(name = "seq", type = "int")
    private int seq;

    private List<VeStore> stores;

    private List<VeWidget> widgets;

    private VeContext parentContext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVeId() {
        return veId;
    }

    public void setVeId(String veId) {
        this.veId = veId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getPageGroupId() {
        return pageGroupId;
    }

    public void setPageGroupId(String pageGroupId) {
        this.pageGroupId = pageGroupId;
    }

    public String getPageGroupName() {
        return pageGroupName;
    }

    public void setPageGroupName(String pageGroupName) {
        this.pageGroupName = pageGroupName;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<VeStore> getStores() {
        return stores;
    }

    public void setStores(List<VeStore> stores) {
        this.stores = stores;
    }

    public List<VeWidget> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<VeWidget> widgets) {
        this.widgets = widgets;
    }

    public VeContext getParentContext() {
        return parentContext;
    }

    public void setParentContext(VeContext parentContext) {

        this.parentContext = parentContext;
    }

    /**
     * Linear scan that returns the first store whose id equals the given one, or null when none
     * does. A null id never matches, and stores must already be set.
     */
    public VeStore findStoreById(String id) {
        VeStore store;

        for (int i = 0; i < stores.size(); i++) {
            store = stores.get(i);
            if (store.getId().equals(id)) {
                return store;
            }
        }

        return null;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder("{");
        StringBuilder storeStr = new StringBuilder(JsonHelper.getInstance().write(stores));

        while (removeBracket(storeStr)) {
        }

        StringBuilder widgetStr = new StringBuilder(JsonHelper.getInstance().write(widgets));

        while (removeBracket(widgetStr)) {
        }

        // The four string fields are put in quotes as they are, with no escaping, so a null one is
        // written as "null" in quotes.
        sb.append("\"veId\":").append("\"").append(this.veId).append("\",")
          .append("\"pageId\":").append("\"").append(this.id).append("\",")
          .append("\"pageName\":").append("\"").append(this.name).append("\",")
          .append("\"parentPageId\":").append("\"").append(this.parentPageId).append("\",")
          .append("\"stores\":").append(storeStr).append(",")
          .append("\"widgets\":").append(widgetStr)
          .append("}");

        return sb.toString();
    }

    /**
     * Joins each element's own toString with commas inside brackets, then turns the trailing comma
     * into "]": two elements a and b give "[a,b]". A null or empty list returns "[]" before the
     * replace, so the replace never runs on a bare "[".
     */
    public static String transferToString(List list) {

        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder("[");
            for (Object object : list) {

                sb.append(object.toString()).append(",");
            }
            sb.replace(sb.length() - 1, sb.length() - 0, "]");
            return sb.toString();
        }
        return "[]";

    }

    /**
     * 移除字符串中function包裹的转义字符
     */
    protected boolean removeBracket(final StringBuilder sb) {

        // VePage extends Persistence rather than VeComponent, so it holds its own copy of the same
        // pass. It finds the first "\"function" past index 0, matches braces from its first '{',
        // and replaces the quoted span with its unescaped content.
        String str = sb.toString();
        int start = str.indexOf("\"function");
        if (start > 0) {
            int i = start;
            int flag = 0;
            for (; i < str.length(); i++) {
                if (str.charAt(i) == '{') {
                    flag++;
                    i++;
                    break;
                }
            }
            // flag is 1 after the first '{' and the loop stops when it falls to 0, leaving i one
            // past the matching '}'. For "function(){a{}}", i ends just after the final '}', on
            // the closing quote that the replace up to i+1 also removes.
            for (; i < str.length() && flag > 0; i++) {
                if (str.charAt(i) == '{') {
                    flag++;
                } else if (str.charAt(i) == '}') {
                    flag--;
                }
            }

            String functionContent = sb.substring(start + 1, i);
            sb.replace(start, i + 1, functionContent.replaceAll("\\\\\"", "\"").replaceAll("\\\\t", "\t").replaceAll("\\\\n", "\r\n"));
            return true;
        }
        return false;
    }
}
