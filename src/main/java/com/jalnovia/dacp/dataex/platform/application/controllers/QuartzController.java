/*
 * Lets a GET request run a job class's scheduled work immediately. The path segment is appended to
 * the jobs package name, the class is loaded, and each of its own declared methods marked
 * @Scheduled is invoked with no arguments on a fresh instance.
 */
package com.jalnovia.dacp.dataex.platform.application.controllers;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/quartz")
public class QuartzController {
    private static Logger LOG = LoggerFactory.getLogger(QuartzController.class);
    
    @SuppressWarnings("rawtypes")
    @RequestMapping(value = "/startAtOnce/{className}", method = RequestMethod.GET)
    public String startAtOnce(@PathVariable String className) {
        try {
            LOG.warn("className:{}", className);
            // For example, className "LogJob" loads
            // com.jalnovia.dacp.dataex.platform.application.jobs.LogJob. Inherited methods are not
            // scanned, because only declared methods are checked.
            Class cls = Class.forName("com.jalnovia.dacp.dataex.platform.application.jobs." + className);
            Method[] methods = cls.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getAnnotation(Scheduled.class) != null) {
                    // Each matching method gets its own new instance. The first exception stops
                    // the loop and returns "<className> error", and methods that already ran are
                    // not undone.
                    method.invoke(cls.newInstance());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return className + " error";
        }
        return className + " success";
    }
}
