package com.jalnovia.dacp.dataex.store.domain.acct.models;

/**
 * Plain value holder for one billing item; it has no accessors, so its fields are only reachable
 * from within this class.
 */
public class DataExAcctItem {
    private String itemId;// 账目编码

    private String itemName;// 账目名称

    private String itemDescr;// 账目描述

    private String itemType; // 账目所属类型  收入 支出

    private double amount;
}
