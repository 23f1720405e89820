/*
 * Serves two endpoints under /api whose return values are written straight into the response body:
 * one answers with a constant string, the other with the request address as WebUtil.getRemoteAddr
 * reports it.
 */
package com.jalnovia.dacp.dataex.application;

import com.jalnovia.dacp.web.WebUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Health check and client address endpoints for the load balancer <br/>
 */
@Controller
@RequestMapping("/api")
public class ApiLoadBalanceController {

    /**
     * The mapping names no HTTP method, so any method on /api/health gets the literal ok.
     */
    @RequestMapping("/health")
    @ResponseBody
    public Object error() {
        return "ok";
    }

    @RequestMapping("/ip")
    @ResponseBody
    public Object ip(HttpServletRequest request) {
        return WebUtil.getRemoteAddr(request);
    }
}
