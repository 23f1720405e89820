/*
 * Exposes one endpoint that returns a new identifier string produced by SimpleKey.genUuid with
 * argument 32.
 */
package com.jalnovia.dacp.me.base.controller;

import com.jalnovia.dacp.util.SimpleKey;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("base/tool/")
@Controller
public class BaseToolController {

    /**
     * 获取新的XMLID
     */
    @RequestMapping("/newXmlid")
    @ResponseBody
    public String getNewXmlid() {
        return SimpleKey.genUuid(32);
    }

}
