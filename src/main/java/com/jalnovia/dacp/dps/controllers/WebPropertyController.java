/*
 * Offers one endpoint that reloads web property settings by calling init on the DpsConfig
 * singleton and reports the outcome as a success flag.
 */
package com.jalnovia.dacp.dps.controllers;

import com.jalnovia.dacp.dps.util.DpsConfig;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dps")
public class WebPropertyController {

	private static Logger LOG = LoggerFactory.getLogger(WebPropertyController.class);
	
	@RequestMapping(value = "/refreshWebProperty")
	public @ResponseBody Object refreshWebProperty(HttpServletRequest request) throws Exception
    {
	   Map<String,Object> resultMap = new HashMap<String, Object>();
	   try
	   {
		   // Any exception thrown by init is logged and turned into success false with a fixed
		   // message, instead of escaping the handler.
		   DpsConfig.getInstance().init();
		   resultMap.put("success", true);
	   }
	   catch(Exception e)
	   {
		   resultMap.put("success", false);
		   resultMap.put("msg", "刷新web属性配置失败");
		   LOG.error("刷新meta_web_property失败", e);
	   }
	   return resultMap;
    }
}
