/*
 * Turns a posted JSON description of options into HTML option elements for select-style controls.
 * keyName and valueName choose which map entries become each option's value attribute and text;
 * both are HTML-escaped and joined together. Any failure is logged and null is returned.
 */
package com.jalnovia.dacp.ve.controllers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

/**
 * Building Html
 *
 */
@Controller
@RequestMapping("/ve/html")
public class VeIdeHtmlController {

    private static Logger LOG = LoggerFactory.getLogger(VeIdeHtmlController.class);


    /**
     * 获取下拉框和选择类控件option列表并组装成html
     * @param optionMap
     * @return {String}
     */
    @RequestMapping(value = "option" ,method = {RequestMethod.POST },produces = "text/html;charset=utf-8")
    @ResponseBody
    public String option(@RequestBody Map<String, Object> optionMap) {
        try {
            String keyName = (String) optionMap.get("keyName");
            String valueName = (String) optionMap.get("valueName");
            // A missing options list makes the loop throw, which leads to the null return.
            List<Map> optionsList = (List<Map>) optionMap.get("options");
            //生成option的html
            int i =0;
            List<String> optionsHtml = new ArrayList<>();
            StringBuilder optionHtml = new StringBuilder();
            for(Map option : optionsList){
                // String.valueOf turns a missing key into the text null; for example {id:1} with
                // valueName "name" gives <option value="1">null</option>.
                optionHtml.append("<option value=\"" + HtmlUtils.htmlEscape(String.valueOf(option.get(keyName))) +"\">"+ HtmlUtils.htmlEscape(String.valueOf(option.get(valueName))) +"</option>");
            }
            return optionHtml.toString();
        }
        catch (Exception e) {
            LOG.error("拼接select option的html失败", e);
        }
        return null;
    }
}
