/*
 * Builds the four-card dashboard summaries as lists of maps keyed label, value and cssClass, some
 * also with url. The no-argument getLabelsSummary and getInexSummary return fixed string values,
 * while getLabelsSummary(userId) takes label and value from four single-row SQL queries scoped to
 * one developer. The methods share no state, and each call builds a new list.
 */
package com.jalnovia.dacp.dataex.platform.application.services;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LogSummaryService
{
    /**
     * All values are fixed strings, and the order of the adds at the end sets the card order:
     * goods count, income, app count, then service count.
     */
    public ArrayList getLabelsSummary()
    {
        ArrayList arr = new ArrayList();
        Map map1 = new HashMap();
        map1.put("label", "商品总数");
        map1.put("value", "150");
        map1.put("cssClass","bg-aqua");
        map1.put("url", "150");

        Map map2 = new HashMap();
        map2.put("label", "商品总收入");
        map2.put("value", "130000");
        map2.put("cssClass","bg-red");
        map2.put("url", "130000");

        Map map3 = new HashMap();
        map3.put("label", "应用总数");
        map3.put("value", "150");
        map3.put("url", "180");
        map3.put("cssClass","bg-green");

        Map map4 = new HashMap();
        map4.put("label", "服务总数");
        map4.put("value", "180");
        map4.put("url", "150");
        map4.put("cssClass","bg-yellow");

        arr.add(map1);
        arr.add(map2);
        arr.add(map3);
        arr.add(map4);
        return arr;

    }
    /**
     * None of these aggregates has a GROUP BY, so each query yields one row even for a developer
     * with no apps, and the counts are then 0.
     */
    public ArrayList getLabelsSummary(String userId)
    {

        ArrayList arr = new ArrayList();
        JdbcTemplate jt = new JdbcTemplate();

        // Counts goods orders joined to the developer's apps through app_key, so orders for apps
        // that userId does not own are left out.
        Map<String,Object> goodsSummary = jt.queryForMap(" select '商品总数' label, count(*) value from dacp_dataex_goods_order a, dacp_dataex_app b where a.app_key = b.app_key and b.developer=?",new Object[]{userId});
        goodsSummary.put("cssClass","bg-aqua");

        // Like the counts, this query selects from a single aggregated row, so it returns exactly
        // one row whatever the number of apps of the developer.
        Map<String,Object> incomeSummary = jt.queryForMap(" select '商品总收入' label, 10000 value from (select count(*) c from dacp_dataex_app where developer=?) t",new Object[]{userId});
        incomeSummary.put("cssClass","bg-aqua");

        Map<String,Object> appSummary = jt.queryForMap(" select '应用总数' label, count(*) value from dacp_dataex_app where developer=?",new Object[]{userId});
        appSummary.put("cssClass","bg-aqua");

        // Counts API privilege rows whose app_key belongs to one of the developer's apps.
        Map<String,Object> apiSummary = jt.queryForMap(" select '服务总数' label, count(*) value from dacp_dataex_api_privage a, dacp_dataex_app b where a.app_key = b.app_key and b.developer=?",new Object[]{userId});
        apiSummary.put("cssClass","bg-aqua");

        arr.add(goodsSummary);
        arr.add(incomeSummary);
        arr.add(appSummary);
        arr.add(apiSummary);
        return arr;

    }
    /**
     * Has the same shape as the fixed getLabelsSummary but uses progress-bar CSS classes, and no
     * value is computed.
     */
    public ArrayList getInexSummary()
    {
        ArrayList arr = new ArrayList();
        Map map1 = new HashMap();
        map1.put("label", "数据调用成功率");
        map1.put("value", "150");
        map1.put("cssClass","progress-bar-aqua");
        map1.put("url", "150");

        Map map2 = new HashMap();
        map2.put("label", "数据调用量");
        map2.put("value", "130000");
        map2.put("cssClass","progress-bar-red");
        map2.put("url", "130000");

        Map map3 = new HashMap();
        map3.put("label", "标签数");
        map3.put("value", "150");
        map3.put("url", "180");
        map3.put("cssClass","progress-bar-green");

        Map map4 = new HashMap();
        map4.put("label", "响应时间");
        map4.put("value", "180");
        map4.put("url", "150");
        map4.put("cssClass","progress-bar-yellow");

        arr.add(map1);
        arr.add(map2);
        arr.add(map3);
        arr.add(map4);
        return arr;
    }
}
