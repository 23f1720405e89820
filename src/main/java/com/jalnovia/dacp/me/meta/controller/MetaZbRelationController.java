/*
 * Wraps the indicator code from the URL path in a ZbBean and hands it to MetaZbRelationService.
 * Same-name analysis returns the service's list as is, while association analysis removes
 * duplicate rows and sorts them by zb_scope_code.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.me.meta.model.ZbBean;
import com.jalnovia.dacp.me.meta.service.MetaZbRelationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/meta")
public class MetaZbRelationController {
	
	@Autowired
	private MetaZbRelationService metaZbRelationService;
	
	/*
	 * 同名指标分析  根据zbCode
	 */
	@ResponseBody
	@RequestMapping("/zb/simi/nameAnalysisByZbCode/{zbCode}")
	public List<Map<String,Object>> nameSimiAnalysis(@PathVariable String zbCode){
		//通过zbCode查询同名的指标
		ZbBean zbBean = new ZbBean(zbCode);
		return metaZbRelationService.getSimiScopeZbs(zbBean);
	}
	
	
	/*
	 * 指标关联分析  根据zbCode
	 */
	@SuppressWarnings("unchecked")
	@ResponseBody
	@RequestMapping("/zb/simi/processAnalysisByZbCode/{zbCode}")
	public List<Map<String,Object>> processSimiAnalysis(@PathVariable String zbCode){
		//通过zbCode分析关联的指标，去重后按zb_scope_code排序
		ZbBean zbBean = new ZbBean(zbCode);
		// A fresh empty list is passed as kpiAnalysis's second argument on every request.
		List<Map<String, Object>> simiList = metaZbRelationService.kpiAnalysis(zbBean, new ArrayList());
		// The HashSet drops rows that are equal as maps, meaning they hold the same key-value
		// pairs; it also loses the order, which the sort below restores.
		HashSet<Map<String,Object>> set = new HashSet<Map<String, Object>>(simiList);
		List<Map<String,Object>> resList = new ArrayList(set); 
		Collections.sort(resList, new Comparator<Map<String,Object>>(){
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				// Each row must hold a non-null String under zb_scope_code, or the cast or
				// compareTo throws.
				String str1 = (String)o1.get("zb_scope_code");
				String str2 = (String)o2.get("zb_scope_code");
				return str1.compareTo(str2);
			}
		});

		return resList;
	}
}
