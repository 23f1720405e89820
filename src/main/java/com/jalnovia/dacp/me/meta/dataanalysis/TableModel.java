/*
 * Holds the dependency analysis result for one table: its name, translated name, dependency
 * counts, header table name and a text timestamp, plus an ordered list of TableNodeList groups.
 * hasTableNode searches every group's name list, so callers fill groups through getTableNodeLists
 * and can then ask whether a table already appears in any of them. Both constructors start with an
 * empty list, so the search works before any setter is called.
 */
package com.jalnovia.dacp.me.meta.dataanalysis;

import java.util.LinkedList;

/**
 * @Description: 表分析对象Model
 */

public class TableModel {
    private String tableName; //表名
    private String transName; //表中文名
    private int times; //依赖的表个数
    private int directTimes;//依赖的直接表个数
    private int inDirectTimes;//依赖的间接表个数
    private String headerTableName;//头节点报表信息
    private String date;//生成分析结果的时间日期
    /**
     * Groups of dependent table names. getTableNodeLists returns this live list, so changes made
     * through it are seen by hasTableNode.
     */
    private LinkedList<TableNodeList> tableNodeLists;

    /**
     * 判断该表是否在依赖的表中
     *
     * @param nodeTable 表名对象
     * @return 是否存在
     */
    public boolean hasTableNode(String nodeTable) {
        // Scans the groups in order and stops at the first whose names contain nodeTable by
        // equals. An empty list gives false, and a null list set through setTableNodeLists would
        // throw here.
        for (int i = 0; i < tableNodeLists.size(); i++) {
            TableNodeList tableNodeList = tableNodeLists.get(i);
            if (tableNodeList.getTableNodes().contains(nodeTable)) {
                return true;
            }
        }
        return false;

    }

    public TableModel(String tableName, int times) {
        this.tableNodeLists = new LinkedList<TableNodeList>();
        this.tableName = tableName;
        this.times = times;
    }

    public TableModel() {
        this.tableNodeLists = new LinkedList<TableNodeList>();
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getTimes() {
        return this.times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getHeaderTableName() {
        return this.headerTableName;
    }

    public void setHeaderTableName(String headerTableName) {
        this.headerTableName = headerTableName;
    }

    public String getTransName() {
        return this.transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public int getDirectTimes() {
        return this.directTimes;
    }

    public void setDirectTimes(int directTimes) {
        this.directTimes = directTimes;
    }

    public int getInDirectTimes() {
        return this.inDirectTimes;
    }

    public void setInDirectTimes(int inDirectTimes) {
        this.inDirectTimes = inDirectTimes;
    }

    public LinkedList<TableNodeList> getTableNodeLists() {
        return this.tableNodeLists;
    }

    public void setTableNodeLists(LinkedList<TableNodeList> tableNodeLists) {
        this.tableNodeLists = tableNodeLists;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
