/*
 * Pairs a free-text table info string with a list of table names. The list starts empty rather
 * than null, so TableModel.hasTableNode can call contains on a fresh instance.
 */
package com.jalnovia.dacp.me.meta.dataanalysis;

import java.util.LinkedList;

/**
 * @Description: 表分析对象Model 的表信息 和表名 集合
 */
public class TableNodeList {

    private String tableInfo;//表信息
    private LinkedList<String> tableNodes = new LinkedList<String>();//表名集合

    public TableNodeList() {
    }

    public String getTableInfo() {
        return this.tableInfo;
    }

    public void setTableInfo(String tableInfo) {
        this.tableInfo = tableInfo;
    }

    public LinkedList<String> getTableNodes() {
        return this.tableNodes;
    }

    public void setTableNodes(LinkedList<String> tableNodes) {
        this.tableNodes = tableNodes;
    }
}
