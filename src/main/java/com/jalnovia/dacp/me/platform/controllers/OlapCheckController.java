/*
 * Exposes two endpoints that write plain text straight to the response. /olapcheck runs the
 * analysis for an olapcode over a period against a comparison period, unless results for that
 * combination are already stored. It answers "finish" after a fresh run and "finished" when
 * results existed. /olapquery hands the raw "json" parameter to OlapCheckService and writes back
 * whatever string it returns.
 */
package com.jalnovia.dacp.me.platform.controllers;

import com.jalnovia.dacp.stat.olapcheck.OlapCheckService;
import com.jalnovia.dacp.stat.olapcheck.OlapInfo;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class OlapCheckController {

    @Autowired
    private OlapCheckService olapService;

    /**
     * 提取指标数据、计算分析
     */
    @RequestMapping("/olapcheck")
    public void olapCheck(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String olapcode = request.getParameter("olapcode");//立方体编码
        String optime = request.getParameter("optime");//时间参数
        String comparetime = request.getParameter("comparetime");//对比周期
        String where = request.getParameter("where");//where条件
        Writer out = response.getWriter();
        // prepareOlapData is true only when stored rows exist for olapcode, optime and
        // comparetime. The where parameter is not part of that check, so a filtered request for a
        // period already analysed gets "finished" without any recomputing.
        if (olapService.prepareOlapData(olapcode, optime, comparetime) == false) {
            OlapInfo olapInfo = new OlapInfo(olapcode);
            //装载数据，生产计算报表
            olapInfo.loadOlapData(optime, comparetime, where);
            out.append("finish");
        } else {
            out.append("finished");
        }
        out.flush();
        out.close();
    }

    /**
     * olap数据分析结果查询
     */
    @RequestMapping("/olapquery")
    public void olapQuery(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String jsonFromWeb = request.getParameter("json");
        // The service returns "error" when the JSON cannot be read, and that text is written back
        // unchanged.
        String jsonToWeb = olapService.olapQuery(jsonFromWeb);
        Writer out = response.getWriter();
        out.append(jsonToWeb);
        out.flush();
        out.close();
    }
}
