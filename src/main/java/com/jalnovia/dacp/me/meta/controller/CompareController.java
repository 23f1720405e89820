/*
 * Exposes two HTTP endpoints under /meta/cmp that pass path values to the CompareService singleton
 * and return an Output as the response body.
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.me.base.common.StringHelper;
import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.meta.compare.CompareService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/meta/cmp")
public class CompareController {


	@RequestMapping("sync/{compareId}/{type}/{xmlid}")
	@ResponseBody
	public Object sync(@PathVariable String compareId,@PathVariable String type,@PathVariable String xmlid) throws Exception {
		Output out = new Output();
		CompareService cs = CompareService.getInstance();
		cs.syncTable(compareId,xmlid,type);
		return out;

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@RequestMapping("start/{dbName}/{collectNo}")
	@ResponseBody
	public Object compare(@PathVariable String dbName,@PathVariable String collectNo) throws Exception {
		Output out = new Output();

		try{
			CompareService cs = CompareService.getInstance();
			Map map =new HashMap();
			map.put("dbName", dbName);
			map.put("collectNo", collectNo);
			cs.start(map);
			out.setCode("200");
			out.setMessage("执行成功");
		}catch(Exception ex ){
			out.setCode("999");
			out.setMessage("执行失败:"+StringHelper.getExceptionMessage(ex));
		}

		return out;
	}

}
