/*
 * Runs depth analysis into tabactive and then heat-degree analysis into TABACTIVE_HEAT_DEGREE,
 * both given today's date as yyyyMMdd. It returns a map of start, end and duration with code 200,
 * or code 999 with a failure message when either step throws.
 */
package com.jalnovia.dacp.me.meta.dataanalysis;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 执行热度分析及深度分析
 */

@Controller
@RequestMapping("/dataanalysis")
public class AnalysisTask {

	@RequestMapping(value = "/starttask")
	@ResponseBody
	public Object task(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		long start = System.currentTimeMillis();
		Map map = new HashMap();
		try {
			System.out.println("开始时间:" + start);
			DepthDataRelationAnalysis d = new DepthDataRelationAnalysis();
			HotDegreeDataRelationAnalysis h = new HotDegreeDataRelationAnalysis();
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String _date = sdf.format(date);
			// The table names are padded with spaces, which only separate tokens once they are
			// concatenated into SQL. Depth runs first, so if it throws, the heat step never
			// starts.
			d.task(" tabactive ", _date);
			h.task(" TABACTIVE_HEAT_DEGREE ", _date);
			long end = System.currentTimeMillis();
			System.out.println("结束时间:" + end);
			System.out.println("执行时间:" + (end - start));
			map.put("endtime", end);
			map.put("start", start);
			map.put("duration", end - start);
			map.put("responseCode", "200");
			map.put("responseMessage", "执行成功");
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the map has no timing keys, only the code and the message.
			map.put("responseCode", "999");
			map.put("responseMessage", "执行失败,请查看日志");
		}
		return map;
	}
}
